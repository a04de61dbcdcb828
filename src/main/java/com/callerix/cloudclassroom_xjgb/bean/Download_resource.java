/*
 * Records the local download of one class resource: which resource, a status code, progress and a
 * creation time.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Download state of one class resource, stored in the "download_resource" table.
 */
@Table(name = "download_resource")
public class Download_resource {
	/**
	 * Local key that xUtils numbers on save.
	 */
	@Id(column = "id")
	private int id;
	/**
	 * A String, the same type as Resource.id.
	 */
	private String resource_id;
	private int status;
	/**
	 * An int, unlike the float progress of Download_Course, so it holds only whole values.
	 */
	private int progress;
	private String create_time;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getResource_id() {
		return resource_id;
	}
	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
