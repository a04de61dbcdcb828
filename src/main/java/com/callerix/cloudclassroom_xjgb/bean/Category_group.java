/*
 * Wraps the list of categories in one group; the list stays null until set.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * One group of categories.
 */
public class Category_group {
	private List<Category> category;
	
	public List<Category> getCategory() {
		return category;
	}
	public void setCategory(List<Category> category) {
		this.category = category;
	}
}
