/*
 * Public status and message with three public String lists, accessed directly.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

public class UserInfoConfirmation {

	public int status;
	public  String message;
	public List<String> position_class;
	public List<String> nation;
	public List<String> zzmm;

}
