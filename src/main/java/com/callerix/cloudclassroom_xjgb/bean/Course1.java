/*
 * Carries one lesson of a training schedule: its date, start and end times, name, lecturer,
 * introduction and location, plus an int sort value. All are plain fields with no checks.
 */
package com.callerix.cloudclassroom_xjgb.bean;

/**
 * One lesson of the training schedule.
 */
public class Course1 {
	private String course_date;
	/**
	 * An int, unlike the other fields; nothing here enforces a range or uniqueness.
	 */
	private int sort;
	/**
	 * The date and times stay unparsed strings, so any format check or time arithmetic falls to
	 * the caller.
	 */
	private String startTime;
	private String endTime;
	private String course_name;
	private String lecturer;
	private String introduction;
	private String location;
	
	public String getCourse_date() {
		return course_date;
	}
	public void setCourse_date(String course_date) {
		this.course_date = course_date;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public String getLecturer() {
		return lecturer;
	}
	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}
