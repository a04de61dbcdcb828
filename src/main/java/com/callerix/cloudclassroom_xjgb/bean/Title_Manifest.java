package com.callerix.cloudclassroom_xjgb.bean;

/**
 * Held only in MyApplication's two unused lists; no member is read.
 */
public class Title_Manifest {
}
