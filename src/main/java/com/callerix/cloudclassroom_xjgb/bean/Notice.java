/*
 * Holds one notice and whether it has been read, kept in a local table keyed by the server id.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One notice, stored in the "notice" table; uuid names the class or group it belongs to.
 */
@Table(name = "notice")
public class Notice {
	@NoAutoIncrement
	private int id;
	private String uuid;
	private String content;
	private String create_time;
	/**
	 * An int flag rather than a boolean; nothing here limits it to 0 or 1.
	 */
	private int is_read;
	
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
	public int getIs_read() {
		return is_read;
	}
	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
}
