/*
 * Runs course downloads as a state machine. Each course's status number is stored in a
 * CourseDatabase record keyed by sco id. toggleDownload and addDownload move a record between
 * statuses and either queue it or start it. startCourseDownload first fetches data.zip for type 3
 * courseware that lacks data.xml, then fetches the course file by type through xUtils HttpUtils.
 * The callbacks write status and progress back, refresh registered views through updateStatus and
 * call downloadFirstPending to start the next queued record. The static view and handler maps are
 * the same instances DownloadViewUpdater writes into.
 */
package com.callerix.cloudclassroom_xjgb.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.callerix.cloudclassroom_xjgb.util.ZipUtil;
import com.callerix.cloudclassroom_xjgb.view.RoundProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager2 {
    private Context context;
    CourseDatabase database;

    private SyncManager settings;

    private Animation tipAnimation;

    /**
     * Views per sco id, filled by DownloadViewUpdater.registerViews, which aliases these same
     * maps. A missing entry only means that view is not refreshed.
     */
    public static Map<String, RoundProgressBar> progressBars = new HashMap<>();
    public static Map<String, ImageView> iconViews = new HashMap<>();

    public static Map<String, ImageView> statusIcons = new HashMap<>();
    public static Map<String, TextView> textViews = new HashMap<>();
    public static Map<String, TextView> sizeTexts = new HashMap<>();
    /**
     * Request handles per sco id; each new download replaces the entry. toggleDownload uses it to
     * cancel a running download. The value is null when startDownloadByType gets a courseware type
     * other than 1, 2 or 3.
     */
    public static Map<String, HttpHandler<File>> handlers = new HashMap<>();

    private DownloadViewUpdater viewUpdater;

    DownloadManager2(Context context){
        this.context = context;
        database = CourseDatabase.getInstance(context);
        this.settings= SyncManager.getInstance(context);

        tipAnimation = AnimationUtils.loadAnimation(context, R.anim.tip);
        tipAnimation.setInterpolator(new LinearInterpolator());

        viewUpdater = new DownloadViewUpdater(context);
    }
    /**
     * Takes the first record from findQueuedDownloadCourses and starts it only when
     * countActiveDownloadCourses returns less than 1. A record whose course or scorm can no longer
     * be found is deleted, and the method recurses to try the next one. It stops when the list is
     * empty or a record with both parts is reached.
     */
    public void downloadFirstPending() {
        List<Download_Course> list = database
                .findQueuedDownloadCourses();

        if (list != null && list.size() > 0) {


            Download_Course download_Course = list.get(0);
            Course c = database.findCourseByScoId(list.get(0)
                    .getCourse_sco_id());
            Scorm sco = database.findScormOfDownload(list.get(0).getCourse_sco_id());


            if (c == null || sco == null) {
                try {
                    database
                            .getDbUtils()
                            .delete(Download_Course.class,
                                    WhereBuilder
                                            .b("course_sco_id", "=",
                                                    download_Course
                                                            .getCourse_sco_id()));
                } catch (DbException e) {
                    e.printStackTrace();
                }

                downloadFirstPending();// 删除已过期的直接下载一个
            } else {
                int size = database.countActiveDownloadCourses();
                // With a download already counted as active, the record stays queued; the running
                // download's onSuccess or onFailure calls back here later.
                if (size < 1) {
                    startCourseDownload(c, sco);// 最多同时下载数量
                }
            }
        }
    }

    /**
     * Goes through every record from findCompletedDownloadCourses. Records with no matching course
     * or scorm are deleted and downloadFirstPending is tried. The rest go to toggleDownload, which
     * acts on each record's stored status.
     */
    public void resumeAllPending() {
        List<Download_Course> list = database
                .findCompletedDownloadCourses();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Download_Course download_Course = list.get(i);
                Course c = database.findCourseByScoId(list.get(i)
                        .getCourse_sco_id());
                Scorm sco = database.findScormOfDownload(list.get(i)
                        .getCourse_sco_id());
                if (c == null || sco == null) {
                    try {
                        database
                                .getDbUtils()
                                .delete(Download_Course.class,
                                        WhereBuilder
                                                .b("course_sco_id",
                                                        "=",
                                                        download_Course
                                                                .getCourse_sco_id()));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    downloadFirstPending();// 删除已过期的直接下载一个
                } else {
                    toggleDownload(sco.getCourse_sco_id());// 资源下载，恢复下载
                }
            }
        }
    }
    /**
     * Queues a download as toggleDownload does, or starts it when nothing runs. One already queued
     * (1, 7) or running (2, 3) is left as it is.
     */
    public void addDownload(String scoId) {
        int stat = database.getDownloadStatus(scoId);
        if (stat != 1 && stat != 2 && stat != 3 && stat != 7) {
            toggleDownload(scoId);
        }
    }

    /**
     * Flips a download between running and stopped according to its stored status. With no record
     * (-1), one is created with status 0 and a chosen local path, then handling continues. Status
     * 3 is cancelled and set to 4, 7 becomes 4, and 1 becomes 6. With network type 1, status 0 or
     * 6 becomes 1 and status 4 becomes 7 while another download is active; otherwise they start.
     */
    public void toggleDownload(final String scoId) {
        int stat = database.getDownloadStatus(scoId);
        database.countActiveDownloadCourses();// 当前下载数量

        if (stat == -1) {
            // 第一次下载时创建Download_Course
            Download_Course c = new Download_Course();
            c.setCourse_sco_id(scoId);
            c.setStatus(0);
            c.setCreate_time(DateUtils.getNow());

            Course leCourse = database
                    .findElectedCourseByScoId(scoId);
            Scorm sco = database
                    .findScormByScoId(scoId);
            String c_no_a = leCourse.getCourse_no();
            // The version directory is the first segment of the sco url, e.g. "v2/index.html"
            // gives "v2"; every path and url below repeats this split.
            String ver_a = sco.getSco_url().split("/")[0];
            String path = MyApplication.getNestedDir(c_no_a, ver_a)
                    + "/1.mp4";

            SharedPreferences sp = context.getSharedPreferences(
                    "config", Context.MODE_PRIVATE);

            // Quality key from the "config" preferences, 2 when unset.
            int defkey = sp.getInt("downkey", 2);

            // Quality applies only to courses with definition 1: key 1 picks 1_L.mp4, 2 picks
            // 1.mp4, 3 picks 1_H.mp4, and any other key keeps 1.mp4. startDownloadByType reads
            // this stored path back to choose the remote file.
            if (leCourse.getDefinition() == 1) {
                if (defkey == 1) {
                    path = MyApplication.getNestedDir(c_no_a, ver_a)
                            + "/1_L.mp4";
                } else if (defkey == 2) {
                    path = MyApplication.getNestedDir(c_no_a, ver_a)
                            + "/1.mp4";
                } else if (defkey == 3) {
                    path = MyApplication.getNestedDir(c_no_a, ver_a)
                            + "/1_H.mp4";
                }
            }

            File multiMp4 = new File(path);
            // Removes a leftover file at that path, so the resuming download later starts from
            // zero for a new record.
            multiMp4.delete();

            c.setPath(path);
            database.saveOrUpdateDownloadCourse(c);
        }
        stat = database.getDownloadStatus(scoId);
        if (stat == 3) {// 下载中
            // Without a stored handle the database keeps status 3, and only the views are moved to
            // 4.
            HttpHandler<File> h = handlers.get(scoId);
            if (h != null) {
                h.cancel();
                database.updateDownloadCourseStatus(scoId, 4);
            }

            updateStatus(scoId, 4);

            // Stopping the running download frees the slot, so on network type 1 the next queued
            // record is started.
            if (settings.getNetworkType() == 1) {
                downloadFirstPending();
            }

        } else if (stat == 7) {
            database.updateDownloadCourseStatus(scoId, 4);
            updateStatus(scoId, 4);

        } else if (stat == 1) {
            database.updateDownloadCourseStatus(scoId, 6);
            updateStatus(scoId, 6);

        } else if (settings.getNetworkType() == 1
                && (stat == 6 || stat == 0)) {

            // While another download counts as active, the record waits in status 1 instead of
            // starting.
            if (database.countActiveDownloadCourses() >= 1) {
                database
                        .updateDownloadCourseStatus(scoId, 1);
                updateStatus(scoId, 1);//进入waiting

                if(MyApplication.getCourseDownloadHandler() != null){
                    MyApplication.getCourseDownloadHandler().sendEmptyMessage(100);
                }
            } else {
                startCourseDownload(database.findCourseByScoId(scoId),
                        database.findScormOfDownload(scoId));
            }

        } else if (settings.getNetworkType() == 1
                && stat == 4) {

            // A paused record that cannot start yet is marked 7, which the views show as waiting,
            // the same as 1.
            if (database.countActiveDownloadCourses() >= 1) {
                database
                        .updateDownloadCourseStatus(scoId, 7);
                updateStatus(scoId, 7);
            } else {
                startCourseDownload(database.findCourseByScoId(scoId),
                        database.findScormOfDownload(scoId));
            }

        } else {
            // Reached for status 2, 5 or any unlisted value, and for 0, 4 and 6 when the network
            // type is not 1; these start without checking the active count.
            Course c = database
                    .findCourseByScoId(scoId);
            Scorm sco = database
                    .findScormOfDownload(scoId);
            startCourseDownload(c, sco);
        }
    }

    /**
     * True only when a file exists at path; any exception while building or checking the File
     * gives false.
     */
    public boolean fileExists(String path) {
        File f=null;
        boolean result=false;
        try {
            f = new File(path);
            result=f.exists();
        }
        catch(Exception ex) {
            return false;
        }
        if(!result) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * 启动课件下载
     */
    public void startCourseDownload(Course c, Scorm sco) {
        if(MyApplication.getCourseDownloadHandler() != null){
            MyApplication.getCourseDownloadHandler().sendEmptyMessage(100);
        }
        int type=c.getCourseware_type();//课件类型

        // Type 3 needs its data.zip unpacked. When data.xml is missing from the version directory
        // the zip is fetched first, and UnzipTask then calls startDownloadByType. Types 1 and 2,
        // or type 3 with data.xml present, go straight to the course file.
        if(!fileExists(MyApplication.getNestedDir(c.getCourse_no(), sco.getSco_url().split("/")[0])+"/data.xml") && c.getCourseware_type()==3){
            startZipDownload(c, sco);
        }else {
            startDownloadByType(type,sco,c);
        }

    }

    /**
     * 根据类型启动下载
     */
    private void startDownloadByType(int type, Scorm sco, Course c) {
        String scoId = sco.getCourse_sco_id();
        String c_no_a=c.getCourse_no();
        String url_a=c.getCourse_url();
        String ver_a=sco.getSco_url().split("/")[0];


        HttpUtils http = new HttpUtils();
        HttpHandler<File> handler = null;
        // Marked 3 before the request is made; CourseDownloadCallback.onStart writes 3 again and
        // refreshes the views when the transfer begins.
        database.updateDownloadCourseStatus(scoId, 3);
        if(type == 1){ // 视频课件

            // Type 1 follows the quality stored in the record's path. A path containing 1.mp4
            // keeps the plain file, 1_L.mp4 picks the low file, and anything else falls to
            // 1_H.mp4. The remote url is course url + course number + "/" + version + "/" + file,
            // e.g. "base/", "C1", "v2" give "base/C1/v2/1_L.mp4".
            Download_Course s = database.findExistingDownloadCourse(scoId);

            String localPath=MyApplication.getNestedDir(c_no_a, ver_a)+"/1.mp4";
            String remoteUrl=url_a+c_no_a+"/"+sco.getSco_url().split("/")[0]+"/1.mp4";
            if(s.getPath().contains("1.mp4")){
                localPath=MyApplication.getNestedDir(c_no_a, ver_a)+"/1.mp4";
                remoteUrl=url_a+c_no_a+"/"+sco.getSco_url().split("/")[0]+"/1.mp4";
            }else if(s.getPath().contains("1_L.mp4")){
                localPath=MyApplication.getNestedDir(c_no_a, ver_a)+"/1_L.mp4";
                remoteUrl=url_a+c_no_a+"/"+sco.getSco_url().split("/")[0]+"/1_L.mp4";
            }else {
                localPath=MyApplication.getNestedDir(c_no_a, ver_a)+"/1_H.mp4";
                remoteUrl=url_a+c_no_a+"/"+sco.getSco_url().split("/")[0]+"/1_H.mp4";
            }

            handler = http.download(HttpRequest.HttpMethod.POST, remoteUrl,localPath,null, true,// 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                    new CourseDownloadCallback(c,sco));

        }else if(type == 2){ // 文档课件

            // Document courseware is always the single file 1.pdf in the version directory.
            String localPath=MyApplication.getNestedDir(c_no_a, ver_a)+"/1.pdf";
            String remoteUrl=url_a+c_no_a+"/"+sco.getSco_url().split("/")[0]+"/1.pdf";
            handler = http.download(HttpRequest.HttpMethod.POST, remoteUrl,localPath,null, true,// 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                    new CourseDownloadCallback(c,sco));

        }else if(type == 3){
            // Type 3 always fetches the plain 1.mp4, whatever quality path the record holds.
            String localPath=MyApplication.getNestedDir(c_no_a, ver_a)+"/1.mp4";
            String remoteUrl=url_a+c_no_a+"/"+sco.getSco_url().split("/")[0]+"/1.mp4";
            handler = http.download(HttpRequest.HttpMethod.POST, remoteUrl,localPath,null, true,// 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                    new CourseDownloadCallback(c,sco));
        }
        handlers.put(scoId, handler);
    }

    /**
     * 启动zip下载
     */
    public void startZipDownload(final Course c, final Scorm sco) {

        HttpUtils http = new HttpUtils();
        HttpHandler<File> handler = null;

        Download_Course download_Course =new Download_Course();
        download_Course.setCourse_sco_id(sco.getCourse_sco_id());

        String zipPath=  MyApplication.getDataZipPath(c.getCourse_no(), sco.getSco_url().split("/")[0]);
        // An old zip is deleted first, so the resuming download cannot continue from a stale or
        // partial archive.
        File file=new File(zipPath);
        if(file != null && file.exists()){
            file.delete();
        }

        database.updateDownloadCourseStatus(sco.getCourse_sco_id(), 2);


        String remoteUrl=c.getCourse_url()+c.getCourse_no()+"/"+sco.getSco_url().split("/")[0]+"/data.zip";
        handler = http.download(HttpRequest.HttpMethod.POST, remoteUrl,zipPath,null, true,// 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                new ZipDownloadCallback(c, sco));

        handlers.put(sco.getCourse_sco_id(), handler);
    }

    /**
     * Pushes a status to whichever views are registered for scoId; each is looked up in its own
     * map and skipped when absent. registerViews puts its tip argument in textViews, which shows
     * the file size here, and its textView2 in sizeTexts, which shows the status text.
     */
    public void updateStatus(String scoId, final int stat) {

        ImageView icon = statusIcons.get(scoId);

        if (icon != null) {

                viewUpdater.updateAnimation(icon, stat);
        }

        ImageView icon2 = iconViews.get(scoId);

        if (icon2 != null) {

                viewUpdater.updateIconImage(icon2, stat);
        }
        TextView tip = sizeTexts.get(scoId);
        if (tip != null) {

                viewUpdater.updateStatusText(tip, stat);
        }
        RoundProgressBar bar = progressBars.get(scoId);
        if (bar != null) {
            viewUpdater.updateProgress(scoId, bar,stat);
        }
        TextView textView2 = textViews.get(scoId);
        if (textView2 != null) {
            viewUpdater.updateFileSize(textView2, stat,scoId);
        }

    }

    /**
     * Reports the course file transfer. It writes status 3, then progress, then 5 on success or 4
     * on failure, and refreshes the views. In both end cases it passes the slot to
     * downloadFirstPending.
     */
    private class CourseDownloadCallback extends RequestCallBack<File> {

        private Scorm scorm;
        /**
         * Stays true until the first progress update that finds a registered bar, so message 100
         * goes out at most once per callback.
         */
        private boolean firstLoad = true;
        public CourseDownloadCallback(Course c, Scorm sco){
            this.scorm = sco;
        }

        @Override
        public void onStart() {
            super.onStart();

            database.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 3);
            updateStatus(scorm.getCourse_sco_id(), 3);

        }

        @Override
        public void onLoading(long total, long current,
                              boolean isUploading) {
            super.onLoading(total, current, isUploading);

            // Percentage of bytes received, 0 while the total is unknown; e.g. 500 of 2000 gives
            // 500*100/2000 = 25. The product is computed in long, so large files do not overflow
            // it.
            int progress=0;
            if(total > 0) {
                progress = (int) (current * 100 / total);
            }

            RoundProgressBar p = progressBars.get(scorm.getCourse_sco_id());
            if (p != null) {
                if(MyApplication.getCourseDownloadHandler() != null && firstLoad){
                    firstLoad = false;
                    MyApplication.getCourseDownloadHandler().sendEmptyMessage(100);
                }
                p.setProgress(progress);
                p.setMax(100);

            }

            // Saved even when no bar is registered, so updateView and updateProgress can restore
            // it later.
            database
                    .updateDownloadCourseProgress(scorm.getCourse_sco_id(), (float) progress);

        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            database.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 5);

            if(MyApplication.getCourseDownloadHandler() != null){
                MyApplication.getCourseDownloadHandler().sendEmptyMessage(100);
            }
            updateStatus(scorm.getCourse_sco_id(), 5);


            downloadFirstPending();
        }

        @Override
        public void onFailure(HttpException error, String msg) {

            // A failed transfer is kept as paused (4), not removed, so a later toggle resumes it.
            database
                    .updateDownloadCourseStatus(scorm.getCourse_sco_id(), 4);
            updateStatus(scorm.getCourse_sco_id(), 4);

            downloadFirstPending();
        }

    }
    /**
     * Reports the data.zip stage. Success hands the archive to UnzipTask. Failure marks the record
     * 6, deletes the zip and moves on to the next queued download.
     */
    private class ZipDownloadCallback extends RequestCallBack<File> {

        private Course course;
        private Scorm scorm;
        public ZipDownloadCallback(Course c, Scorm sco){
            this.course= c;
            this.scorm = sco;
        }

        @Override
        public void onStart() {
            super.onStart();

            database.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 2);
            updateStatus(scorm.getCourse_sco_id(), 2);

        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {

            File file = responseInfo.result;

            // Only a 200 response carrying a file moves on to unpacking; until UnzipTask reports
            // back, the record keeps status 2.
            if(responseInfo.statusCode == 200 && file != null){
                new UnzipTask(course,scorm).execute(file.getAbsolutePath());
            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {

            database
                    .updateDownloadCourseStatus(scorm.getCourse_sco_id(), 6);

            String zipPath=  MyApplication.getDataZipPath(course.getCourse_no(), scorm.getSco_url().split("/")[0]);
            File file=new File(zipPath);
            FileUtil.deleteRecursively(file);

            updateStatus(scorm.getCourse_sco_id(), 6);

            downloadFirstPending();
        }

    }

    /**
     * Unpacks the zip on a background thread and returns 1 on success or 0 on any exception. The
     * result is handled on the main thread. Success starts the course file download; failure marks
     * 6, deletes the zip, shows a toast and starts the next queued download.
     */
    private class UnzipTask extends AsyncTask<String, Void, Integer> {
        private Course course;
        private Scorm scorm;

        public UnzipTask(Course c, Scorm sco){
            this.course = c;
            this.scorm = sco;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return unzipFile(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUnzipResult(result);
        }

        protected Integer unzipFile(String... path) {

            int result=0;
            try {
                ZipUtil.unzip(path[0]);
                result=1;
            } catch (Exception e) {
                result=0;
                e.printStackTrace();
            }
            return result;
        }

        protected void onUnzipResult(Integer result) {
            super.onPostExecute(result);


            if(result==1){
                // No downloadFirstPending here: the slot passes straight from the zip stage to the
                // course file, whose callback releases it later.
                startDownloadByType(course.getCourseware_type(), scorm, course);

            }else{
                database.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 6);


                String zipPath=  MyApplication.getDataZipPath(course.getCourse_no(), scorm.getSco_url().split("/")[0]);
                File file=new File(zipPath);
                FileUtil.deleteRecursively(file);
                updateStatus(scorm.getCourse_sco_id(), 6);

                Toast.makeText(MyApplication.getRawContext(), "下载数据文件出错",Toast.LENGTH_SHORT).show();
                downloadFirstPending();//结束后下载一个
            }
        }

    }
}
