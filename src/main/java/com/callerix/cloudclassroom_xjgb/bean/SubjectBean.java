package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * Response holder with a status and the subject list.
 */
public class SubjectBean {
	private int status;
	private List<Subject> subject;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<Subject> getSubject() {
		return subject;
	}
	public void setSubject(List<Subject> subject) {
		this.subject = subject;
	}
}
