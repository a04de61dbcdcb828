/*
 * Holds one stored row tying an assignment, by assign_id and assign_name, to a course by
 * course_id. The getters and setters only read and write the fields, with no checks.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One course of an assignment, stored in the "assign" table.
 */
@Table(name = "assign")
public class Assign {
	@Id(column = "id")
	private int id;
	private int assign_id;
	private String assign_name;
	private int course_id;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
}
