package com.callerix.cloudclassroom_xjgb.bean;

/**
 * A course row together with the enrolment it was read for. It is not a table.
 */
public class DownCourse extends Course {
	private int user_course_id;
	private int assign_id;
	private String assign_name;
	private int class_id;
	
	public int getUser_course_id() {
		return user_course_id;
	}
	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}
	public int getAssign_id() {
		return assign_id;
	}
	public void setAssign_id(int assign_id) {
		this.assign_id = assign_id;
	}
	public String getAssign_name() {
		return assign_name;
	}
	public void setAssign_name(String assign_name) {
		this.assign_name = assign_name;
	}
	public int getClass_id() {
		return class_id;
	}
	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}
}
