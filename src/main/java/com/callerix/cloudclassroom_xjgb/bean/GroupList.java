/*
 * Describes one discussion group: its numeric id and uuid, a status code, name, introduction and
 * member count.
 */
package com.callerix.cloudclassroom_xjgb.bean;

/**
 * One discussion group.
 */
public class GroupList {
	private int id;
	/**
	 * A string identifier kept alongside the int id; Notice.uuid is also a string naming a class
	 * or group.
	 */
	private String uuid;
	private int status;
	private String group_name;
	private String introduction;
	/**
	 * A count held as sent; it is not derived from any member list here.
	 */
	private int user_count;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public int getUser_count() {
		return user_count;
	}
	public void setUser_count(int user_count) {
		this.user_count = user_count;
	}
}
