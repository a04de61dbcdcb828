/*
 * Records the local download of one sco: its key string, a status code, progress, the saved file
 * path and a creation time. The methods only read and write fields.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Download state of one sco, stored in the "download_course" table; progress runs 0 to 100.
 */
@Table(name = "download_course")
public class Download_Course {
	@Id(column = "id")
	private int id;
	private String course_sco_id;
	private int status;
	/**
	 * A float, so partial values such as 37.5 fit; nothing here clamps it to 0 to 100.
	 */
	private float progress;
	private String path;
	private String create_time;
	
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public float getProgress() {
		return progress;
	}
	public void setProgress(float progress) {
		this.progress = progress;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
