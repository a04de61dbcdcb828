/*
 * Top of the study-sync nesting: a datatime string, a user_id string, a digest string and a list
 * of CourseSco entries, each holding Scorm_data entries. No digest is computed or checked here;
 * setDigest stores what it is given.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

public class StudySync {
	private String datatime;
	private String user_id;
	private String digest;
	private List<CourseSco> course;
	public String getDatatime() {
		return datatime;
	}
	public void setDatatime(String datatime) {
		this.datatime = datatime;
	}
	public String getDigest() {
		return digest;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public List<CourseSco> getCourse() {
		return course;
	}
	public void setCourse(List<CourseSco> course) {
		this.course = course;
	}
	
	
}
