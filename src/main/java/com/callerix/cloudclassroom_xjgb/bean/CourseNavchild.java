/*
 * Holds one child navigation entry: a title and the src it points to, both plain strings.
 */
package com.callerix.cloudclassroom_xjgb.bean;

/**
 * One entry under a navigation entry.
 */
public class CourseNavchild {
	private String title;
	private String src;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
}
