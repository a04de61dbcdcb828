/*
 * Stores one link between a class and a course. class_name sits beside class_id in the same row,
 * and id is the local key.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Links a course to a class, stored in the "class_course" table.
 */
@Table(name = "class_course")
public class Class_Course {
	@Id(column = "id")
	private int id;
	private int class_id;
	private int course_id;
	private String class_name;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getClass_id() {
		return class_id;
	}
	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
}
