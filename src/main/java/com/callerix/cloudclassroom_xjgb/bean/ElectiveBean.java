/*
 * Holds an int status plus two lists of the same Elective type, elective and unelective, kept
 * apart only by field; UnelectiveBean carries the status and unelective list alone.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

public class ElectiveBean {
	private int status;
	private List<Elective> elective;
	private List<Elective> unelective;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<Elective> getElective() {
		return elective;
	}
	public void setElective(List<Elective> elective) {
		this.elective = elective;
	}
	public List<Elective> getUnelective() {
		return unelective;
	}
	public void setUnelective(List<Elective> unelective) {
		this.unelective = unelective;
	}
	
}
