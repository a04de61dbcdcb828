package com.callerix.cloudclassroom_xjgb.download;

import android.content.Context;

/**
 * The one ResourceDownloader of the process (its constructor is package-private).
 */
public class DownloadService {

    private static ResourceDownloader downloader;

    public static synchronized ResourceDownloader getDownloader(Context context) {
        if (downloader == null) {
            downloader = new ResourceDownloader(context.getApplicationContext());
        }
        return downloader;
    }
}
