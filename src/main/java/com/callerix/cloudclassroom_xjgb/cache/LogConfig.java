/*
 * Holds a per-instance log tag, while level and enabled are static and shared by every instance.
 */
package com.callerix.cloudclassroom_xjgb.cache;

public class LogConfig {
	private String tag = "CommonLog";
	public static int level=2;
	public static boolean enabled = true;

	public LogConfig() {
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
