package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

/**
 * Response holder with a status and the unelective list.
 */
public class UnelectiveBean {
	private int status;
	private List<Unelective> unelective;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<Unelective> getUnelective() {
		return unelective;
	}
	public void setUnelective(List<Unelective> unelective) {
		this.unelective = unelective;
	}
	
}
