package com.callerix.cloudclassroom_xjgb.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response holder with the notice list of a class.
 */
public class ClassNoticeBean {
	private List<NoticeBean> notice;
	
	public List<NoticeBean> getNotice() {
		return notice;
	}

	/**
	 * One class notice; it is passed to the detail screen in a Bundle, so it is Serializable.
	 */
	public static class NoticeBean implements Serializable {
		private String title;
		private String content;
		private String create_time;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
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
	}
}
