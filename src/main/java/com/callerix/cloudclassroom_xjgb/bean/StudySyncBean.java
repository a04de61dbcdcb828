/*
 * Wraps an int status together with one StudySync object, reached through getStudy_sync; plain
 * accessors only.
 */
package com.callerix.cloudclassroom_xjgb.bean;

public class StudySyncBean {
	private int status;
	private StudySync study_sync;
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public StudySync getStudy_sync() {
		return study_sync;
	}
	public void setStudy_sync(StudySync study_sync) {
		this.study_sync = study_sync;
	}
	
}
