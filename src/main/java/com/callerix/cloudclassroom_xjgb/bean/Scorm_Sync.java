/*
 * Maps rows of the scorm_sync table through xUtils annotations; each row carries the same per-sco
 * values as Scorm_data plus the course_id and user_course_id that CourseSco holds.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "scorm_sync")
public class Scorm_Sync {
	@Id(column = "id")
	private int id;
	private String course_sco_id;//每个sco的唯一标识
	private int course_id;//课程ID
	private String last_learn_time;//最后一次学习时间
	private int learn_times;//学习时长
	/**
	 * session_time and lesson_location are plain ints here, matching the int types of the same
	 * fields in Scorm_data.
	 */
	private int session_time;
	private  int lesson_location;
	private int user_course_id;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCourse_sco_id() {
		return course_sco_id;
	}
	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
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
	public int getUser_course_id() {
		return user_course_id;
	}
	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}
	

}
