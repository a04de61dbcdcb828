/*
 * Holds one album photo with its title, uploader, url, creation time, zan fields and owning
 * relation, kept in a local table. equals and hashCode use only id. Every field is a primitive or
 * a String, so default serialization carries the whole photo.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One album photo, stored in the "photo" table under the server id.
 */
@Table(name = "photo")
public class Photo implements Serializable {
	@NoAutoIncrement
	private int id;
	private String title;
	private String realname;
	private String url;
	private String create_time;
	/**
	 * zan and zan_count are separate ints; setting one never updates the other.
	 */
	private int zan;
	private int zan_count;
	private int user_id;
	private String relation_id;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getZan() {
		return zan;
	}
	public void setZan(int zan) {
		this.zan = zan;
	}
	public int getZan_count() {
		return zan_count;
	}
	public void setZan_count(int zan_count) {
		this.zan_count = zan_count;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getRelation_id() {
		return relation_id;
	}
	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}
	/** The same photo when the server ids match: the lists skip duplicates through contains. */
	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null. Two Photo objects with id 7 are equal even if their
		// zan_count differs.
		return o instanceof Photo && ((Photo) o).id == id;
	}
	@Override
	public int hashCode() {
		return id;
	}
}
