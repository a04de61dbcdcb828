/*
 * Holds one manifest item of a course package as a local row: its course and enrolment ids, its
 * names and url, whether it is a chapter or a child, a duration and a boolean flag. All fields are
 * primitives or Strings, so default serialization carries a whole item.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One item of a course package manifest, stored in the "scorm" table. course_sco_id is
 * "<courseId>_<identifierref>"; type 1 is a chapter, 2 a child whose group_id names its chapter.
 */
@Table(name = "scorm")
public class Scorm implements Serializable {
	/**
	 * Local key that xUtils numbers on save.
	 */
	@Id(column = "id")
	private int id;
	private int course_id;
	private int user_course_id;
	private String sco_id;
	/**
	 * For example, course 12 with identifierref res1 gives 12_res1, so the same identifierref in
	 * two courses still yields different keys.
	 */
	private String course_sco_id;
	private String sco_name;
	private String sco_url;
	private int type;
	/**
	 * Set through its setter only; there is no getter.
	 */
	private String group_id;
	private int duration;
	/**
	 * Read through getFlag rather than isFlag; a plain boolean that defaults to false.
	 */
	private boolean flag;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
	public int getUser_course_id() {
		return user_course_id;
	}
	public void setUser_course_id(int user_course_id) {
		this.user_course_id = user_course_id;
	}
	public String getSco_id() {
		return sco_id;
	}
	public void setSco_id(String sco_id) {
		this.sco_id = sco_id;
	}
	public String getCourse_sco_id() {
		return course_sco_id;
	}
	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}
	public String getSco_name() {
		return sco_name;
	}
	public void setSco_name(String sco_name) {
		this.sco_name = sco_name;
	}
	public String getSco_url() {
		return sco_url;
	}
	public void setSco_url(String sco_url) {
		this.sco_url = sco_url;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public boolean getFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
