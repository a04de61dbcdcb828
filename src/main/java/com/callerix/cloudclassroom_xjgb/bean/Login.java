/*
 * Plain holder for status, system_uuid, a User, is_class_teacher and message.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.io.Serializable;

public class Login implements Serializable{
	/**
	 * Fixed serialVersionUID so earlier serialized instances stay readable after compatible
	 * changes.
	 */
	private static final long serialVersionUID = -6572533404300461015L;
	private int status;
	private String system_uuid;
	/**
	 * Java serialization of a Login also writes this User, so it fails with
	 * NotSerializableException unless User is serializable or the field is null.
	 */
	private User user;
	private String is_class_teacher;
	private String message;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSystem_uuid() {
		return system_uuid;
	}
	public void setSystem_uuid(String system_uuid) {
		this.system_uuid = system_uuid;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	public String getIs_class_teacher() {
		return is_class_teacher;
	}
	public void setIs_class_teacher(String is_class_teacher) {
		this.is_class_teacher = is_class_teacher;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	

}
