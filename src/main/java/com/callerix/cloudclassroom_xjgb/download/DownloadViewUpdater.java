/*
 * Turns a download status number into the look of one course row: a progress ring, an icon image,
 * an animated tip icon, a status text and a size text. Its maps are the same static instances
 * DownloadManager2 holds, so views stored by registerViews are the ones
 * DownloadManager2.updateStatus refreshes. updateView redraws a row from the stored status by
 * resetting the views and then applying each per-status method.
 */
package com.callerix.cloudclassroom_xjgb.download;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.Map;

/**
 * 下载管理View相关更新
 */
public class DownloadViewUpdater {

    private CourseDatabase dbHelper;

    private Animation tipAnimation;

    /**
     * These point at DownloadManager2's static maps, so puts made here are visible there.
     */
    private Map<String, HttpHandler<File>> handlers;
    private Map<String, RoundProgressBar> progressBars;
    private Map<String, ImageView> iconViews;

    public Map<String, ImageView> downloadIcons;
    public Map<String, TextView> textViews;
    private Map<String, TextView> sizeTexts;
    /**
     * Loads the tip animation with a linear interpolator and binds the shared maps; the Context
     * constructor below does the same work.
     */
    public DownloadViewUpdater(Activity context){
        tipAnimation = AnimationUtils.loadAnimation(context, R.anim.tip);
        tipAnimation.setInterpolator(new LinearInterpolator());
        dbHelper= CourseDatabase.getInstance(context);
        handlers= DownloadManager2.handlers;
        progressBars=DownloadManager2.progressBars;
        iconViews=DownloadManager2.iconViews;
        textViews=DownloadManager2.textViews;
        downloadIcons=DownloadManager2.statusIcons;
        sizeTexts=DownloadManager2.sizeTexts;
    }

    public DownloadViewUpdater(Context context){
        tipAnimation = AnimationUtils.loadAnimation(context, R.anim.tip);
        tipAnimation.setInterpolator(new LinearInterpolator());
        dbHelper= CourseDatabase.getInstance(context);
        handlers= DownloadManager2.handlers;
        progressBars=DownloadManager2.progressBars;
        iconViews=DownloadManager2.iconViews;
        textViews=DownloadManager2.textViews;
        downloadIcons=DownloadManager2.statusIcons;
        sizeTexts=DownloadManager2.sizeTexts;
    }

