/*
 * Carries one course comment as the server returns it: the author's name and avatar, the text, a
 * score and the creation time.
 */
package com.callerix.cloudclassroom_xjgb.bean;

/**
 * One course comment; id is the "since" id of the next page.
 */
public class Comment {
	private int id;
	private String realname;
	private String avatar;
	private String comment;
	/**
	 * A double, so a score such as 4.5 keeps its fraction; it has a getter but no setter.
	 */
	private double score;
	private String create_time;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public double getScore() {
		return score;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
