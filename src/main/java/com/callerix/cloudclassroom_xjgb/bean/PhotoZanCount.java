/*
 * Pairs a photo id with its zan_count, a smaller shape than Photo that carries just those two
 * ints.
 */
package com.callerix.cloudclassroom_xjgb.bean;

/**
 * The like count of one photo.
 */
public class PhotoZanCount {
	private int id;
	private int zan_count;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getZan_count() {
		return zan_count;
	}
	public void setZan_count(int zan_count) {
		this.zan_count = zan_count;
	}
}
