/*
 * Maps names to files in a directory chosen by the subclass, and creates that directory on
 * construction.
 */
package com.callerix.cloudclassroom_xjgb.cache;

import android.content.Context;

import java.io.File;

public abstract class BaseFileCache {
	private String dirPath;

	public BaseFileCache(Context context) {
		// getDirPath is called from this constructor before any subclass fields are set, so
		// overrides must not read instance fields.
		dirPath = getDirPath();
		FileUtils.ensureDirectory(dirPath);
	}

	public File getCacheFile(String name) {
		return new File(getFilePath(name));
	}

	public abstract String getDirPath();

	public abstract String getFilePath(String name);
}
