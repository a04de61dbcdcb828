/*
 * Names each cached file by the decimal hashCode of its URL inside the CacheDirs directory.
 */
package com.callerix.cloudclassroom_xjgb.cache;

import android.content.Context;

public class HashFileCache extends BaseFileCache {

	public HashFileCache(Context context) {
		super(context);
	}

	@Override
	public String getFilePath(String url) {
		// Negative hashes give names such as "-42", and URLs with equal hashes share one file; the
		// separator must come from getDirPath.
		String hashCode = String.valueOf(url.hashCode());
		return getDirPath() + hashCode;
	}

	@Override
	public String getDirPath() {
		return CacheDirs.getCacheDir();
	}

}
