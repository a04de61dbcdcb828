/*
 * Two public int fields, pic and title, read and written directly.
 */
package com.callerix.cloudclassroom_xjgb.bean;

public class JHomeBean {
	public int pic;
	public int title;

}
