/*
 * Plain data row for the xUtils DbUtils table named in the annotation. The library reads and
 * writes each private field through reflection, and the getters and setters carry no logic. A
 * value set here therefore reaches the database only when a DbUtils save or update is called on
 * the object. id is the table key, and the other codes take their meaning from the class comment.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One enrolment, stored in the "user_course" table. type: 0 assigned, 1 elective, 2 class course;
 * status 1 means completed; progress runs 0 to 1.
 */
@Table(name = "user_course")
public class User_Course {
	/**
	 * The key of the local table, kept apart from user_course_id; nothing in this class links the
	 * two values.
	 */
	@Id(column = "id")
	private int id;
	private int user_course_id;
	private int course_id;
	private int status;
	private int type;
	private float progress;
	/**
	 * Both date fields are stored as text with setters only, and no format is checked here.
	 */
	private String complete_year;
	private String elective_time;
	private int assign_id;
	private String assign_name;
	private int class_id;
	private String class_name;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUser_course_id() {
		return user_course_id;
	}
	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public float getProgress() {
		return progress;
	}
	public void setProgress(float progress) {
		this.progress = progress;
	}
	public void setComplete_year(String complete_year) {
		this.complete_year = complete_year;
	}
	public void setElective_time(String elective_time) {
		this.elective_time = elective_time;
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
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
}
