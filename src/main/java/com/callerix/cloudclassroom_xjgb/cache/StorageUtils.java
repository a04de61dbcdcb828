/*
 * Reports external storage as ready only when its state is MEDIA_MOUNTED; read-only or any other
 * state gives false.
 */
package com.callerix.cloudclassroom_xjgb.cache;

import android.os.Environment;

public class StorageUtils {

	public static boolean isExternalStorageReady() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		} else {
			return true;
		}
	}

}
