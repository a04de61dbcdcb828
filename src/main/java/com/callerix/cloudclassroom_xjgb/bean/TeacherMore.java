package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * Response holder with a status and the teacher list.
 */
public class TeacherMore {
	private int status;
	private List<Teacher> teacher;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<Teacher> getTeacher() {
		return teacher;
	}
	public void setTeacher(List<Teacher> teacher) {
		this.teacher = teacher;
	}
}
