package com.callerix.cloudclassroom_xjgb.bean;

/**
 * One large recommendation: type 1 opens the course whose id is param, 2 the subject
 * whose id is param, 3 the url.
 */
public class RecommendBig {
	private int type;
	private String param;
	private String url;
	private String logo2;
	private String category;
	private String category_name;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getParam() {
		return param;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLogo2() {
		return logo2;
	}
	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
