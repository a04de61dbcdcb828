/*
 * Plays one course's lessons (Scorm entries) full screen, streaming each from a URL built from the
 * course and lesson fields or from a downloaded file path, resuming at the position stored in the
 * database. A Timer posts UPDATE_PLAY_BUTTON to uiHandler once per second while the video plays,
 * which refreshes the seek bar and time text and writes the growing session time to the database.
 * Touches show the control and title bars, and a delayed SEEK_VIDEO_PROGRESS message hides them
 * unless the directory popup is open. currentScoId and lastScoId track the lesson; playNextScorm
 * walks a two-level directory built from the database to pick what plays after it. onStop and
 * lesson switches store the reached second, and onPause may upload study records on a background
 * task.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.ScormExpandableAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.Directory;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.DownloadDialogs;
import com.callerix.cloudclassroom_xjgb.view.dialog.CustomDialog;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the title and control bar buttons and as the seek bar
 * listener; the database, network helper, preferences and download controller it uses are
 * inherited.
 */
public class SingleVideoActivity
        extends BaseActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    /*
    移动网络播放提醒事件
     */
    private static final int VIDEO_ERROR_NOTIFICATION = 999;
    // 进度控制显示时间的计数器
    private static final int SHOW_MEDIA_CONTROLLER = 500;

    /**
     * Message code that hides the control and title bars; despite its name it performs no seeking.
     */
    private static final int SEEK_VIDEO_PROGRESS = 789;

    /**
     * Sent once per second by the progress timer task while the video plays; the handler refreshes
     * the seek bar, the time text and the play icon.
     */
    private static final int UPDATE_PLAY_BUTTON = 987;

    /**
     * Used only as the 5000 ms delay before the bars are hidden.
     */
    private static final int NETWORK_DETECT_DELAY_TIME = 5000;

    // 清晰度选项
    private static final int DEFAULT_HIGH_SPEED = 2;

    /**
     * Quality codes are stored under the preference "key": LOW_SPEED picks "1_L.mp4", HIGH_SPEED
     * "1_H.mp4", and DEFAULT_HIGH_SPEED (also the fallback when nothing is stored) picks "1.mp4".
     */
    private static final int HIGH_SPEED = 3;

    private static final int LOW_SPEED = 1;

    /**
     * Last known playback position in whole seconds. The timer tick and a quality switch set it,
     * completion resets it to 0, and it is written to the database in onStop and when another
     * lesson starts.
     */
    private int currentSecond = 0;

    // 视频总时长，以秒为单位
    private int durationSeconds = 0;

    // 视频的播放进度
    private int positionSeconds = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * messages posted from the Timer thread are handled on the main thread, where views may be
     * touched.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case VIDEO_ERROR_NOTIFICATION:
                // 提醒信息
                showPlaybackWarning();
                break;

            case SHOW_MEDIA_CONTROLLER:
                // SEEK_VIDEO_PROGRESS is delayed on this handler, so the bars are hidden on the
                // main thread 5000 ms later.
                uiHandler.sendEmptyMessageDelayed(SEEK_VIDEO_PROGRESS, NETWORK_DETECT_DELAY_TIME);

                break;

            case SEEK_VIDEO_PROGRESS:
                // If the pop-up window is not shown, the control bar and the
                // title bar are closed.
                if (directoryPopup != null && directoryPopup.isShowing()) {
                    // The bars stay up while the directory is open. PopupDismissListener sends
                    // this message again once the popup closes.
                    return;
                }else if (controlBar != null) {

                    controlBar.setVisibility(View.GONE);
                    titleBar.setVisibility(View.GONE);
                }

                break;

            case UPDATE_PLAY_BUTTON:
                // 更新进度条
                durationSeconds = videoView.getDuration() / 1000;
                positionSeconds = videoView.getCurrentPosition() / 1000;
                currentSecond = positionSeconds;
                // The seek bar counts whole seconds, matching onProgressChanged, which multiplies
                // progress by 1000 before seeking. The maximum is reset only when the duration
                // differs from it.
                int max = progressBar.getMax();
                progressBar.setProgress(positionSeconds);
                if (max != durationSeconds) {
                    progressBar.setMax(durationSeconds);
                }
                // Hours are not shown; the minute field counts all whole minutes. For example,
                // 3725 s gives 3725 / 60 = 62 and 3725 % 60 = 5, so it displays as "62:05".
                int totalMinute = durationSeconds / 60;
                int totalSecond = durationSeconds % 60;
                int playMinute = positionSeconds / 60;
                int playSecond = positionSeconds % 60;
                timeText.setText(String.format("%02d:%02d", playMinute, playSecond)
                        + "/" + String.format("%02d:%02d", totalMinute, totalSecond));
                updatePlayButton(); // 更新按钮的显示
                break;

            // Pauses only when playing a streamed video. A downloaded lesson's currentVideoUrl is
            // its local path, which does not contain the course URL.
            case 998:
                // 正在播放在线视频时暂停
                if (videoView.isPlaying() && currentVideoUrl.contains(course.getCourse_url())) {
                    pausePlayback();
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Built anew each time the directory popup opens, with the current lesson id for highlighting.
     */
    private ScormExpandableAdapter directoryAdapter;

    // 标记目录列表是显示状态
    private boolean popupVisible;

    // 课目、目录
    private Scorm scorm;
    /**
     * Read by the quality listener, so a switch rebuilds the URL of the lesson now playing.
     */
    private Scorm currentScorm; // 当前播放的课目
    /**
     * Supplies the base URL, the course number, the definition flag that enables quality choice,
     * and the courseware type that gates saving in onStop.
     */
    private Course course;

    // 设置保存的清晰度
    private SharedPreferences.Editor prefsEditor;

    // 最近播放的课目id
    private String currentScoId;
    // 上一次的的课目Id
    private String lastScoId;

    // 播放的视屏地址
    private String currentVideoUrl;

    // 记录从什么地方开始播放
    private int startSeconds;
    /**
     * Session time in seconds for the current lesson. It is loaded from the database in playScorm,
     * and the timer task adds one and writes it back each second the video plays.
     */
    private int recordedSeconds;

    // 用户课程id
    private int userCourseId;

    // 自创建一个Timer
    private Timer progressTimer;
    // 更新进度条的任务
    private TimerTask progressTask;

    /**
     * Taken from the "DownloadType" extra; only when true does onPause try to upload study
     * records.
     */
    private boolean downloadMode;
    // 手机的像素
    private int screenWidth3;
    /**
     * Screen size in pixels, read once in onCreate and used only to size the directory popup.
     */
    private int screenHeight2;

    /**
     * Pending resume position in milliseconds, recorded by pausePlayback. The value -1 means no
     * seek is pending; onRestart and startPlayback reset it to -1 after seeking.
     */
    private int savedPosition;

    private VideoView videoView;
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout controlBar;
    private TextView timeText;
    private TextView resolutionText;
    private ImageView playButton;
    private SeekBar progressBar;
    private ImageView allCourseButton;
    private RelativeLayout titleBar;
    private LinearLayout resolutionLayout;
    private RadioGroup resolutionGroup;
    private LinearLayout cacheLayout;
    private RadioButton resolution1Button;
    private RadioButton resolution2Button;
    private RadioButton resolution3Button;

    /**
     * Recreated on every tap of the all-course button and null until the first one, so every use
     * checks for null and isShowing.
     */
    public PopupWindow directoryPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and listeners come first, and playScorm runs last, after the
        // preferences editor exists, because playScorm can check a quality button and fire the
        // listener that commits through the editor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_video);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth3 = outMetrics.widthPixels;
        screenHeight2 = outMetrics.heightPixels;

        initViews();
        setListeners();
        // The extra key is "scrom" as written. The lesson must be present, since its name is read
        // right away.
        scorm = (Scorm) getIntent().getSerializableExtra("scrom");
        // 获取课程
        course = (Course) getIntent().getSerializableExtra("course");
        // -1 when the caller gives no user course id; it is passed unchanged to every database
        // query.
        userCourseId = getIntent().getIntExtra("user_course_id", -1);
        downloadMode = getIntent().getBooleanExtra("DownloadType", false);
        // 设置标题名称
        titleText.setText(scorm.getSco_name());

        // Registers the quality listener before playScorm so the preference-driven setChecked
        // there takes effect.
        loadUserInfo();
        prefsEditor = preferences.edit();
        playScorm(scorm);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // 将计时器销毁
        if (progressTimer != null) {
            // Setting the field to null makes startProgressTimer create a new Timer later, because
            // a cancelled java.util.Timer rejects any further task.
            progressTimer.cancel();
            progressTimer = null;
        }
        // 将任务取消
        if (progressTask != null) {
            progressTask.cancel();
        }
        // Saves progress only for courseware type 1 and only once a timer tick has read a nonzero
        // duration, so a video that never prepared does not overwrite the stored position with 0.
        if (course != null && course.getCourseware_type() == 1) {
            if (durationSeconds != 0) { // 这里是已经加载了数据
                // 退出当前界面时存储当前播放的学习记录
                databaseManager.updateScormLessonLocation(currentSecond, DateUtils.getNow(), currentScoId,
                        userCourseId);
                // 退出后存储最后播放的课目，以便下次续播
                databaseManager.doNothing(currentScoId, userCourseId);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Seeks only if playback is running, consuming a position saved by an earlier pause.
        if (videoView.isPlaying()) {
            if (savedPosition != -1) {
                videoView.seekTo(savedPosition);
                savedPosition = -1;
            }

        }
        updatePlayButton();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here records savedPosition for the later resume in onRestart or startPlayback.
        pausePlayback();
        // 在该界面同步进度到服务器
        if (httpHelper.isNetworkAvailable() && downloadMode) {
            // Starts the upload task only when the database holds active records to sync; the
            // empty array argument is passed through and not read.
            if (databaseManager.findActiveScormSyncs().size() > 0) {
                new ProgressSyncTask().execute(new String[0]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds every widget by id and attaches the click listener; setListeners adds the touch, seek,
     * prepare and completion listeners.
     */
    private void initViews() {

        videoView = (VideoView) findViewById(R.id.mvideo);
        titleBar = (RelativeLayout) findViewById(R.id.rl_full_title);
        controlBar = (RelativeLayout) findViewById(R.id.rlController);
        cacheLayout = (LinearLayout) findViewById(R.id.ll_video_cache);
        resolutionLayout = (LinearLayout) findViewById(R.id.ll_resolution);
        backButton = (ImageView) findViewById(R.id.iv_back);
        allCourseButton = (ImageView) findViewById(R.id.iv_allcourse);
        playButton = (ImageView) findViewById(R.id.iv_play);
        titleText = (TextView) findViewById(R.id.tv_title);
        timeText = (TextView) findViewById(R.id.tv_current_time);
        resolutionText = (TextView) findViewById(R.id.tv_resolution);
        progressBar = (SeekBar) findViewById(R.id.sb_video_progress);
        resolutionGroup = (RadioGroup) findViewById(R.id.radioGroup);
        resolution1Button = (RadioButton) findViewById(R.id.rb01);
        resolution2Button = (RadioButton) findViewById(R.id.rb02);
        resolution3Button = (RadioButton) findViewById(R.id.rb03);

        backButton.setOnClickListener(this);
        resolutionText.setOnClickListener(this);
        resolutionLayout.setOnClickListener(this);
        allCourseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // iv_back finishes, iv_play toggles playback, iv_allcourse opens the lesson directory, and
        // the two resolution ids show or hide the quality list.
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.iv_play:
            // When starting: network type 1 plays at once, type 2 (called mobile network in the
            // code's comment) asks first, and any other value goes to startPlayback, which refuses
            // lessons that are not downloaded.
            if (videoView.isPlaying()) {
                // 点击按钮让视频暂停
                pausePlayback();
            } else {
                // 启动视频
                if (httpHelper.getNetworkType() == 1) {
                    startPlayback();
                } else if (httpHelper.getNetworkType() == 2) {
                    // 移动网络下弹出播放提示对话框
                    CustomDialog customDialog1 = new CustomDialog(context);
                    customDialog1.setTitle(R.string.Customdialog_title);
                    customDialog1.setMessage(R.string.Customdialog_play);
                    customDialog1.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 启动
                            startPlayback();
                            dialog.dismiss();
                        }
                    });
                    customDialog1.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 不启动
                            dialog.dismiss();
                            // 恢复播放按钮图片
                            playButton.setImageResource(R.drawable.btn_play_blue);
                        }
                    });
                    // Declining leaves the video paused and puts back the play icon.
                    customDialog1.create().show();
                } else {
                    startPlayback();
                }
            }
            break;
        case R.id.iv_allcourse:
            // In order to achieve a floating effect, custom drop-down box
            View popview = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
            // Width is two fifths of the screen with integer division, for example 1080 / 5 * 2 =
            // 432 px. Height fills the space between the bars, for example 1920 - 120 - 100 = 1700
            // px.
            directoryPopup = new PopupWindow(popview, (screenWidth3 / 5 * 2),
                    (screenHeight2 - controlBar.getHeight() - titleBar.getHeight()),
                    false);
            ExpandableListView expandableListView = (ExpandableListView) popview
                    .findViewById(R.id.pop_list);
            // Made focusable so the popup takes key and touch input while open.
            directoryPopup.setFocusable(true);
            directoryPopup.setBackgroundDrawable(new BitmapDrawable());
            // Set the pop-up window animation
            directoryPopup.setAnimationStyle(R.style.PopuAnimation);
            // Reset the popup state and hide the control bar when dismissed
            directoryPopup.setOnDismissListener(new PopupDismissListener());
            // Show the pop-up window
            directoryPopup.showAsDropDown(allCourseButton);
            // Click anywhere in the pop-up window popup disappeared
            directoryPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the list area dismisses the popup. Returning false lets the
                    // touch still reach the list.
                    directoryPopup.setFocusable(false);
                    directoryPopup.dismiss();
                    return false;
                }
            });

            // 课目目录，用二维数组表示
            ArrayList<Directory> directoryList = new ArrayList<Directory>();

            // Builds the two-level directory the same way as playNextScorm: only entries of type 1
            // become groups, and each group's children are fetched by the group's own sco id.
            List<Scorm> datas = databaseManager.findScorms(course.getId(), userCourseId);
            for (int i = 0; i < datas.size(); i++) {
                Scorm parent = datas.get(i);
                Directory directory = new Directory();
                if (parent.getType() == 1) {
                    directory.setmScorm(parent);
                    List<Scorm> children = databaseManager.findScormsByGroup(parent.getCourse_sco_id(), userCourseId);
                    directory.setmScorms(children);
                    directoryList.add(directory);
                }
            }
            directoryAdapter = new ScormExpandableAdapter(this, activity, layoutInflater,
                    directoryList, currentScoId);
            expandableListView.setAdapter(directoryAdapter);
            // 设置子节点全部展开
            for (int i = 0, count = expandableListView.getCount(); i < count; i++) {
                expandableListView.expandGroup(i);
            }
            // 定位到正在播放的课件目录
            for (int i = 0; i < directoryList.size(); i++) {
                // A group or child whose id equals currentScoId is selected; if several match, the
                // last one wins.
                if (directoryList.get(i).getmScorm().getCourse_sco_id().equals(currentScoId)) {
                    expandableListView.setSelectedGroup(i);
                }
                List<Scorm> chancilds = directoryList.get(i).getmScorms();
                for (int j = 0; j < chancilds.size(); j++) {
                    if (chancilds.get(j).getCourse_sco_id().equals(currentScoId)) {
                        expandableListView.setSelectedChild(i, j, true);
                    }
                }
            }
            // 屏蔽分组点击，分组保持展开
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    // Returning true consumes the click, so groups cannot be collapsed.
                    return true;
                }
            });
            // 显示悬浮窗口的判别
            if (directoryPopup != null && directoryPopup.isShowing()) {
                // 记录目录弹窗显示状态
                popupVisible = true;
                // 显示控制栏
                showControlsTemporarily();
            }
            // When the popup is showing, popupVisible is set before showControlsTemporarily, so no
            // hide is scheduled and the bars stay up until the popup closes.
            break;

        case R.id.tv_resolution:
            // tv_resolution opens the quality list. A tap on the list's own layout closes it, and
            // choosing a quality closes it in the group listener.
            resolutionLayout.setVisibility(View.VISIBLE);
            break;

        case R.id.ll_resolution:
            resolutionLayout.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    /**
     * Dragging needs no start or stop handling, because onProgressChanged seeks on every user
     * change.
     */
    @Override
    public void onStopTrackingTouch(SeekBar arg0) {

    }

    // 点击屏幕，显示控制栏，5s后隐藏
    private void showControlsTemporarily() {
        // Display the control bar
        controlBar.setVisibility(View.VISIBLE);
        // Any pending hide is removed first, so each touch restarts the full 5 s countdown instead
        // of letting an older timer hide the bars early.
        titleBar.setVisibility(View.VISIBLE);
        if (uiHandler.hasMessages(SEEK_VIDEO_PROGRESS)) {
            uiHandler.removeMessages(SEEK_VIDEO_PROGRESS);
        }

        if (!popupVisible) {
            // Hidden control bar after 5 seconds
            uiHandler.sendEmptyMessageDelayed(SEEK_VIDEO_PROGRESS, NETWORK_DETECT_DELAY_TIME);
        }
    }

    /**
     * 初始刷新视频的显示模式
     */
    public void loadUserInfo() {

        // Each choice saves its code under "key" so later lessons start at that quality, then
        // reloads the current lesson at the new file and seeks back to the second reached.
        resolutionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取视频的当前播放时间
                currentSecond = videoView.getCurrentPosition() / 1000;
                // Stays empty if checkedId matches none of the three buttons.
                String scoUrl = "";
                switch (checkedId) {
                case R.id.rb01:
                    // 流畅
                    resolutionText.setText(resolution1Button.getText().toString());
                    resolutionLayout.setVisibility(View.GONE);
                    prefsEditor.putInt("key", LOW_SPEED);
                    // commit writes the preference synchronously before the new source loads.
                    prefsEditor.commit();
                    // The file sits in a folder named by the first segment of the lesson's sco
                    // URL. For "ch01/index.html" with base U and course number N, this gives U + N
                    // + "/ch01/1_L.mp4".
                    scoUrl = course.getCourse_url() + course.getCourse_no() +
                            "/" + currentScorm.getSco_url().split("/")[0]
                            + "/" + "1_L.mp4";
                    break;
                case R.id.rb02:
                    // 高清
                    resolutionText.setText(resolution2Button.getText().toString());
                    resolutionLayout.setVisibility(View.GONE);
                    prefsEditor.putInt("key", DEFAULT_HIGH_SPEED);
                    prefsEditor.commit();
                    scoUrl = course.getCourse_url() + course.getCourse_no() +
                            "/" + currentScorm.getSco_url().split("/")[0]
                            + "/" + 1 + ".mp4";
                    break;
                case R.id.rb03:
                    // 超清
                    resolutionText.setText(resolution3Button.getText().toString());
                    resolutionLayout.setVisibility(View.GONE);
                    prefsEditor.putInt("key", HIGH_SPEED);
                    prefsEditor.commit();
                    scoUrl = course.getCourse_url() + course.getCourse_no() +
                            "/" + currentScorm.getSco_url().split("/")[0]
                            + "/" + "1_H.mp4";
                    break;
                default:
                    break;
                }
                // 更新新缓冲界面的显示
                cacheLayout.setVisibility(View.VISIBLE);
                // 更新播放的资源文件
                videoView.setVideoURI(Uri.parse(scoUrl));
                // 定位到切换前的播放位置
                videoView.seekTo(currentSecond * 1000);
            }
        });
    }

    /**
     * Update the display of the play/pause button.
     */
    public void updatePlayButton() {
        // Shows the pause icon while the video plays and the play icon otherwise; called from
        // every tick and after each pause, start and preparation.
        if (videoView.isPlaying()) {
            if (!playButton.getDrawable().equals(
                    getResources().getDrawable(R.drawable.btn_pause_blue))) {
                playButton.setImageResource(R.drawable.btn_pause_blue);
            }
        } else {
            if (!playButton.getDrawable().equals(
                    getResources().getDrawable(R.drawable.btn_play_blue))) {
                playButton.setImageResource(R.drawable.btn_play_blue);
            }
        }
    }

    // 移动网络时暂停下载
    public void showPlaybackWarning() {
        // Applies only to streamed playback. In that case it pauses and asks the user whether to
        // go on. Otherwise it delegates to the shared download dialog.
        if (videoView.isPlaying() && currentVideoUrl.contains(course.getCourse_url())) {
            pausePlayback();
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.setTitle(R.string.Customdialog_title);
            customDialog.setMessage(R.string.Customdialog_play);
            customDialog.setPositiveButton(R.string.Customdialog_rightPlay,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Going on resumes the video and, if downloads are queued, starts the
                            // first pending one through the download controller.
                            MyApplication.setPageIndex(1);
                            startPlayback();
                            if (databaseManager.hasQueuedDownloads()) {
                                downloadController.downloadFirstPending();
                            }
                            dialog.dismiss();
                        }
                    });
            customDialog.setNegativeButton(R.string.Customdialog_left,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.setPageIndex(1);
                            // Declining cancels the running HTTP transfer of each downloading
                            // lesson, found in DownloadManager2.handlers by sco id, and sets its
                            // stored status to 4, which the code's comment calls paused by the
                            // user.
                            List<Download_Course> downloadingTasks = databaseManager
                                    .findDownloadingCourses();
                            for (int i = 0; i < downloadingTasks.size(); i++) {
                                String downloadId = downloadingTasks.get(i).getCourse_sco_id();
                                HttpHandler<File> httpHandler = DownloadManager2.handlers
                                        .get(downloadId);
                                // A download may have no live handler; its status is still
                                // updated.
                                if (httpHandler != null) {
                                    httpHandler.cancel();
                                }
                                // 数据库文件中更新当前信息为用户暂停
                                databaseManager.updateDownloadCourseStatus(downloadId, 4);

                            }

                            dialog.dismiss();
                        }
                    });
            customDialog.create().show();
        } else {
            // Not playing a stream, so the choice is left to the generic download dialog.
            DownloadDialogs.showDownloadDialog(context, databaseManager, downloadController);
        }
    }

    public void pausePlayback() {
        // Stored in milliseconds and later passed straight to seekTo.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        updatePlayButton();
    }

    public void startPlayback() {
        // 当前视频播放的课目
        if (lastScoId.equals(currentScoId)) {
            // The same lesson is still selected, so playback resumes unless the lesson is not
            // downloaded and the network type is neither 1 nor 2, in which case a toast is shown.
            if (!databaseManager.isDownloadCompleted(currentScoId)
                    && httpHelper.getNetworkType() != 1
                    && httpHelper.getNetworkType() != 2) {
                // 未下载且无网络时无法播放
                DialogUtil.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
            } else {
                // Start comes before the seek, so a position saved by pausePlayback is restored
                // after playback has begun.
                videoView.start();
                if (savedPosition != -1) {
                    videoView.seekTo(savedPosition);
                    savedPosition = -1;
                }
                updatePlayButton();
            }

        }else{
            // The ids differ after playScormWithPrompt skipped lessons that are not downloaded
            // while offline, leaving currentScoId on the last one skipped. It is rewound to the
            // lesson that actually played, and the search for the next lesson starts over from
            // there.
            currentScoId = lastScoId;
            playNextScorm();
            updatePlayButton();
        }
    }

    /**
     * 播放指定课目
     *
     * @param scorm
     */
    public void playScorm(Scorm scorm) {
        // Set first because setChecked below may fire the quality listener, which builds its URL
        // from currentScorm.
        currentScorm = scorm;
        // 缓冲界面显示
        cacheLayout.setVisibility(View.VISIBLE);
        // 保存上一次播放的课目记录
        if (!TextUtils.isEmpty(currentScoId)) {
            // The outgoing lesson's position is saved only when a lesson was already playing and a
            // different one now starts. Replaying the same lesson saves nothing.
            if (!scorm.getCourse_sco_id().equals(currentScoId)) {
                // 退出当前界面时存储当前播放的学习记录
                databaseManager.updateScormLessonLocation(currentSecond, DateUtils.getNow(), currentScoId,
                        userCourseId);
                // 退出后存储最后播放的课目，以便下次续播
                databaseManager.doNothing(currentScoId, userCourseId);
            }
        }

        // 播放的课目未下载且课目可以选择清晰度时可以显示该按钮
        if (!databaseManager.isDownloadCompleted(scorm.getCourse_sco_id())
                && course.getDefinition() != 0) {
            // Quality choice is offered only for lessons that are not downloaded and courses whose
            // definition flag is nonzero. The saved choice is reflected on the buttons only when
            // the flag is 1.
            resolutionText.setVisibility(View.VISIBLE);
            int resolutionK = preferences.getInt("key", DEFAULT_HIGH_SPEED);
            if (course.getDefinition() == 1) {
                if (resolutionK == LOW_SPEED) {
                    // 将清晰度设置为流畅
                    resolutionText.setText(resolution1Button.getText().toString());
                    // setChecked fires the group listener only when the checked button changes;
                    // any URI it sets is replaced by the setVideoURI call further down this
                    // method.
                    resolution1Button.setChecked(true);
                } else if (resolutionK == DEFAULT_HIGH_SPEED) {
                    // 将清晰度设置为高清
                    resolutionText.setText(resolution2Button.getText().toString());
                    resolution2Button.setChecked(true);
                } else if (resolutionK == HIGH_SPEED) {
                    // 将清晰度设置为超清
                    resolutionText.setText(resolution3Button.getText().toString());
                    resolution3Button.setChecked(true);
                }
            }
        } else {
            // 下载与无需清晰度选择的课程都隐藏清晰度下拉列表
            resolutionText.setVisibility(View.GONE);
        }
        // 存储当前播放的课目Id
        currentScoId = scorm.getCourse_sco_id();
        // 最近播放的课目id
        lastScoId = currentScoId;
        // 获得播放的历史记录
        startSeconds = databaseManager.getLessonLocationByScoId(currentScoId, userCourseId);
        // 存储播放的课目数据
        databaseManager.incrementScormLearnTimes(scorm, userCourseId);
        // 获取播放的历史记录
        recordedSeconds = databaseManager.getScormSessionTime(userCourseId, scorm.getCourse_sco_id());

        // Same folder rule as the quality listener. For example, with the flag 1 and HIGH_SPEED
        // saved, sco URL "ch01/index.html" gives U + N + "/ch01/1_H.mp4". Any other flag, or an
        // unknown saved code, gives "1.mp4".
        String scoUrl = course.getCourse_url() + course.getCourse_no() +
                "/" + scorm.getSco_url().split("/")[0];
        int  resolutionK = preferences.getInt("key", DEFAULT_HIGH_SPEED);
        if (course.getDefinition() == 1) {
            if (resolutionK == LOW_SPEED) {
                scoUrl = scoUrl + "/" + 1 + "_L.mp4";
            } else if (resolutionK == HIGH_SPEED) {
                scoUrl = scoUrl + "/" + 1 + "_H.mp4";
            } else{
                scoUrl = scoUrl + "/" + 1 + ".mp4";
            }

        } else {
            scoUrl = scoUrl + "/" + 1 + ".mp4";
        }

        // A completed download replaces the URL with the stored local path, provided its record
        // exists.
        boolean isDownloadedSco = databaseManager.isDownloadCompleted(scorm.getCourse_sco_id());
        if (isDownloadedSco) {
            Download_Course download_Course =
                    databaseManager.findDownloadCourse(scorm.getCourse_sco_id());
            if (download_Course != null) {
                scoUrl = download_Course.getPath();
            }
        }
        // Kept so the mobile-network checks can tell a stream from a local file by whether it
        // contains the course URL.
        currentVideoUrl = scoUrl;
        // Set the video title
        titleText.setText(scorm.getSco_name());
        videoView.setVideoURI(Uri.parse(scoUrl));
        // startSeconds comes from the database in seconds, so 90 becomes seekTo(90000).
        videoView.start();
        // 初始化定位到之前保存的播放位置
        videoView.seekTo(startSeconds * 1000);

        if (!isDownloadedSco && course.getDefinition() != 0) {
            resolutionText.setVisibility(View.VISIBLE);
        } else {
            resolutionText.setVisibility(View.GONE);
        }

        // 5秒后隐藏控制栏
        uiHandler.sendEmptyMessage(SHOW_MEDIA_CONTROLLER);
        // SHOW_MEDIA_CONTROLLER only schedules the hide 5 s later. The pause icon is set at once
        // because start was just called.
        playButton.setImageResource(R.drawable.btn_pause_blue);
        // 添加定时响应事件
        startProgressTimer(scorm);
    }

    /**
     * Called from playScorm and again from onPrepared. Each call swaps the scheduled task, so only
     * one tick task runs on the Timer.
     */
    private void startProgressTimer(Scorm scorm2) {

        // 播放计时触发的事件
        if (progressTimer == null) {
            // onStop nulls the field after cancelling, so a new Timer is made here when the lesson
            // restarts.
            progressTimer = new Timer();
        }
        // Each call replaces the previous task on the same Timer. It is called both here and from
        // onPrepared.
        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread and counts only seconds in which the video is actually
                // playing.
                if (videoView != null && videoView.isPlaying()) {
                    // Send a message to update the progress bar
                    uiHandler.sendEmptyMessage(UPDATE_PLAY_BUTTON);
                    // One tick adds one second to the session time, and the new total is written
                    // to the database at once.
                    recordedSeconds++;
                    // 更新视频的播放位置到数据库
                    databaseManager.updateScormSessionTimeByUser(recordedSeconds, currentScoId,
                            userCourseId);
                }
            }
        };

        // First run without delay, then every 1000 ms.
        progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
    }

    /**
     * Only user drags seek. Calls from setProgress in the tick handler report fromUser false and
     * are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The user play progress has changed
        if (fromUser) {
            videoView.seekTo(progress * 1000);
        }
    }

    private void setListeners() {
        // Creates the Timer up front; startProgressTimer creates another only after onStop has
        // cleared this one.
        progressTimer = new Timer();
        progressBar.setOnSeekBarChangeListener(this);
        // Set Touch listener for media's root
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the VideoView.
                showControlsTemporarily();

                return false;
            }
        });
        // When the video file ready for playback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // 缓冲界面不显示
                cacheLayout.setVisibility(View.GONE);
                updatePlayButton();
                // Restarts the tick task once the new source is ready; the quality listener's
                // reload relies on this too.
                startProgressTimer(currentScorm);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // 视频播放完整后
                currentSecond = 0;
                // Resets the position first, so moving on to another lesson does not store the end
                // of this video as its resume point.
                playNextScorm();
            }
        });
    }

    /**
     * Finds the lesson after currentScoId in directory order and plays it through
     * playScormWithPrompt. If currentScoId matches nothing, nothing happens.
     */
    public void playNextScorm(){

        // Closes the directory first, so its dismiss listener hides the bars.
        if (directoryPopup != null && directoryPopup.isShowing()) {
            directoryPopup.dismiss();
        }
        // 课目目录，用二维数组表示
        ArrayList<Directory> directoryList = new ArrayList<Directory>();

        List<Scorm> datas = databaseManager.findScorms(course.getId(), userCourseId);

        for (int i = 0; i < datas.size(); i++) {
            Scorm parent = datas.get(i);
            Directory directory = new Directory();
            if (parent.getType() == 1) {
                directory.setmScorm(parent);
                List<Scorm> children = databaseManager.findScormsByGroup(parent
                        .getCourse_sco_id(), userCourseId);
                directory.setmScorms(children);
                directoryList.add(directory);
            }
        }

        // Examples with groups A [a1, a2] and B [b1]: after a1 comes a2; after a2 comes b1, the
        // first child of the next group; after b1 nothing plays and the play icon returns.
        if (directoryList.size() > 0) {
            // 循环匹配下一个播放的课程
            for (int i = 0; i < directoryList.size(); i++) {
                // A group header that is itself the current lesson is followed by the next group's
                // header, not by its own first child. The last header ends playback.
                if (currentScoId.equals(directoryList.get(i).getmScorm().getCourse_sco_id())) {

                    if (i == directoryList.size() - 1) {
                        playButton.setImageResource(R.drawable.btn_play_blue);
                        return;
                    } else {
                        Scorm scorm = directoryList.get(i + 1).getmScorm();
                        playScormWithPrompt(scorm);
                        return;
                    }
                }
                List<Scorm> children = directoryList.get(i).getmScorms();
                for (int j = 0; j < children.size(); j++) {
                    if (currentScoId.equals(children.get(j).getCourse_sco_id())) {
                        if (j != children.size() - 1) {
                            Scorm scorm = children.get(j + 1);
                            playScormWithPrompt(scorm);
                            return;
                        } else {
                            if (j == children.size() - 1 && i == directoryList.size() - 1) {
                                playButton.setImageResource(R.drawable.btn_play_blue);
                                return;
                            } else if (j == children.size() - 1 && i != directoryList.size() - 1) {
                                // get(0) requires the next group to have at least one child.
                                Scorm scorm = directoryList.get(i + 1).getmScorms().get(0);
                                playScormWithPrompt(scorm);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Network type 1 plays directly, type 2 asks first, and any other value plays only a lesson
     * that is already downloaded, otherwise skipping on through playNextScorm.
     */
    private void playScormWithPrompt(final Scorm scorm) {
        if (httpHelper.getNetworkType() == 1) {
            playScorm(scorm);
            // playScorm has already set currentScoId to this lesson.
            currentScoId = scorm.getCourse_sco_id();
        } else if (httpHelper.getNetworkType() == 2) {
            // 移动网络下弹出播放提示对话框
            CustomDialog customDialog1 = new CustomDialog(context);
            customDialog1.setTitle(R.string.Customdialog_title);
            customDialog1.setMessage(R.string.Customdialog_play);
            customDialog1.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 启动
                    playScorm(scorm);
                    currentScoId = scorm.getCourse_sco_id();

                    dialog.dismiss();
                }
            });
            customDialog1.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 不启动
                    dialog.dismiss();
                    // 恢复播放按钮图片
                    playButton.setImageResource(R.drawable.btn_play_blue);
                }
            });
            customDialog1.create().show();
        } else {
            if (databaseManager.isDownloadCompleted(scorm.getCourse_sco_id())) {
                // 播放下一个课件
                lastScoId = currentScoId;
                // Offline, a downloaded lesson plays from its local path.
                playScorm(scorm);
                currentScoId = scorm.getCourse_sco_id();
            } else {
                // 播放下一个课件
                currentScoId = scorm.getCourse_sco_id();
                // Advancing currentScoId before recursing makes playNextScorm look for the lesson
                // after this skipped one, repeating until a downloaded lesson or the end of the
                // list is reached.
                playNextScorm();
            }
        }
    }

    class PopupDismissListener implements PopupWindow.OnDismissListener  {

        @Override
        public void onDismiss() {

            // The hide message is sent with no delay, and the handler runs after the popup is
            // gone, so the bars are hidden.
            popupVisible = false;
            // 隐藏控制栏
            uiHandler.sendEmptyMessage(SEEK_VIDEO_PROGRESS);

        }
    }

    // 上传学习记录
    private class ProgressSyncTask extends AsyncTask {

        /**
         * Returned as the task's result; nothing in the task assigns it.
         */
        String result = null ;

        @Override
        protected Object doInBackground(Object[] params) {

            // The empty string array from onPause is cast back and passed on.
            return syncProgress((String[])params);

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {

            onSyncResult((String)o);

        }

        protected String syncProgress(String... param) {

            // Runs on the AsyncTask worker thread and uploads the stored study records with the
            // inherited session key and user id.
            httpHelper.syncStudy(databaseManager, sessionKey, userId);
            return result;

        }

        protected void onSyncResult(String message) {
            // Hands the result to the base AsyncTask hook and nothing else.
            super.onPostExecute(message);
        }
    }
}
