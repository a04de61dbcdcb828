/*
 * Returns the image directory from MyApplication, adding a trailing slash only when external
 * storage is mounted.
 */
package com.callerix.cloudclassroom_xjgb.cache;

import com.callerix.cloudclassroom_xjgb.MyApplication;

/**
 * Cache目录
 */
public class CacheDirs {
	public static String getCacheDir() {

		if (StorageUtils.isExternalStorageReady()) {
			return MyApplication.getImageDir()+"/";
		} else {
			return MyApplication.getImageDir();
		}
	}

}
