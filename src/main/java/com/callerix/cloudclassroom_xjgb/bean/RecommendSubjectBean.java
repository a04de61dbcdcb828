package com.callerix.cloudclassroom_xjgb.bean;

/**
 * Response holder with a status and one category carrying its subjects.
 */
public class RecommendSubjectBean {
	private int status;
	private Category category;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Category getCategory() {
		return category;
	}
	public void setCategory(Category category) {
		this.category = category;
	}
}
