package com.callerix.cloudclassroom_xjgb.bean;

/**
 * One entry of ElectiveBean's lists (elective and unelective alike); no member is read.
 */
public class Elective {
}
