/*
 * Groups a list of recommended courses under a category name and a channel name.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * One row of recommended courses.
 */
public class RecommendSmall {
	private String category_name;
	/**
	 * Has a getter but no setter, unlike category_name.
	 */
	private String channel_name;
	private List<RecommendCourse> course;
	
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public String getChannel_name() {
		return channel_name;
	}
	public List<RecommendCourse> getCourse() {
		return course;
	}
	public void setCourse(List<RecommendCourse> course) {
		this.course = course;
	}
}
