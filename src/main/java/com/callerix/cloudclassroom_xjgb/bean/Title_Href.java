/*
 * Pairs a manifest resource identifier with its href, two plain strings with no checks.
 */
package com.callerix.cloudclassroom_xjgb.bean;

/**
 * A manifest resource identifier and its href.
 */
public class Title_Href {
	private String identifier;
	private String href;
	
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
}
