/*
 * Holds one sco's study values: its id string, last study time as text and three int measures.
 * Field names and types match the per-sco fields of Scorm_Sync, with sco_id standing where
 * Scorm_Sync has course_sco_id.
 */
package com.callerix.cloudclassroom_xjgb.bean;

public class Scorm_data {
	private String sco_id;//sco标识,
	/**
	 * last_learn_time is a String, so whatever time format is stored passes through unparsed.
	 */
	private String last_learn_time;//最后一次学习时间,
	private int learn_times;//学习时长,
	private int session_time;//本次进入学习时长
	private int lesson_location;//学习进度,
	public String getSco_id() {
		return sco_id;
	}
	public void setSco_id(String sco_id) {
		this.sco_id = sco_id;
	}
	public String getLast_learn_time() {
		return last_learn_time;
	}
	public void setLast_learn_time(String last_learn_time) {
		this.last_learn_time = last_learn_time;
	}
	public int getLearn_times() {
		return learn_times;
	}
	public void setLearn_times(int learn_times) {
		this.learn_times = learn_times;
	}
	public int getSession_time() {
		return session_time;
	}
	public void setSession_time(int session_time) {
		this.session_time = session_time;
	}
	public int getLesson_location() {
		return lesson_location;
	}
	public void setLesson_location(int lesson_location) {
		this.lesson_location = lesson_location;
	}
	

}
