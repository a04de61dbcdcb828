/*
 * Describes one section of a video's menu: a title, a start position and the child entries beneath
 * it, each with its own title and position.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * One section of a video's menu; pos is "hh:mm:ss".
 */
public class CourseMenu {
	private String title;
	private String pos;
	private List<CourseMenuChild> menu;
	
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
	public List<CourseMenuChild> getMenu() {
		return menu;
	}
	public void setMenu(List<CourseMenuChild> menu) {
		this.menu = menu;
	}
}
