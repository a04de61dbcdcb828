package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * Response holder with a status and the progress of each user course.
 */
public class CourseDataBean {
	private int status;
	private List<CourseData> course;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<CourseData> getCourse() {
		return course;
	}
	public void setCourse(List<CourseData> course) {
		this.course = course;
	}
}
