/*
 * Shows course-ware downloads grouped by course in an expandable list, with one tab for downloads
 * in progress (status 0) and one for completed downloads (status 5). A tab change, a progress
 * message, leaving edit mode or a deletion rebuilds downloadList from databaseManager and hands it
 * to downloadAdapter, and groups are kept expanded. In edit mode, children become checkboxes whose
 * state lives in each Scorm's flag. A confirmed delete cancels the item's HttpHandler, removes its
 * record and starts the next pending download. Outside edit mode, a completed child opens a viewer
 * chosen by courseware type, and onStop runs httpHelper.syncStudy in the background when there is
 * something to sync.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.DownloadCourseAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.DownloadNameAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.DownloadManager;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.bean.User_Course;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.util.StorageUtil;
import cn.trinea.android.common.util.ToastUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程下载管理页面
 */
public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener, DownloadCourseAdapter.CourseOpener {

    /**
     * Visible on the completed tab and hidden on the downloading tab, where bottomLayout holds
     * start and pause instead.
     */
    private RelativeLayout downloadBottom;
    
    /**
     * Holds start and pause on the downloading tab, and delete and select-all in edit mode on
     * either tab; hidden on the completed tab outside edit mode.
     */
    private LinearLayout bottomLayout;
    private TextView editText; // 编辑
    private RadioButton downloadRadio; // 正在下载
    private RadioButton completedRadio; // 下载完成
    private Button startButton; // 开始下载
    private Button selectAllButton; // 全选/取消全选
    private Button pauseButton; // 暂停全部下载
    private Button deleteButton; // 删除
    private ProgressBar sizeProgressBar; // 存储空间使用情况的ProgressBar
    private TextView sizeText; // 存储空间使用情况的文字

    private ExpandableListView expandableListView;

    private DownloadCourseAdapter downloadAdapter;

    /**
     * While true, updateHandler skips reloads, tab changes are refused and child clicks toggle
     * checkboxes instead of opening course-ware.
     */
    private boolean editMode = false; // 编辑模式
    
    /**
     * Mirrors the select-all button label; recomputed after each child toggle and reset to false
     * after a deletion.
     */
    private boolean allSelected = false;
    
    /**
     * Kept as fields so the item listeners inside each popup can dismiss their own window.
     */
    private PopupWindow coursePopup,warePopup;
    
    /** 管理列表的数据 */
    private List<DownloadManager> downloadList = new ArrayList<DownloadManager>();

    /**
     * Receives download progress after onStart registers it with app.setHandler. Message 100
     * reloads whichever tab is showing and refreshes the storage figures.
     */
    Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // A reload would reset every Scorm flag to false, so while editing only the
                // storage figures are refreshed and the user's ticks survive.
                if (!editMode) {
                    if (downloadRadio.isChecked()) {
                        loadDownloadList(0);
                    } else {
                        loadDownloadList(5);
                    }
                    downloadAdapter.setGroups(downloadList);
                }
                refreshStorageInfo();
            }
        }
    };

    /**
     * Leaves the screen in the downloading-tab layout: bottomLayout with start and pause visible,
     * and downloadBottom, delete and select-all hidden.
     */
    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.iv_back); // 返回
        editText = (TextView) findViewById(R.id.tv_edit);
        TextView txtTitle = (TextView) findViewById(R.id.tv_title);

        txtTitle.setText(R.string.xiazai);
        backButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.setVisibility(View.VISIBLE);
        editText.setText(R.string.tv_edit);

        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.rgTabTitle);
        downloadRadio = (RadioButton) findViewById(R.id.rbDownload);
        completedRadio = (RadioButton) findViewById(R.id.rbCompleted);
        tabGroup.setOnCheckedChangeListener(new TabCheckedListener());

        downloadBottom = (RelativeLayout) findViewById(R.id.download_bottom);
        sizeProgressBar = (ProgressBar) findViewById(R.id.pb_size);
        sizeText = (TextView) findViewById(R.id.pb_tv);
        
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        startButton = (Button) findViewById(R.id.btn_start_download);
        selectAllButton = (Button) findViewById(R.id.btn_selete_all);
        pauseButton = (Button) findViewById(R.id.btn_pause_download);
        deleteButton = (Button) findViewById(R.id.btn_detele);

        startButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        expandableListView = (ExpandableListView) findViewById(R.id.elv_list);

        bottomLayout.setVisibility(View.VISIBLE);
        downloadBottom.setVisibility(View.GONE);
        
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or its findViewById calls return null.
        setContentView(R.layout.activity_download_manager);
        initViews();
        refreshStorageInfo();
    }
    
    

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each start so progress messages posted while this screen is in front reach
        // updateHandler.
        app.setHandler(updateHandler);

        if (downloadRadio.isChecked()) {
            loadDownloadList(0);
        } else {
            loadDownloadList(5);
            // Storage figures are refreshed here only for the completed tab; onCreate already
            // refreshed them once.
            refreshStorageInfo();
        }

        // A new adapter is built on each start over the freshly loaded list, so changes made while
        // another screen was in front are shown.
        downloadAdapter = new DownloadCourseAdapter(this, downloadList, layoutInflater);
        expandableListView.setAdapter(downloadAdapter);
        int grouCount = downloadAdapter.getGroupCount();

        // Every group is expanded once the adapter is set; the group listener below keeps them
        // open.
        for (int i = 0; i < grouCount; i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the list never collapses or expands a
                // group on its own.
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                long id) {
                // Only completed downloads open; outside edit mode, a child on the downloading tab
                // does nothing.
                if (!editMode && completedRadio.isChecked()) {
                    Course course = downloadAdapter.downloadGroups.get(groupPosition).getmCourse();
                    openCourseWare(course,groupPosition,childPosition);
                }

                if (editMode) {
                    // Deletion later reads the Scorm flag, not the CheckBox, so the flag is
                    // written right after the toggle.
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
                    checkBox.toggle();
                    downloadAdapter.downloadGroups.get(groupPosition).getmScorms().get(childPosition)
                        .setFlag(checkBox.isChecked());

                    // count is every child in all groups and n the flagged ones. For example, 3
                    // children with 2 ticked gives count 3 > n 2, so the button offers select all;
                    // ticking the third makes them equal and the button offers cancel.
                    int count = 0, n = 0;
                    List<DownloadManager> courseList = downloadAdapter.downloadGroups;
                    for (int i = 0; i < courseList.size(); i++) {

                        List<Scorm> scormList = courseList.get(i).getmScorms();
                        for (Scorm s : scormList) {
                            count++;
                            if (s.getFlag()) {
                                n++;
                            }
                        }
                    }

                    if (count > n) {
                        allSelected = false;
                        selectAllButton.setText(R.string.btn_selete_all);
                    } else {
                        allSelected = true;
                        selectAllButton.setText(R.string.btn_cancel_selete_all);
                    }
                }

                return true;
            }
        });
    }
    
    
   


    /**
     * Clears the old list and then swaps in a new one, so an adapter still holding the old
     * reference shows nothing until downloadAdapter.setGroups(downloadList) is called. Every caller
     * follows this with setGroups, and every selection flag is reset to false here. The downloading
     * tab passes 0 and the completed tab passes 5.
     */
    public void loadDownloadList(int status) {
        downloadList.removeAll(downloadList);
        downloadList = new ArrayList<DownloadManager>();
        // Courses come from findDownloadedCourses with the tab's status, and each course's
        // children come from findDownloadedScorms with the same status and that course's id; a
        // course with no matching children still becomes a group.
        List<Course> downloadCourses = databaseManager.findDownloadedCourses(status);
        for (int i = 0; i < downloadCourses.size(); i++) {
            DownloadManager dm = new DownloadManager();
            List<Scorm> downloadScorms = databaseManager.findDownloadedScorms(status, downloadCourses.get(i).getId());
            for (Scorm scorm : downloadScorms) {
                scorm.setFlag(false);
            }
            dm.setmCourse(downloadCourses.get(i));
            dm.setmScorms(downloadScorms);
            downloadList.add(dm);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.btn_pause_download: { // 暂停全部下载的任务
                // Runs only when databaseManager reports pending downloads. Each downloading
                // course's course_sco_id is the key into DownloadManager2.handlers, and a course
                // with no handler there is skipped.
                if (databaseManager.hasPendingDownloads()) {
                    List<Download_Course> downloadCourses = databaseManager.findDownloadingCourses();
                    for (int i = 0; i < downloadCourses.size(); i++) {
                        String downloadId = downloadCourses.get(i).getCourse_sco_id();
                        HttpHandler<File> handler = DownloadManager2.handlers.get(downloadId);
                        if (handler != null) {
                            handler.cancel();
                        }
                    }
                    // After the transfers are cancelled, the stored statuses are updated; the
                    // adapter is only asked to redraw and is not given a reloaded list.
                    databaseManager.migrateDownloadStatuses();
                    downloadAdapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.btn_start_download: { // 继续全部下载的任务
                // Downloads resume only when the network is connected and the list is non-empty.
                // Only a missing network shows the network toast.
                if (!httpHelper.isNetworkAvailable()) {
                    ToastUtils.show(this, R.string.network_not_available, Toast.LENGTH_SHORT);
                } else if (downloadList.size() > 0) {
                    downloadController.resumeAllPending();
                }
                downloadAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.tv_edit: {
                // Both branches disable the tabs while editing, so the tab cannot change under
                // selected items, and each toggle clears all flags before passing the new mode to
                // the adapter. On the completed tab, bottomLayout is shown only for editing.
                // Leaving edit mode there leaves start and pause hidden, and the tab listener
                // makes them visible again on the downloading tab.
                if (downloadRadio.isChecked()) {
                    if (!editMode) {
                        editMode = true;
                        downloadRadio.setEnabled(false);
                        completedRadio.setEnabled(false);
                        editText.setText(R.string.tv_finish);
                        deleteButton.setVisibility(View.VISIBLE);
                        selectAllButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        startButton.setVisibility(View.GONE);
                        deselectAll();
                        downloadAdapter.setCheckable(editMode);
                    } else {
                        editMode = false;
                        downloadRadio.setEnabled(true);
                        completedRadio.setEnabled(true);
                        editText.setText(R.string.tv_edit);
                        deleteButton.setVisibility(View.GONE);
                        selectAllButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                        startButton.setVisibility(View.VISIBLE);
                        deselectAll();
                        downloadAdapter.setCheckable(editMode);
                    }
                } else {
                    if (!editMode) {
                        editMode = true;
                        downloadRadio.setEnabled(false);
                        completedRadio.setEnabled(false);
                        editText.setText(R.string.tv_finish);
                        bottomLayout.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        selectAllButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        startButton.setVisibility(View.GONE);
                        deselectAll();
                        downloadAdapter.setCheckable(editMode);
                    } else {
                        editMode = false;
                        downloadRadio.setEnabled(true);
                        completedRadio.setEnabled(true);
                        editText.setText(R.string.tv_edit);
                        bottomLayout.setVisibility(View.GONE);
                        deselectAll();
                        downloadAdapter.setCheckable(editMode);
                    }
                }
                // Progress messages are skipped while editing, so the list is reloaded once editing ends.
                if (!editMode) {
                    updateHandler.sendEmptyMessage(100);
                }

                break;
            }
            case R.id.btn_selete_all: {
                // Flags are set on downloadList and then handed to the adapter with setGroups so
                // the checkboxes redraw; the label always names the action the next press will
                // take.
                if (!allSelected) {
                    selectAllButton.setText(R.string.btn_cancel_selete_all);
                    selectAll();
                    downloadAdapter.setGroups(downloadList);
                    allSelected = true;
                } else {
                    selectAllButton.setText(R.string.btn_selete_all);
                    deselectAll();
                    allSelected = false;
                    downloadAdapter.setGroups(downloadList);
                }
                break;
            }
            case R.id.btn_detele: {
                // 将要删除的数据
                List<Scorm> deleteList = new ArrayList<Scorm>();

                // 首先将当前窗口中视图控制当期已被选中的列表数据
                List<DownloadManager> courseList = downloadAdapter.downloadGroups;// 此即为图形控件当前展示的数据
                for (int i = 0; i < courseList.size(); i++) {
                    List<Scorm> scormList = courseList.get(i).getmScorms();
                    for (Scorm s : scormList) {
                        if (s.getFlag()) {
                            deleteList.add(s);
                        }
                    }
                }
                // The list gathered above only decides between the dialog and the toast;
                // deleteSelected collects the flags again once the user confirms.
                if (deleteList.size() > 0) {
                    confirmDelete();
                } else {
                    ToastUtils.show(context, "请选择删除课程！", 0);
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs each time the screen leaves view, including when a course-ware activity opens over
        // it, but only if the network is up and databaseManager returns at least one active scorm
        // sync entry.
        if (httpHelper.isNetworkAvailable() && databaseManager.findActiveScormSyncs().size() > 0) {
            new SyncTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 全不选
     */
    public void deselectAll() {
        // Only changes flags on downloadList. The delete path and the child-click count read
        // downloadAdapter.downloadGroups, so they see this only while the adapter's groups hold
        // these same Scorm objects.
        for (int i = 0; i < downloadList.size(); i++) {
            List<Scorm> scormList = downloadList.get(i).getmScorms();
            for (Scorm s : scormList) {
                s.setFlag(false);
            }
        }
    }

    /**
     * 选中要删除的子选项
     */
    public void selectAll() {
        // Only changes flags; the caller must call downloadAdapter.setGroups for the checkboxes to
        // redraw.
        for (int i = 0; i < downloadList.size(); i++) {
            List<Scorm> scormList = downloadList.get(i).getmScorms();
            for (Scorm s : scormList) {
                s.setFlag(true);
            }
        }
    }

    /**
     * 刷新存储空间信息
     */
    @SuppressLint("UseValueOf")
    public void refreshStorageInfo() {
        // The text shows total and free space on the storage that StorageUtil measures.
        String text = "总空间:" + StorageUtil.formatBytes(StorageUtil.getTotalSize()) + "/剩余:"
            + StorageUtil.formatBytes(StorageUtil.getAvailableSize());
        sizeText.setText(text);
        // Percent of storage used, in long integer arithmetic. Total 32,000,000,000 and available
        // 8,000,000,000 bytes give 24,000,000,000 × 100 / 32,000,000,000 = 75. A total of 0 yields
        // 0 instead of dividing by zero, and multiplying before dividing keeps whole-percent
        // precision without overflowing a long.
        long progress = StorageUtil.getTotalSize() != 0 ? (StorageUtil.getTotalSize() - StorageUtil.getAvailableSize())
            * 100 / StorageUtil.getTotalSize() : 0;
        sizeProgressBar.setMax(100);
        sizeProgressBar.setProgress(new Long(progress).intValue());
    }

    /**
     * 取消下载任务
     */
    private void cancelDownload(Scorm scorm) {

        // Stops the transfer if DownloadManager2 holds a handler under the item's course_sco_id,
        // removes the item's download record, then has downloadController start the first pending
        // download so the queue keeps moving. Called for each item by deleteSelected, and by
        // openStudyCourse when data.xml is missing.
        HttpHandler<File> handler = DownloadManager2.handlers.get(scorm.getCourse_sco_id());
        if (handler != null) {
            handler.cancel();
        }
        databaseManager.deleteScormDownload(scorm);
        downloadController.downloadFirstPending();
    }

    private void openWebVideo(Scorm scorm, Course course,int user_course_id) {
        // The Scorm and Course travel as Serializable extras under "scrom" and "course", with type
        // 8 and the chosen user_course_id; the keys are plain strings, so a change must be matched
        // wherever they are read.
        Intent intent = new Intent(context, WebVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("scrom", scorm);
        bundle.putSerializable("course", course);
        intent.putExtras(bundle);
        intent.putExtra("type", 8);
        intent.putExtra("user_course_id", user_course_id);
        startActivity(intent);
    }

    public void openPdf(Scorm scorm, String course_no, int user_course_id) {
        String key = course_no;
        String unId;
        // The folder comes from the course number and the part of sco_url before the first '/'.
        // For "abc/index.html" it is getNestedDir(course_no, "abc"), and the file opened is that
        // folder plus "/1.pdf"; a URL without '/' uses the whole URL.
        unId = scorm.getSco_url().split("/")[0];
        String wareUrl = MyApplication.getNestedDir(key, unId);
        String name = scorm.getSco_name();
        String pdfPath = wareUrl + "/1.pdf";
        Intent intent = new Intent(context, PDFActivity.class);
        intent.putExtra("type", 8);
        intent.putExtra("scoName", name);
        intent.putExtra("PDFStr", pdfPath);
        intent.putExtra("user_course_id", user_course_id);
        startActivity(intent);
    }

    /**
     * 进入视频课程
     */
    public void openSingleVideo(Scorm scorm, Course course, int user_course_id) {

        // Same "scrom" and "course" extras as openWebVideo, but no type extra is set.
        Intent intent = new Intent(context, SingleVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("scrom", scorm);
        bundle.putSerializable("course", course);
        intent.putExtra("user_course_id", user_course_id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 进入学分课程
     */
    public void openStudyCourse(Scorm scorm, Course course,int user_course_id) {
        String courseUrl = scorm.getSco_url();
        String courseNo = course.getCourse_no();
        String key = courseNo;
        String unId;
        // Same folder rule as openPdf, with data.xml as the file that must be present.
        unId = courseUrl.split("/")[0];
        String wareUrl = MyApplication.getNestedDir(key, unId);
        String xmlStr = wareUrl + "/data.xml";
        boolean exist = fileExists(xmlStr);
        Intent intent = new Intent(context, StudyCourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", course);
        bundle.putSerializable("scrom", scorm);
        intent.putExtra("user_course_id", user_course_id);
        intent.putExtras(bundle);
        // If data.xml is absent, the screen is not opened; cancelDownload removes the item's
        // download record and moves the queue on instead.
        if (exist) {
            startActivity(intent);
        } else {
            cancelDownload(scorm);
        }
    }

    public boolean fileExists(String strFile) {
        // Any exception from building or checking the path, such as a null path, is reported as
        // not existing.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // In edit mode, the newly checked tab is unchecked again and nothing reloads; the tabs
            // are also disabled then, so this is a second guard.
            if (checkedId == downloadRadio.getId()) { // 正在下载
                if (!editMode) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    downloadBottom.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                    downloadRadio.setChecked(true);
                    loadDownloadList(0);
                    downloadAdapter.setGroups(downloadList);
                } else {
                    downloadRadio.setChecked(false);
                }
                // Groups are expanded again after each switch, as in onStart, because each load
                // brings in new groups.
                int grouCount = downloadAdapter.getGroupCount();
                for (int i = 0; i < grouCount; i++) {
                    expandableListView.expandGroup(i);
                }

            } else if (checkedId == completedRadio.getId()) { // 下载完成
                // Storage figures are refreshed before the edit-mode guard, so this happens even
                // when the switch is refused.
                refreshStorageInfo();
                if (!editMode) {
                    bottomLayout.setVisibility(View.GONE);
                    downloadBottom.setVisibility(View.VISIBLE);
                    completedRadio.setChecked(true);
                    loadDownloadList(5);
                    downloadAdapter.setGroups(downloadList);
                } else {
                    completedRadio.setChecked(false);
                }
                int grouCount = downloadAdapter.getGroupCount();
                for (int i = 0; i < grouCount; i++) {
                    expandableListView.expandGroup(i);
                }
            }
        }
    }

    public void confirmDelete() {
        // setCancelable(false) blocks the back key and outside touches, so the user must press a
        // button; only the positive one runs deleteSelected.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定删除已选下载！").setCancelable(false)
            .setPositiveButton(context.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    deleteSelected();
                }
            }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
    }

    public void deleteSelected() {
        // Flagged children are collected from the adapter's groups before anything reloads,
        // because loadDownloadList resets every flag.
        List<Scorm> deleteList = new ArrayList<Scorm>();

        // 首先将当前窗口中视图控制当期已被选中的列表数据
        List<DownloadManager> courseList = downloadAdapter.downloadGroups;// 此即为图形控件当前展示的数据
        for (int i = 0; i < courseList.size(); i++) {
            List<Scorm> scormList = courseList.get(i).getmScorms();
            for (Scorm s : scormList) {
                if (s.getFlag()) {
                    deleteList.add(s);
                }
            }
        }
        // Select-all is reset up front, since the reloaded list has no flagged items.
        selectAllButton.setText(R.string.btn_selete_all);
        allSelected = false;
        for (int i = 0; i < deleteList.size(); i++) {
            cancelDownload(deleteList.get(i));
        }

        // After the cancellations, the current tab is reloaded and storage refreshed, then edit
        // mode is left with the same view changes as pressing the finish text on that tab.
        if (downloadRadio.isChecked()) {
            loadDownloadList(0);
        } else {
            loadDownloadList(5);
        }
        downloadAdapter.setGroups(downloadList);
        deleteList.clear();
        refreshStorageInfo();
        if (downloadRadio.isChecked()) {
            editMode = false;
            downloadRadio.setEnabled(true);
            completedRadio.setEnabled(true);
            editText.setText(R.string.tv_edit);
            deleteButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            deselectAll();
            downloadAdapter.setCheckable(editMode);
        } else {
            editMode = false;
            downloadRadio.setEnabled(true);
            completedRadio.setEnabled(true);
            editText.setText(R.string.tv_edit);
            bottomLayout.setVisibility(View.GONE);
            deselectAll();
            downloadAdapter.setCheckable(editMode);
        }
    }
    
    public void openCourseDetail(Course selectedCourse) {
        
       
        // Looks up the User_Course entries for the course. More than one shows a chooser popup,
        // exactly one opens CourseDetailActivity directly, and none or null does nothing.
        userCourses = databaseManager.findUserCourses(selectedCourse.getId());
        if (userCourses != null && userCourses.size() > 1) {
           

            View contentView = getLayoutInflater().inflate(R.layout.popup_download, null);
            // The popup is two thirds of the screen's width and height, centered on rl_main.
            coursePopup = new PopupWindow(contentView, MyApplication.getScreenWidth() * 2 / 3, MyApplication.getScreenHeight()* 2 / 3, true);
            coursePopup.setBackgroundDrawable(new BitmapDrawable());
            coursePopup.showAtLocation((View) this.findViewById(R.id.rl_main), Gravity.CENTER, 0, 0);
            coursePopup.setFocusable(true);
            coursePopup.update();
            
            ListView dropView = (ListView) contentView.findViewById(R.id.mListview);
            chooserAdapter = new DownloadNameAdapter(context, userCourses);
            dropView.setAdapter(chooserAdapter);
            
            dropView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    coursePopup.dismiss();
                    // Reads the userCourses field, so the entry picked comes from the list filled
                    // by the latest call.
                    User_Course uCourse = userCourses.get(position);
                    Intent intent = new Intent(context, CourseDetailActivity.class);
                    intent.putExtra("course_id", uCourse.getCourse_id()); // course_id
                    intent.putExtra("user_course_id", uCourse.getUser_course_id());
                    intent.putExtra("assign_id", uCourse.getAssign_id());
                    intent.putExtra("courseType", uCourse.getType()); // 必修和选修
                    context.startActivity(intent);
                }
            });
           
        } else if (userCourses != null && userCourses.size() ==1) {

            Intent intent = new Intent(context, CourseDetailActivity.class);
            intent.putExtra("course_id", userCourses.get(0).getCourse_id()); // course_id
            intent.putExtra("user_course_id", userCourses.get(0).getUser_course_id());
            intent.putExtra("assign_id", userCourses.get(0).getAssign_id());
            intent.putExtra("courseType", userCourses.get(0).getType()); // 必修和选修
            context.startActivity(intent);
        }
    }
    
   
    
    public void openCourseWare(Course selectedCourse, int position, int childPosition) {
        
       
        // The chosen User_Course supplies only user_course_id. courseware_type picks the viewer: 1
        // single video, 2 PDF, 3 study course, 5 web video; any other value opens nothing. With
        // one entry there is no popup, and that entry's id is used directly.
        userCoursesForWare = databaseManager.findUserCourses(selectedCourse.getId());
        if (userCoursesForWare != null && userCoursesForWare.size() > 1) {
            
            View contentView = getLayoutInflater().inflate(R.layout.popup_download, null);
            warePopup = new PopupWindow(contentView, MyApplication.getScreenWidth() * 2 / 3, MyApplication.getScreenHeight()* 2 / 3, true);
            warePopup.setBackgroundDrawable(new BitmapDrawable());
            warePopup.showAtLocation((View) this.findViewById(R.id.rl_main), Gravity.CENTER, 0, 0);
            warePopup.setFocusable(true);
            warePopup.update();
            
           ListView dropView = (ListView) contentView.findViewById(R.id.mListview);
            chooserAdapter = new DownloadNameAdapter(context, userCoursesForWare);
            dropView.setAdapter(chooserAdapter);
            
            dropView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                    warePopup.dismiss();
                    User_Course uCourse = userCoursesForWare.get(p);
                    int courseware_type = selectedCourse.getCourseware_type();
                    // The Scorm is read from the adapter when the user picks, using the group and
                    // child positions captured from the original child click.
                    Scorm scorm = downloadAdapter.downloadGroups.get(position).getmScorms().get(childPosition);
                    switch (courseware_type) {
                        case 1:// 进入视频课程
                            openSingleVideo(scorm, selectedCourse,uCourse.getUser_course_id());
                            break;
                        case 3:// 进入学分课程
                            openStudyCourse(scorm, selectedCourse,uCourse.getUser_course_id());
                            break;
                        case 5:// 进入网络视频
                            openWebVideo(scorm, selectedCourse,uCourse.getUser_course_id());
                            break;
                        case 2:
                            openPdf(scorm, selectedCourse.getCourse_no(),uCourse.getUser_course_id());
                            break;
                        default:
                            break;
                    }
                }
            });
           
        } else if (userCoursesForWare != null && userCoursesForWare.size() ==1) {
            int courseware_type = selectedCourse.getCourseware_type();
            Scorm scorm = downloadAdapter.downloadGroups.get(position).getmScorms().get(childPosition);
                switch (courseware_type) {
                    case 1:// 进入视频课程
                        openSingleVideo(scorm, selectedCourse,userCoursesForWare.get(0).getUser_course_id());
                        break;
                    case 3:// 进入学分课程
                        openStudyCourse(scorm, selectedCourse,userCoursesForWare.get(0).getUser_course_id());
                        break;
                    case 5:// 进入网络视频
                        openWebVideo(scorm, selectedCourse,userCoursesForWare.get(0).getUser_course_id());
                        break;
                    case 2:
                        openPdf(scorm, selectedCourse.getCourse_no(),userCoursesForWare.get(0).getUser_course_id());
                        break;
                    default:
                        break;
                }
        }
    }
    
    /**
     * Separate lists for the detail chooser and the course-ware chooser; each is overwritten by
     * its method and read by its popup's item listener.
     */
    private List<User_Course> userCourses = new ArrayList<User_Course>();
    private List<User_Course> userCoursesForWare = new ArrayList<User_Course>();
    
    /**
     * Shared by both choosers; each popup replaces it with an adapter over its own list.
     */
    private DownloadNameAdapter chooserAdapter;
    
    /**
     * Runs httpHelper.syncStudy off the main thread. The result passed on is always null.
     */
    private class SyncTask extends AsyncTask<String, Integer, String> {

        String result = null;

        @Override
        protected String doInBackground(String... params) {

            result = syncData(params);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs back on the main thread; finishSync only calls the base onPostExecute, so the
            // screen is not updated after a sync.
            finishSync(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           
        }

        protected String syncData(String... params) {
            // Runs on the AsyncTask worker thread with the activity's session key and user id; the
            // params passed to execute are ignored.
            httpHelper.syncStudy(databaseManager, sessionKey, userId);
            return result;
        }

        protected void finishSync(String result) {
            super.onPostExecute(result);
        }
    }
}
