/*
 * Holds an int status, two lists of RecommendBig and RecommendSmall entries and a single
 * RecommendTeacher, each exposed through plain getters and setters.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

public class Recommend {
	private int status;
	private List<RecommendBig> recommend_big;
	private List<RecommendSmall> recommend_small;
	/**
	 * recommend_teacher is one object, not a list, unlike the two recommendation fields above it;
	 * it stays null until set.
	 */
	private RecommendTeacher recommend_teacher;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<RecommendBig> getRecommend_big() {
		return recommend_big;
	}
	public void setRecommend_big(List<RecommendBig> recommend_big) {
		this.recommend_big = recommend_big;
	}
	public List<RecommendSmall> getRecommend_small() {
		return recommend_small;
	}
	public void setRecommend_small(List<RecommendSmall> recommend_small) {
		this.recommend_small = recommend_small;
	}
	public RecommendTeacher getRecommend_teacher() {
		return recommend_teacher;
	}
	public void setRecommend_teacher(RecommendTeacher recommend_teacher) {
		this.recommend_teacher = recommend_teacher;
	}
	
	
}
