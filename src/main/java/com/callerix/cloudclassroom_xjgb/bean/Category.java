package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * One category; subject is filled only in the recommend subject reply.
 */
public class Category {
	private int id;
	private String name;
	private List<Subject> subject;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<Subject> getSubject() {
		return subject;
	}
	public void setSubject(List<Subject> subject) {
		this.subject = subject;
	}
}
