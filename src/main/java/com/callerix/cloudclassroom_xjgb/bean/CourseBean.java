package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * Response holder with a status and the course list.
 */
public class CourseBean {
	private int status;
	private List<Course> course;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<Course> getCourse() {
		return course;
	}
	public void setCourse(List<Course> course) {
		this.course = course;
	}
}
