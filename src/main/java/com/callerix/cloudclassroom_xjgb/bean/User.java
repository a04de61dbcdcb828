/*
 * Describes the signed-in user: id, uuid, status, name and avatar. All fields are primitives or
 * Strings, so default serialization carries the whole user.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.io.Serializable;

/**
 * The signed-in user; status 1 means enabled.
 */
public class User implements Serializable {
	private int id;
	private String uuid;
	/**
	 * Only 1 means enabled; this class does not reject other values.
	 */
	private int status;
	private String realname;
	private String avatar;
	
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
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
