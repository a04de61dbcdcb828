/*
 * Holds one chat message, its sender and its creation time, stored in a local table. equals and
 * hashCode look only at id, so copies of a message with the same server id count as one in lists
 * and hash sets.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One chat message, stored in the "chat" table under the server id.
 */
@Table(name = "chat")
public class Chat {
	@NoAutoIncrement
	private int id;
	private int user_id;
	private String realname;
	private String content;
	private String create_time;
	private String avatar;
	private String relation_id;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getRelation_id() {
		return relation_id;
	}
	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}
	/** The same message when the server ids match: the lists skip duplicates through contains. */
	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null. For example, two messages with id 42 but different content
		// are equal.
		return o instanceof Chat && ((Chat) o).id == id;
	}
	@Override
	public int hashCode() {
		// The same id gives the same hash, which matches equals.
		return id;
	}
}
