/*
 * Carries an int status and one list of Elective entries; it matches the status and unelective
 * parts of ElectiveBean without the elective list.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

public class UnelectiveBean {
	private int status;
	private List<Elective> unelective;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<Elective> getUnelective() {
		return unelective;
	}
	public void setUnelective(List<Elective> unelective) {
		this.unelective = unelective;
	}
	
}