    /**
     * Redraws a row from the stored status. resetViews clears the progress set here for 3 and 4,
     * and updateProgress then reads the record again. The ring ends up at the saved percentage for
     * 3, 4 and 7 and at zero for 1, 2 and 6.
     */
    public void updateView(String scoId, ImageView icon, RoundProgressBar bar,
                           ImageView icon2, TextView tip) {
        int stat = dbHelper.getDownloadStatus(scoId);
        if (stat == 3 || stat == 4) {
            Download_Course download_Course = dbHelper
                    .findDownloadCourse(scoId);

            if (download_Course != null) {
                bar.setProgress((int) download_Course.getProgress());
                bar.setMax(100);
            }
        }
        resetViews(icon, icon2, bar, tip);

                // Here icon2 is the animated tip and icon is the image, matching how resetViews
                // treats them.
                updateAnimation(icon2, stat);
                updateIconImage(icon, stat);
                updateStatusText(tip, stat);
        updateProgress(scoId, bar,stat);
    }
    /**
     * Returns a row to its idle look: the normal download image, a hidden and stopped tip icon, an
     * empty ring out of 100, and hidden text.
     */
    public void resetViews(ImageView view, ImageView view2,
                           RoundProgressBar bar, TextView textView2) {
        view.setImageResource(R.drawable.download_normal);
        view2.setVisibility(View.GONE);
        view2.clearAnimation();
        bar.setProgress(0);
        bar.setMax(100);
        textView2.setVisibility(View.GONE);
    }
    /**
     * Stores each view under scoId, replacing any earlier view for that id, so only the last row
     * bound to a course gets updates. imageView goes to iconViews, icon to the status icons, tip
     * to textViews (file size) and textView2 to sizeTexts (status text).
     */
    public void registerViews(String scoId, RoundProgressBar bar,
                              ImageView imageView, TextView tip, ImageView icon, TextView textView2) {
        if (progressBars.containsKey(scoId)
                && progressBars.get(scoId) != bar) {
            progressBars.remove(scoId);
            progressBars.put(scoId, bar);
        } else {
            progressBars.put(scoId, bar);
        }

        if (iconViews.containsKey(scoId)
                && iconViews.get(scoId) != imageView) {
            iconViews.remove(scoId);
            iconViews.put(scoId, imageView);
        } else {
            iconViews.put(scoId, imageView);
        }

        if (textViews.containsKey(scoId)
                && textViews.get(scoId) != tip) {
            textViews.remove(scoId);
            textViews.put(scoId, tip);
        } else {
            textViews.put(scoId, tip);
        }

        if (downloadIcons.containsKey(scoId)
                && downloadIcons.get(scoId) != icon) {
            downloadIcons.remove(scoId);
            downloadIcons.put(scoId, icon);
        } else {
            downloadIcons.put(scoId, icon);
        }

        if (sizeTexts.containsKey(scoId)
                && sizeTexts.get(scoId) != textView2) {
            sizeTexts.remove(scoId);
            sizeTexts.put(scoId, textView2);
        } else {
            sizeTexts.put(scoId, textView2);
        }
    }
    /**
     * Loads the saved percentage first, then applies the status. 1, 2 and 6 show the ring at zero;
     * 3, 4 and 7 show it with the saved value; 5 hides it. Any other value changes only the
     * progress.
     */
    public void updateProgress(String scoId, RoundProgressBar bar,
                               int newStatus) {
        Download_Course download_Course = dbHelper
                .findDownloadCourse(scoId);

        if (download_Course != null) {
            bar.setProgress((int) download_Course.getProgress());
            bar.setMax(100);
        }

        switch (newStatus) {
            case 1:
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(0);
                break;
            case 2:
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(0);
                break;
            case 3:
                bar.setVisibility(View.VISIBLE);
                break;
            case 4:
                bar.setVisibility(View.VISIBLE);
                break;
            case 5:
                bar.setVisibility(View.GONE);
                break;
            case 6:
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(0);
                break;
            case 7:
                bar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * Only status 2, the data.zip stage, shows the tip icon and runs the shared animation.
     * Statuses 1 and 3 to 7 hide it and stop the animation; other values leave it untouched.
     */
    public void updateAnimation(ImageView view, int stat) {
        switch (stat) {
            case 1:
                view.setVisibility(View.GONE);
                view.clearAnimation();
                break;
            case 2:
                view.setVisibility(View.VISIBLE);
                view.startAnimation(tipAnimation);
                break;
            case 3:
                view.setVisibility(View.GONE);
                view.clearAnimation();
                break;
            case 4:
                view.setVisibility(View.GONE);
                view.clearAnimation();
                break;
            case 5:
                view.setVisibility(View.GONE);
                view.clearAnimation();
                break;
            case 6:
                view.setVisibility(View.GONE);
                view.clearAnimation();
                break;
            case 7:
                view.setVisibility(View.GONE);
                view.clearAnimation();
                break;
            default:
                break;
        }
    }
    /**
     * Statuses 1, 2, 3 and 7 show the wait image, 4 and 6 the pause image and 5 the delete image;
     * other values keep the current image.
     */
    public void updateIconImage(ImageView view, int stat) {
        switch (stat) {
            case 1:
                view.setImageResource(R.drawable.download_wait);
                break;
            case 2:
                view.setImageResource(R.drawable.download_wait);
                break;
            case 3:
                view.setImageResource(R.drawable.download_wait);
                break;
            case 4:
                view.setImageResource(R.drawable.download_pause);
                break;
            case 5:
                view.setImageResource(R.drawable.download_del);
                break;
            case 6:
                view.setImageResource(R.drawable.download_pause);
                break;
            case 7:
                view.setImageResource(R.drawable.download_wait);
                break;
            default:
                break;
        }
    }

    /**
     * Hidden first, so status 5 and unknown values end with no text. 1 and 7 show the waiting
     * text, 2 and 3 the downloading text, and 4 and 6 the paused text.
     */
    public void updateStatusText(TextView view, int stat) {
        view.setVisibility(View.GONE);
        switch (stat) {
            case 1:
                view.setVisibility(View.VISIBLE);
                view.setText(R.string.wait_loading);
                break;
            case 2:
                view.setVisibility(View.VISIBLE);
                view.setText(R.string.download_loading);
                break;
            case 3:
                view.setVisibility(View.VISIBLE);
                view.setText(R.string.download_loading);
                break;
            case 4:
                view.setVisibility(View.VISIBLE);
                view.setText(R.string.download_pause);
                break;
            case 5:
                view.setVisibility(View.GONE);
                break;
            case 6:
                view.setVisibility(View.VISIBLE);
                view.setText(R.string.download_pause);
                break;
            case 7:
                view.setVisibility(View.VISIBLE);
                view.setText(R.string.wait_loading);
                break;
            default:
                break;
        }
    }

    /**
     * Only a finished download (5) shows a size: the total size of the course's version directory,
     * formatted by FileUtil. Statuses 1 to 4, 6 and 7 clear the text, and other values leave it as
     * it is.
     */
    public void updateFileSize(TextView view, int stat, String scoId) {
        switch (stat) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                view.setText("");
                break;
            case 5:
                Course course = dbHelper
                        .findCourseByScoId(scoId);
                Scorm scorm = dbHelper.findScormOfDownload(scoId);

                // Same directory rule as the downloads: the nested dir of the course number and
                // the first segment of the sco url.
                File dirCourse = new File(
                        MyApplication.getNestedDir(course.getCourse_no(),
                                scorm.getSco_url().split("/")[0]));

                long size = FileUtil.getDirSize(dirCourse);
                view.setText(FileUtil.formatSize(size));
                break;
            default:
                break;
        }
    }
}
