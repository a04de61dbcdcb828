package com.callerix.cloudclassroom_xjgb.bean;

/**
 * One discussion thread; no member is read.
 */
public class Thread1 {
}
