/*
 * Describes one navigation entry of a course: a name, a src and an action string, and a list of
 * child entries that each carry a title and a src.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * One entry of a course's navigation.
 */
public class CourseNav {
	private String name;
	private String src;
	private String action;
	/**
	 * Null until set; check it before iterating.
	 */
	private List<CourseNavchild> list;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public List<CourseNavchild> getList() {
		return list;
	}
	public void setList(List<CourseNavchild> list) {
		this.list = list;
	}
}
