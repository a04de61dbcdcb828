package com.callerix.cloudclassroom_xjgb.bean;

/**
 * One entry under a menu section; pos is "hh:mm:ss".
 */
public class CourseMenuChild {
	private String title;
	private String pos;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPos() {
		return pos;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
}
