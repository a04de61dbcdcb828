/*
 * Holds one class resource as stored locally: title, url, size text, creation time, browse count,
 * document type, file name and the relation it belongs to.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One class resource, stored in the "resource" table under the server id. doc_type 1 is pdf, 2 ppt.
 */
@Table(name = "resource")
public class Resource {
	@NoAutoIncrement
	private String id;
	private String title;
	private String url;
	/**
	 * size is text, so it is kept and compared as given rather than as a number.
	 */
	private String size;
	private String create_time;
	/**
	 * Written through its setter but has no getter.
	 */
	private int browse_count;
	/**
	 * Values other than 1 and 2 have no meaning in this class.
	 */
	private int doc_type;
	private String file_name;
	private String relation_id;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setBrowse_count(int browse_count) {
		this.browse_count = browse_count;
	}
	public int getDoc_type() {
		return doc_type;
	}
	public void setDoc_type(int doc_type) {
		this.doc_type = doc_type;
	}
	public String getFile_name() {
		return file_name;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	public String getRelation_id() {
		return relation_id;
	}
	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}
}
