package com.callerix.cloudclassroom_xjgb.download;

import android.content.Context;

import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;

/**
 * The one DownloadManager2 of the process, shared by every screen, adapter and the network
 * service, so that its queue and handlers are seen by all of them. It lives in this package
 * because DownloadManager2's constructor is package-private.
 */
public class DownloadCourseService {

    private static DownloadManager2 downloadManager;

    public static synchronized DownloadManager2 getDownloadManager(Context context) {
        // Logout drops CourseDatabase.instance, so the next user gets a manager over their own database.
        if (downloadManager == null || downloadManager.database != CourseDatabase.getInstance(context)) {
            downloadManager = new DownloadManager2(context.getApplicationContext());
        }
        return downloadManager;
    }
}
