/*
 * Holds a date string, one Course1, a list of Course1 and an int sort key; MyCourseComparator
 * orders TCourse objects by that sort key.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.ArrayList;

public class TCourse {
	private String course_date;
	private Course1 mCourse;
	private int sort;
	private ArrayList<Course1> mCoursesList;
	
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
	
	public String getCourse_date() {
		return course_date;
	}
	public void setCourse_date(String course_date) {
		this.course_date = course_date;
	}

	public Course1 getmCourse() {
		return mCourse;
	}

	public void setmCourse(Course1 mCourse) {
		this.mCourse = mCourse;
	}

	public ArrayList<Course1> getmCoursesList() {
		return mCoursesList;
	}

	/**
	 * Keeps the caller's ArrayList itself, not a copy, so changes made on either side are shared.
	 */
	public void setmCoursesList(ArrayList<Course1> mCoursesList) {
		this.mCoursesList = mCoursesList;
	}
	
	
	
}
