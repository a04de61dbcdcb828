/*
 * Describes one group member: user id, name, introduction, avatar and personal and contact fields.
 * Every field is a primitive or a String, so default Java serialization covers the whole object
 * and it can travel in a Bundle or Intent.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.io.Serializable;

/**
 * One member of a group.
 */
public class GroupUser implements Serializable {
	private int user_id;
	private String realname;
	private String introduction;
	private String avatar;
	/**
	 * sex and folk are free strings; no set of allowed values is checked.
	 */
	private String sex;
	private String folk;
	/**
	 * email and mobile are stored as given, without format checks.
	 */
	private String email;
	private String mobile;
	
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getFolk() {
		return folk;
	}
	public void setFolk(String folk) {
		this.folk = folk;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
