package com.callerix.cloudclassroom_xjgb.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.callerix.cloudclassroom_xjgb.util.StorageUtil;

import java.io.File;

/**
 * The internal (app data partition) side of the download-location screen; the SD side is
 * util.StorageUtil and cache.StorageUtils.
 */
public class StorageUtils2 {

    public static String getAvailableSize(Context context) {
        StatFs statFs = new StatFs(context.getFilesDir().getPath());
        return StorageUtil.formatBytes(statFs.getBlockSize() * (long) statFs.getAvailableBlocks());
    }

    public static String getTotalSize(Context context) {
        StatFs statFs = new StatFs(context.getFilesDir().getPath());
        return StorageUtil.formatBytes(statFs.getBlockSize() * (long) statFs.getBlockCount());
    }

    /** True when a removable card is mounted besides the primary storage. */
    public static boolean hasExternalStorage(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            try {
                if (dir != null && Environment.isExternalStorageRemovable(dir)
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // not a storage device path
            }
        }
        return false;
    }
}
