/*
 * Makes sure a directory path exists: null gives false, an existing path (file or directory) gives
 * true, and otherwise mkdirs creates it with any parents and reports success.
 */
package com.callerix.cloudclassroom_xjgb.cache;

import java.io.File;

public class FileUtils {
	private static final LogConfig logConfig = LogConfigHolder.getConfig();
	public static boolean ensureDirectory(String filePath) {
		if (filePath == null)
			return false;
		
		File file = new File(filePath);
		if (file.exists())
			return true;
		return file.mkdirs();
	}

}
