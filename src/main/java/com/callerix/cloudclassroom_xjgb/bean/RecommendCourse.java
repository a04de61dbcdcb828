/*
 * Describes one recommended course: id, name, lecturer, a logo2 image string, creation time and
 * elective_count. All fields are primitives or Strings, so default serialization carries the whole
 * object, for example inside a Bundle.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.io.Serializable;

/**
 * One recommended course.
 */
public class RecommendCourse implements Serializable {
	/**
	 * course_id, not id: this is the course's own key rather than a row key.
	 */
	private int course_id;
	private String course_name;
	private String lecturer;
	private String logo2;
	private String create_time;
	/**
	 * An int count held as sent, not computed here.
	 */
	private int elective_count;
	
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public String getLecturer() {
		return lecturer;
	}
	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}
	public String getLogo2() {
		return logo2;
	}
	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getElective_count() {
		return elective_count;
	}
	public void setElective_count(int elective_count) {
		this.elective_count = elective_count;
	}
}
