/*
 * Shows a confirmation dialog for downloads: the positive button starts the first pending course
 * download if any are queued, and the negative button cancels every course the database reports as
 * downloading and marks each with status 4. Both buttons set the app page index to 1 and dismiss
 * the dialog.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.view.CustomDialog;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class DownloadDialogs {
    public static void showDownloadDialog(final Context context, final CourseDatabase database,
                                          final DownloadManager2 downloadManager) {

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.Customdialog_title);
        builder.setMessage(R.string.Customdialog_down);
        builder.setPositiveButton(R.string.Customdialog_rightDown, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 开始下载
                if (database.hasQueuedDownloads()) {
                    // Only the first pending item is started here, and this method starts no
                    // others.
                    downloadManager.downloadFirstPending();
                }
                MyApplication.setPageIndex(1);
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消下载 修改他们的下载状态
                List<Download_Course> downloads = database.findDownloadingCourses();
                for (int i = 0; i < downloads.size(); i++) {
                    String scoId = downloads.get(i).getCourse_sco_id();
                    // handlers is a static map keyed by sco id; a course with no running handler
                    // is still given status 4 in the database.
                    HttpHandler<File> handler = DownloadManager2.handlers.get(scoId);

                    if (handler != null) {
                        handler.cancel();
                    }
                    database.updateDownloadCourseStatus(scoId, 4);
                }
                MyApplication.setPageIndex(1);
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        // TYPE_SYSTEM_ALERT lets the dialog appear over other windows even when context is not an
        // Activity, and it requires the system alert window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
