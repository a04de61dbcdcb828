/*
 * Backs an expandable course directory list in which each Directory is a group row carrying a head
 * Scorm and an optional list of child Scorms. getGroupView and getChildView inflate a new row on
 * every call, read download status and course type from CourseDatabase, show a download control
 * for courses the user has added, and route taps by courseware type. Type 1 plays in the detail
 * activity, type 2 opens a PDF or queues a download, type 3 launches StudyActivity (fetching and
 * unzipping data.zip first when data.xml is missing), and type 5 opens a web video. The fields
 * currentCourse and coursewareType are overwritten during rendering and then read by click
 * handlers and highlight checks. The group row must therefore be drawn before its children,
 * because only getGroupView assigns currentCourse. toggleDownload moves a sco's status code in
 * both the database and DownloadManager2, and the DownloadCallback and UnzipTask inner classes
 * finish the type 3 launch.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.Directory;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.download.DownloadCourseService;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.download.DownloadViewUpdater;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.ui.PDFActivity;
import com.callerix.cloudclassroom_xjgb.ui.StudyActivity;
import com.callerix.cloudclassroom_xjgb.ui.WebVideoActivity;
import com.callerix.cloudclassroom_xjgb.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.IndexFormatter;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.callerix.cloudclassroom_xjgb.util.ZipUtil;
import com.callerix.cloudclassroom_xjgb.view.dialog.CustomDialog;
import com.callerix.cloudclassroom_xjgb.view.RoundProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 二级子目录，在Course中的子目录
 */

