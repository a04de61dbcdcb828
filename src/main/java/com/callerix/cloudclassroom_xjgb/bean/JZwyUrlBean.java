/*
 * Public status, message and url fields, accessed directly without methods.
 */
package com.callerix.cloudclassroom_xjgb.bean;

public class JZwyUrlBean {
	public int status;
	public  String message;
	public  String url;

}
