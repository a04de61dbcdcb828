/*
 * Lazily creates one shared LogConfig and resets its tag to "CommonLog" on every call, overwriting
 * earlier setTag changes.
 */
package com.callerix.cloudclassroom_xjgb.cache;

public class LogConfigHolder {
	private static LogConfig config;

	public static LogConfig getConfig() {
		if (config == null) {
			config = new LogConfig();
		}

		config.setTag("CommonLog");

		return config;
	}

}
