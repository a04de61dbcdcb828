/*
 * Holds an int status with a list of Category_group entries, exposed through plain getter and
 * setter pairs that neither check nor copy values.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

public class CategoryGroupBean {
	private List<Category_group> category_group;
	private int status;
	
	public List<Category_group> getCategory_group() {
		return category_group;
	}
	public void setCategory_group(List<Category_group> category_group) {
		this.category_group = category_group;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
