/*
 * Pairs a category name with a list of Teacher entries; both fields stay null until set.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * The recommended teachers.
 */
public class RecommendTeacher {
	private String category_name;
	private List<Teacher> teacher;
	
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public List<Teacher> getTeacher() {
		return teacher;
	}
	public void setTeacher(List<Teacher> teacher) {
		this.teacher = teacher;
	}
}
