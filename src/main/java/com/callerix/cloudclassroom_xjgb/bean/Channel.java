package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Links a course to a channel, stored in the "channel" table. It has no create_time column, since
 * the channel queries read course.create_time unqualified.
 */
@Table(name = "channel")
public class Channel {
	@Id(column = "id")
	private int id;
	private int channel_id;
	private int course_id;
	private int sn;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
	public int getSn() {
		return sn;
	}
	public void setSn(int sn) {
		this.sn = sn;
	}
}
