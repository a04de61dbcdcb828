/*
 * Describes one subject: id, name, creation time, total_period, type, two logo strings and
 * course_count. All fields are primitives or Strings, so default serialization carries the whole
 * subject, for example in a Bundle.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.io.Serializable;

/**
 * One subject (a list of courses).
 */
public class Subject implements Serializable {
	private int id;
	private String name;
	private String create_time;
	/**
	 * total_period and course_count are ints held as sent; neither is computed from a course list
	 * here.
	 */
	private int total_period;
	private int type;
	/**
	 * logo1 and logo2 are independent strings; setting one leaves the other unchanged.
	 */
	private String logo1;
	private String logo2;
	private int course_count;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getTotal_period() {
		return total_period;
	}
	public void setTotal_period(int total_period) {
		this.total_period = total_period;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getLogo1() {
		return logo1;
	}
	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}
	public String getLogo2() {
		return logo2;
	}
	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}
	public int getCourse_count() {
		return course_count;
	}
	public void setCourse_count(int course_count) {
		this.course_count = course_count;
	}
}