public class CourseDirectoryAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<Directory> directories;
    private Activity activity;
    private DirectoryFragment directoryFragment;
    private int userCourseId;
    private int userId;
    private Course currentCourse;
    /**
     * Built by startStudy, openPdf and openWebVideo; UnzipTask launches whatever this holds when
     * unzipping finishes, so it must still be the StudyActivity intent set before the download
     * began.
     */
    private Intent pendingIntent;
    /**
     * Read by confirmDeleteDownload to locate the folder to delete; the download-control listeners
     * copy currentCourse's number here just before calling toggleDownload.
     */
    private String courseNo;
    private DownloadViewUpdater downloadViewUpdater;
    private Animation loadingAnimation;
    private CourseDatabase courseDb;
    /**
     * Reassigned while rows are drawn, so it reflects the course of the most recently rendered
     * row, and every click handler reads it at tap time.
     */
    private int coursewareType;
    private SyncManager networkMonitor;
    private DownloadManager2 downloadManager;
    /**
     * Both maps are the static maps held by DownloadManager2, shared rather than owned by this
     * adapter.
     */
    public Map<String, TextView> textViews;
    public Map<String, ImageView> imageViews;
    private CourseDetailActivity detailActivity;
    /**
     * Together with selectedChild, marks the highlighted item; a selectedChild of -1 means the
     * group row itself is selected rather than one of its children.
     */
    private int selectedGroup = 0;
    private int selectedChild = -1;

    public CourseDirectoryAdapter(CourseDetailActivity courseDetailActivity, Activity mActivity,
                                  DirectoryFragment directoryFragment, LayoutInflater mInflater, List<Directory> mDirectories,
                                  String courseNo, int userCourseId, int currentPosition, int uid) {
        this.activity = mActivity;
        this.detailActivity = courseDetailActivity;
        inflater = mInflater;
        directories = mDirectories;
        this.directoryFragment = directoryFragment;
        this.courseNo = courseNo;
        this.userCourseId = userCourseId;
        this.userId = uid;
        this.downloadViewUpdater = new DownloadViewUpdater(activity);
        loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.tip);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        courseDb = CourseDatabase.getInstance(activity);
        networkMonitor = SyncManager.getInstance(activity);
        this.downloadManager = DownloadCourseService.getDownloadManager(activity);
        textViews = DownloadManager2.textViews;
        imageViews = DownloadManager2.statusIcons;
        // Starts on the first child when the first directory has children; otherwise selectedChild
        // stays -1, so the first group row is the selection. This assumes the first directory's
        // child list is non-null whenever the list is non-empty.
        if (directories.size() > 0 && directories.get(0).getmScorms().size() > 0) {
            selectedChild = 0;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // 获得一维集合中的二维集合的某一个对象
        return directories.get(groupPosition).getmScorms()
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and getGroupId does the same for groups.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A directory whose child list is null is reported as having no children, matching
        // isEmptyFolder, which also treats null as not empty.
        List<Scorm> scorms = directories.get(groupPosition).getmScorms();
        return scorms != null ? scorms.size() : 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row and re-registers its views
        // with downloadViewUpdater.
        View v = inflater.inflate(R.layout.item_child, null);
        TextView title = (TextView) v.findViewById(R.id.tv_name);
        TextView id = (TextView) v.findViewById(R.id.id);
        FrameLayout fl = (FrameLayout) v.findViewById(R.id.rl_pb);
        final RoundProgressBar progressBar = (RoundProgressBar) v.findViewById(R.id.rpb);
        final ImageView imageView = (ImageView) v.findViewById(R.id.pb);
        final ImageView downIcon = (ImageView) v.findViewById(R.id.iv_down);
        final TextView size = (TextView) v.findViewById(R.id.tv_size);
        final TextView statusTextView = (TextView) v.findViewById(R.id.tv_status);
        statusTextView.setVisibility(View.GONE);


        final Scorm scorm = (Scorm) getChild(groupPosition, childPosition);
        int code = courseDb.getDownloadStatus(scorm.getCourse_sco_id());

        if (scorm != null) {
            title.setText(scorm.getSco_name());
            // The id label is the first path segment of sco_url minus its first three characters;
            // for example, "sco001/index.html" gives the segment "sco001" and the label "001".
            String scourl[] = scorm.getSco_url().split("/");
            id.setText(scourl[0].substring(3));
        }


        // Status 5 is the state that toggleDownload sends to deletion and that makes type 2 taps
        // open the PDF, so a size is shown only then. The size is measured from the unpacked
        // folder on disk.
        if (code == 5 && currentCourse != null) {
            File file = new File(MyApplication.getNestedDir(currentCourse.getCourse_no(), scorm.getSco_url().split("/")[0]));
            long length = FileUtil.getDirSize(file);
            String fileSize = FileUtil.formatSize(length);
            size.setText(fileSize);
        } else {
            size.setText("");
        }

        // Highlight uses the coursewareType left over from the previous rendered row, because the
        // field is only reassigned a few lines below for this child.
        if (selectedGroup == groupPosition && selectedChild == childPosition && coursewareType == 1) {
            title.setTextColor(activity.getResources().getColor(R.color.single_check));
            id.setTextColor(activity.getResources().getColor(R.color.single_check));

        } else {
            id.setTextColor(activity.getResources().getColor(R.color.darker_gray));
            title.setTextColor(activity.getResources().getColor(R.color.darker_gray));
        }

        Course course = courseDb.findActiveCourse(scorm.getCourse_id());
        // Defaults to type 2 when no active course is found for the sco's course id.
        coursewareType = 2;
        if (course != null) {
            coursewareType = course.getCourseware_type();
        }

        // The download control appears only for courses the user has added and never for type 5,
        // which plays from the web.
        if (courseDb.hasUserCourse(scorm.getCourse_id(), userCourseId, userId) && coursewareType != 5) {
            fl.setVisibility(View.VISIBLE);
            size.setVisibility(View.VISIBLE);
            statusTextView.setVisibility(View.VISIBLE);
            fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the course number first so that confirmDeleteDownload, reached
                    // through toggleDownload, deletes from this course's folder.
                    courseNo = currentCourse.getCourse_no();
                    toggleDownload(scorm, downIcon, imageView, progressBar, statusTextView);
                }
            });
        } else {
            fl.setVisibility(View.GONE);
            size.setVisibility(View.GONE);
            statusTextView.setVisibility(View.GONE);
        }
        // Paints the row with the current download state for this sco id, then registers the new
        // views under that id with the updater.
        downloadViewUpdater.updateView(scorm.getCourse_sco_id(), downIcon, progressBar, imageView, statusTextView);
        downloadViewUpdater.registerViews(scorm.getCourse_sco_id(), progressBar, downIcon, size, imageView, statusTextView);

        v.findViewById(R.id.ll_View).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership and download state are re-read from the database at tap time instead
                // of reusing the values computed while rendering, so a download that finished
                // after drawing is honoured.
                boolean isAdded = courseDb.hasUserCourse(scorm.getCourse_id(), userCourseId, userId);
                boolean isDownloaded = courseDb.isDownloadCompleted(scorm.getCourse_sco_id());
                int code = courseDb.getDownloadStatus(scorm.getCourse_sco_id());
                if (isAdded) {
                    // Only types 1, 2, 3 and 5 act on a tap; any other type does nothing.
                    switch (coursewareType) {
                        case 1:
                            handleScormClick(isDownloaded, groupPosition, childPosition, scorm);

                            break;
                        case 2:
                            if (code == 5) {
                                openPdf(scorm, currentCourse.getCourse_no());
                            } else {
                                startDownload(scorm.getCourse_sco_id());
                            }
                            break;
                        case 3:
                            startStudy(isDownloaded, code, scorm);
                            break;
                        case 5:
                            openWebVideo(scorm);
                            break;
                    }
                } else {
                    DialogUtil.showToast(activity, R.string.tv_jion_course, Toast.LENGTH_SHORT);
                }
            }
        });

        return v;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // 得到一维目录
        return directories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        // 一维目录的总个数
        return directories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_pather, null);
        TextView title = (TextView) v.findViewById(R.id.tv_name);
        TextView id = (TextView) v.findViewById(R.id.id);
        FrameLayout fl = (FrameLayout) v.findViewById(R.id.rl_pb);
        final RoundProgressBar progressBar = (RoundProgressBar) v.findViewById(R.id.rpb);
        final ImageView imageView = (ImageView) v.findViewById(R.id.pb);
        final ImageView downIcon = (ImageView) v.findViewById(R.id.iv_down);
        final TextView size = (TextView) v.findViewById(R.id.tv_size);
        final TextView statusTextView = (TextView) v.findViewById(R.id.tv_status);
        statusTextView.setVisibility(View.GONE);
        TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
        FrameLayout Fl = (FrameLayout) v.findViewById(R.id.Fl);

        // A group row is highlighted only when it is the selected group and no child is selected
        // (selectedChild is -1).
        if (selectedGroup == groupPosition && selectedChild == -1 && coursewareType == 1) {
            title.setTextColor(activity.getResources().getColor(R.color.single_check));
            id.setTextColor(activity.getResources().getColor(R.color.single_check));
        } else {
            title.setTextColor(activity.getResources().getColor(R.color.black));
            id.setTextColor(activity.getResources().getColor(R.color.black));
        }

        final Scorm scorm = directories.get(groupPosition).getmScorm();

        Scorm scorm1 = directories.get(groupPosition).getmScorm();
        // The only place currentCourse is assigned: it is looked up from the head scorm's course
        // id, so child rows and all click handlers depend on a group row having been drawn first.
        currentCourse = courseDb.findActiveCourse(scorm1.getCourse_id());
        coursewareType = 2;
        if (currentCourse != null) {
            coursewareType = currentCourse.getCourseware_type();
        }

        int code = courseDb.getDownloadStatus(scorm.getCourse_sco_id());
        boolean isAdded = courseDb.hasUserCourse(scorm.getCourse_id(), userCourseId, userId);

        List<Scorm> scorms = directories.get(groupPosition).getmScorms();
        title.setText(scorm.getSco_name());
        // Both labels use the 1-based position; the first group shows "1" and
        // IndexFormatter.format(1).
        id.setText(groupPosition + 1 + "");
        tv_num.setText(IndexFormatter.format(groupPosition + 1));
        // Groups that have children get a gray background and the formatted number, while leaf
        // groups show the Fl frame instead.
        if (scorms != null && scorms.size() > 0) {
            v.setBackgroundColor(activity.getResources().getColor(R.color.gray1));
            Fl.setVisibility(View.GONE);
            tv_num.setVisibility(View.VISIBLE);
        } else {
            Fl.setVisibility(View.VISIBLE);
            tv_num.setVisibility(View.GONE);
        }

        // A group with an empty child list is itself a playable item, so it gets the same download
        // control a child would have, provided the user has added the course.
        boolean isEmptyFolder = isEmptyFolder(scorms, isAdded);

        if (isEmptyFolder) {
            // Unlike child rows, which hide the control for type 5, a leaf group hides it for type
            // 2.
            if (coursewareType != 2) {
                fl.setVisibility(View.VISIBLE);
                size.setVisibility(View.VISIBLE);
                statusTextView.setVisibility(View.VISIBLE);
            } else {
                fl.setVisibility(View.GONE);
                size.setVisibility(View.GONE);
                statusTextView.setVisibility(View.GONE);
            }

            // Same size rule as child rows: the folder size is shown only at status 5 and only
            // when an active course was found.
            if (code == 5 && currentCourse != null) {
                File file = new File(MyApplication.getNestedDir(currentCourse.getCourse_no(), scorm1.getSco_url().split("/")[0]));
                long length = FileUtil.getDirSize(file);
                String fileSize = FileUtil.formatSize(length);
                size.setText(fileSize);
            } else {
                size.setText("");
            }
            downloadViewUpdater.updateView(scorm.getCourse_sco_id(), downIcon, progressBar, imageView, statusTextView);
            downloadViewUpdater.registerViews(scorm.getCourse_sco_id(), progressBar, downIcon, size, imageView, statusTextView);
            fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseNo = currentCourse.getCourse_no();
                    // The head scorm is re-read from the list at tap time rather than captured, so
                    // it follows any list replaced by updateData.
                    Scorm scorm = directories.get(groupPosition).getmScorm();
                    toggleDownload(scorm, downIcon, imageView, progressBar, statusTextView);
                }
            });
        } else {
            fl.setVisibility(View.GONE);
            size.setVisibility(View.GONE);
            statusTextView.setVisibility(View.GONE);
        }


        v.findViewById(R.id.ll_View).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Scorm> scorms = directories.get(groupPosition).getmScorms();
                // Only leaf groups react here; a group with children, or one whose child list is
                // null, does nothing on this tap.
                if (null != scorms && scorms.size() == 0) {
                    Scorm scorm = directories.get(groupPosition).getmScorm();
                    boolean isAdded = courseDb.hasUserCourse(scorm.getCourse_id(), userCourseId, userId);
                    boolean isDownloaded = courseDb.isDownloadCompleted(scorm.getCourse_sco_id());
                    int code = courseDb.getDownloadStatus(scorm.getCourse_sco_id());
                    if (isAdded) {
                        switch (coursewareType) {
                            case 1:
                                // Passing -1 as the child marks the group row itself as the
                                // selection, which getGroupView's highlight check expects.
                                handleScormClick(isDownloaded, groupPosition, -1, scorm);

                                break;
                            case 2:
                                if (code == 5) {
                                    openPdf(scorm, currentCourse.getCourse_no());
                                } else {
                                    startDownload(scorm.getCourse_sco_id());
                                }
                                break;
                            case 3:
                                startStudy(isDownloaded, code, scorm);
                                break;
                            case 5:
                                openWebVideo(scorm);
                                break;
                        }
                    } else {
                        DialogUtil.showToast(activity, R.string.tv_jion_course, Toast.LENGTH_SHORT);
                    }
                }

            }
        });
        return v;
    }

    /**
     * True only when the list is non-null, empty, and the course has been added; a null list or
     * one with any child gives false.
     */
    public boolean isEmptyFolder(List<Scorm> scorms, boolean isAdded) {
        boolean result = false;
        if (scorms != null && scorms.size() == 0 && isAdded) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Checks run in order: with no completed download and no network, a toast is shown and nothing
     * starts. Status 2 shows a data-loading toast. Otherwise StudyActivity is opened, directly
     * when data.xml is already unpacked.
     */
    public void startStudy(boolean isDownloaded, int code, Scorm scorm) {
        if (!isDownloaded && !networkMonitor.isNetworkAvailable()) {
            DialogUtil.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
        } else if (code == 2) {
            DialogUtil.showToast(activity, R.string.data_loading, Toast.LENGTH_SHORT);
        } else {
            // The unpacked data.xml in the sco's folder decides whether the data must be fetched
            // before studying.
            boolean fileExists = fileExists(MyApplication.getNestedDir(currentCourse.getCourse_no(), scorm.getSco_url().split("/")[0]) + "/data.xml");
            // The intent is kept in the field so UnzipTask can start it after the archive is
            // unpacked.
            pendingIntent = new Intent(activity, StudyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("course", currentCourse);
            bundle.putInt("user_course_id", userCourseId);
            bundle.putSerializable("scrom", scorm);
            pendingIntent.putExtras(bundle);
            if (fileExists) {
                activity.startActivity(pendingIntent);
            } else {
                // The loading dialog stays up until DownloadCallback or UnzipTask dismisses it on
                // error or success.
                detailActivity.loadingDialog.show();
                String savePath = MyApplication.getDataZipPath(currentCourse.getCourse_no(), scorm.getSco_url().split("/")[0]);
                // The URL is course_url + course number + "/" + first sco_url segment +
                // "/data.zip"; for course number N and segment S that is course_url followed by
                // "N/S/data.zip", with no separator added after course_url.
                String downloadUrl = currentCourse.getCourse_url() + currentCourse.getCourse_no() + "/" + scorm.getSco_url().split("/")[0] + "/data.zip";
                HttpUtils httpUtils = networkMonitor.getHttpUtils();

                // The fifth argument asks xUtils to resume a partial file, which is why the
                // callback also accepts status 206.
                httpUtils.download(HttpRequest.HttpMethod.POST, downloadUrl, savePath, null, true, new DownloadCallback());
            }
        }
    }

    /**
     * Downloaded content plays at once. Otherwise network type 1 plays, type 2 asks for
     * confirmation first, and any other type only shows a no-network toast.
     */
    public void handleScormClick(boolean isDownloaded, final int groupPosition, final int childPosition, final Scorm scorm) {
        if (isDownloaded) {
            selectScorm(groupPosition, childPosition, scorm);
        } else {
            if (networkMonitor.getNetworkType() == 1) {
                selectScorm(groupPosition, childPosition, scorm);
            } else if (networkMonitor.getNetworkType() == 2) {
                // 需要用户确认后再播放
                CustomDialog dialog = new CustomDialog(detailActivity);
                dialog.setTitle(R.string.Customdialog_title);
                dialog.setMessage(R.string.Customdialog_play);
                dialog.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectScorm(groupPosition, childPosition, scorm);
                    }
                });
                dialog.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            } else {
                DialogUtil.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Playback starts before the selection moves; notifyDataSetChanged then redraws every row so
     * the highlight follows the new group and child pair.
     */
    public void selectScorm(int groupPosition, int childPosition, Scorm scorm) {
        detailActivity.playScorm(scorm);
        selectedGroup = groupPosition;
        selectedChild = childPosition;
        notifyDataSetChanged();
    }

    public void openPdf(Scorm scorm, String courseNo_pdf) {
        // The PDF is always expected at "<sco folder>/1.pdf" inside the course folder named by
        // courseNo_pdf.
        String races = MyApplication.getNestedDir(courseNo_pdf, scorm.getSco_url().split("/")[0]);
        pendingIntent = new Intent(activity, PDFActivity.class);
        pendingIntent.putExtra("type", 8);
        pendingIntent.putExtra("scoName", scorm.getSco_name());
        pendingIntent.putExtra("PDFStr", races + "/" + "1" + ".pdf");
        pendingIntent.putExtra("user_course_id", userCourseId);
        activity.startActivity(pendingIntent);
    }

    /**
     * Passes the sco and currentCourse as serializable extras, so this also depends on
     * getGroupView having set currentCourse.
     */
    private void openWebVideo(Scorm scorm) {
        pendingIntent = new Intent(activity, WebVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("scrom", scorm);
        bundle.putSerializable("course", currentCourse);
        pendingIntent.putExtra("user_course_id", userCourseId);
        pendingIntent.putExtras(bundle);
        pendingIntent.putExtra("type", 8);
        activity.startActivity(pendingIntent);
    }

    public void confirmDeleteDownload(final Scorm finalScorm) {
        // The dialog cannot be dismissed by back or outside taps; only the two buttons close it.
        new AlertDialog.Builder(activity)
                .setMessage("删除该下载内容")
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // refreshLocalPlayback runs before the record and the folder are removed.
                        // The list refreshes only after both are gone.
                        detailActivity.refreshLocalPlayback();
                        courseDb.deleteDownloadCourse(finalScorm.getCourse_sco_id());
                        // The folder path uses the courseNo field, which is whatever the last
                        // download-control tap copied from currentCourse.
                        FileUtil.deleteRecursively(new File(MyApplication.getNestedDir(courseNo, finalScorm.getSco_url().split("/")[0])));
                        // After the data is removed, the fragment reloads its data and user info
                        // before this list redraws.
                        directoryFragment.reloadAndRefresh();
                        directoryFragment.loadUserInfo();
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * 判断某路径下指定的文件是否存在
     */
    public boolean fileExists(String path) {
        // Any exception while checking, such as a null path, is reported as the file being absent.
        try {
            if (!new File(path).exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Called from outside to move the highlight without starting playback; the arguments follow
     * the same -1 convention for a group row.
     */
    public void setSelection(int groupPosition, int childPosition) {
        selectedGroup = groupPosition;
        selectedChild = childPosition;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and the user-course id but keeps selectedGroup and selectedChild as they
     * were.
     */
    public void updateData(List<Directory> mDirectories, int userCourseId) {
        directories = mDirectories;
        this.userCourseId = userCourseId;
        notifyDataSetChanged();
    }

    /**
     * Returns a download control to its idle look: the normal download image, the secondary icon
     * hidden with its animation stopped, the progress reset to 0 of 100, and the size label
     * hidden.
     */
    public void resetDownloadView(ImageView imageView, ImageView downloadIcon, RoundProgressBar progressBar, TextView size) {
        imageView.setImageResource(R.drawable.download_normal);
        downloadIcon.setVisibility(View.GONE);
        downloadIcon.clearAnimation();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        size.setVisibility(View.GONE);
    }

    /**
     * Network type 1 queues the download at once, type 2 asks for confirmation first, and any
     * other type only shows a toast.
     */
    public void startDownload(final String courseScoId) {
        if (networkMonitor.getNetworkType() == 1) {
            downloadManager.addDownload(courseScoId);
        } else if (networkMonitor.getNetworkType() == 2) {
            CustomDialog dialog = new CustomDialog(detailActivity);
            dialog.setTitle(R.string.Customdialog_title);
            dialog.setMessage(R.string.Customdialog_down);
            dialog.setPositiveButton(R.string.Customdialog_rightDown, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadManager.addDownload(courseScoId);
                }
            });
            dialog.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        } else {
            DialogUtil.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same flow as startDownload, except that confirming on network type 2 also calls
     * MyApplication.setDataLoaded(true), which startDownload never does.
     */
    public void startMobileDownload(final String courseScoId) {
        if (networkMonitor.getNetworkType() == 1) {
            downloadManager.addDownload(courseScoId);
        } else if (networkMonitor.getNetworkType() == 2) {
            CustomDialog dialog = new CustomDialog(detailActivity);
            dialog.setTitle(R.string.Customdialog_title);
            dialog.setMessage(R.string.Customdialog_down);
            dialog.setPositiveButton(R.string.Customdialog_rightDown, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The data-loaded flag is set before queueing; a direct queue on network type
                    // 1 does not set it.
                    MyApplication.setDataLoaded(true);
                    downloadManager.addDownload(courseScoId);
                }
            });
            dialog.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        } else {
            DialogUtil.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
        }
    }

    public void toggleDownload(final Scorm scorm, ImageView downIcon, ImageView imageView, RoundProgressBar progressBar, TextView size) {
        // Actions by stored status: 5 asks to delete; 2 cancels the running request and removes
        // its record; 3 cancels and moves to 4; 7 moves to 4; 1 moves to 6; any other code starts
        // a download through startMobileDownload.
        int code = courseDb.getDownloadStatus(scorm.getCourse_sco_id());
        if (code == 5) {
            confirmDeleteDownload(scorm);
        } else {
            if (code == 2) {
                // Removal and view reset happen only when a live handler exists, but the next
                // pending download is started in either case.
                HttpHandler<File> httpHandler = DownloadManager2.handlers.get(scorm.getCourse_sco_id());
                if (httpHandler != null) {
                    httpHandler.cancel();
                    courseDb.deleteDownloadCourse(scorm.getCourse_sco_id());
                    resetDownloadView(downIcon, imageView, progressBar, size);
                    notifyDataSetChanged();
                }
                downloadManager.downloadFirstPending();
            } else if (code == 3) {
                // The database is moved to 4 only when a handler was cancelled, while the
                // manager's own status is set to 4 regardless.
                HttpHandler<File> httpHandler = DownloadManager2.handlers.get(scorm.getCourse_sco_id());
                if (httpHandler != null) {
                    httpHandler.cancel();
                    courseDb.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 4);
                }
                downloadManager.updateStatus(scorm.getCourse_sco_id(), 4);
                downloadManager.downloadFirstPending();
            } else if (code == 7) {
                courseDb.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 4);
                downloadManager.updateStatus(scorm.getCourse_sco_id(), 4);
            } else if (code == 1) {
                courseDb.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 6);
                downloadManager.updateStatus(scorm.getCourse_sco_id(), 6);
            } else {
                startMobileDownload(scorm.getCourse_sco_id());
            }
            // Every branch except deletion notifies the course download handler with message 100
            // when one is registered.
            if (MyApplication.getCourseDownloadHandler() != null) {
                MyApplication.getCourseDownloadHandler().sendEmptyMessage(100);
            }
        }
    }

    /**
     * Handles the data.zip fetch started by startStudy; either path that does not unzip dismisses
     * the loading dialog and shows an error toast.
     */
    private class DownloadCallback extends RequestCallBack<File> {

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            File zipFile = responseInfo.result;
            int statusCode = responseInfo.statusCode;

            // Unpacking starts for HTTP 200, or 206 when a partial file was resumed, with a
            // non-null file.
            if ((statusCode == 200 || statusCode == 206) && zipFile != null) {
                new UnzipTask().execute(zipFile.getAbsolutePath());
            } else {
                if (detailActivity.loadingDialog.isShowing()) {
                    detailActivity.loadingDialog.dismiss();
                }
                Toast.makeText(activity, "下载数据文件出错", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            if (detailActivity.loadingDialog.isShowing()) {
                detailActivity.loadingDialog.dismiss();
            }
            Toast.makeText(activity, "下载数据文件出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unpacks the archive on a background thread and reports back on the UI thread, where the
     * dialog and activity launch happen.
     */
    private class UnzipTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return unzipData(params);
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            showUnzipResult(statusCode);
        }

        /**
         * Result 0 means unzipping failed, so an error toast is shown. Result 2 dismisses the
         * dialog and starts the StudyActivity intent that startStudy stored in pendingIntent.
         * These are the only two values unzipData returns.
         */
        protected void showUnzipResult(Integer statusCode) {
            super.onPostExecute(statusCode);
            if (statusCode == 0) {
                if (detailActivity.loadingDialog.isShowing()) {
                    detailActivity.loadingDialog.dismiss();
                }
                Toast.makeText(activity, "下载数据文件出错", Toast.LENGTH_SHORT).show();
            }
            if (statusCode == 2) {
                if (detailActivity.loadingDialog.isShowing()) {
                    detailActivity.loadingDialog.dismiss();
                }
                activity.startActivity(pendingIntent);
            }
        }

        /**
         * Starts at 0 and becomes 2 only if ZipUtil.unzip returns without throwing; any exception
         * is printed and leaves the result at 0.
         */
        protected Integer unzipData(String... params) {
            int statusCode = 0;
            try {
                ZipUtil.unzip(params[0]);
                statusCode = 2;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return statusCode;
        }
    }
}
