/*
 * Groups scorm_data entries under one course id and user-course id; StudySync keeps a list of
 * these, so the data nests as StudySync, then CourseSco, then Scorm_data.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

public class CourseSco {
	private int  course_id;//课程id,
	private int user_course_id;//用户课程表id,
	private List<Scorm_data> scorm_data;
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
	public int getUser_course_id() {
		return user_course_id;
	}
	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}
	public List<Scorm_data> getScorm_data() {
		return scorm_data;
	}
	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setScorm_data(List<Scorm_data> scorm_data) {
		this.scorm_data = scorm_data;
	}

}
