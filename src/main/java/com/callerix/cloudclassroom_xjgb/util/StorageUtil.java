/*
 * Finds the app's cache directory and its parent, formats byte counts for display, and reports the
 * free and total bytes of external storage through StatFs. getAppCacheDir relies on
 * MyApplication.getContext() being available.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.os.Environment;
import android.os.StatFs;

import com.callerix.cloudclassroom_xjgb.MyApplication;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtil {
	
    public static File getAppCacheDir() {
        return MyApplication.getContext().getCacheDir();
    }

    public static File getCacheRootDir() {
        // The parent of the cache directory is the app's private data directory, so sizing or
        // clearing it covers more than the cache.
        return getAppCacheDir().getParentFile();
    }

    /**
     * Uses two decimals and the largest unit reached; for example, 1536 gives "1.50 KB". Negative
     * input matches no branch and returns "".
     */
    public static String formatBytes(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = "";
        // 1024 × 1024 × 1024 = 1073741824, which still fits in an int, so the constant does not
        // overflow.
        if (fileS >= 1024 * 1024 * 1024) {
            fileSizeString = df.format(fileS / (1024 * 1024 * 1024 * 1.0)) + " GB";
        } else if (fileS >= 1024 * 1024) {
            fileSizeString = df.format(fileS / (1024 * 1024 * 1.0)) + " MB";
        } else if (fileS >= 1024) {
            fileSizeString = df.format(fileS / 1024.0) + " KB";
        } else if (fileS >= 0) {
            fileSizeString = df.format(fileS / 1.0) + " B";
        }
        return fileSizeString;
    }

    public static long getAvailableSize() {
        File root = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(root.getPath());
        long availableBlocks = statFs.getAvailableBlocks();
        long blockSize = statFs.getBlockSize();
        // blockSize is already a long, so the product is computed in long and large volumes do not
        // overflow an int.
        return blockSize * availableBlocks;
    }

    public static long getTotalSize() {
        File root = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(root.getPath());
        long totalBlocks = statFs.getBlockCount();
        long blockSize = statFs.getBlockSize();
        return blockSize * totalBlocks;
    }

}
