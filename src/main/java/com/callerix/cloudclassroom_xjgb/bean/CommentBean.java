package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * Response holder with a status, a page of comments and the user's own comment.
 */
public class CommentBean {
	private int status;
	private List<Comment> comment;
	private Comment mycomment;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<Comment> getComment() {
		return comment;
	}
	public void setComment(List<Comment> comment) {
		this.comment = comment;
	}
	public Comment getMycomment() {
		return mycomment;
	}
}
