/*
 * Pairs one Scorm with a list of Scorm entries; the getters and setters use the m-prefixed field
 * names, such as getmScorm.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.util.List;

public class Directory {
	private Scorm mScorm;
	private List<Scorm> mScorms;
	public Scorm getmScorm() {
		return mScorm;
	}
	public void setmScorm(Scorm mScorm) {
		this.mScorm = mScorm;
	}
	public List<Scorm> getmScorms() {
		return mScorms;
	}
	public void setmScorms(List<Scorm> mScorms) {
		this.mScorms = mScorms;
	}

}
