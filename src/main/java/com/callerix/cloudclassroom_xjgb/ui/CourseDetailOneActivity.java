/*
 * Shows the detail screen for one course and, for video courseware, plays its lessons (SCOs) in an
 * embedded player. loadCourse picks the source: offline it uses the stored course and a manifest
 * already on disk; online it runs downloadCourseList, then downloadManifest, and both paths end in
 * setupCourseUi, which binds the header, the four-page pager and the player listeners. Playback
 * state is shared through currentScoId, previousScoId, lastPosition and savedPosition, and every
 * move between lessons rebuilds the directory from courseDao. A once-a-second timer posts message
 * 987 to the main-thread handler to refresh the progress bar and store study time. Joining or
 * leaving the course and the assessment sync go through POST requests whose callbacks update the
 * local database and the UI.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CourseFragmentAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.DirectoryAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.CourseBean;
import com.callerix.cloudclassroom_xjgb.bean.CourseData;
import com.callerix.cloudclassroom_xjgb.bean.CourseDataBean;
import com.callerix.cloudclassroom_xjgb.bean.Directory;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.bean.User_Course;
import com.callerix.cloudclassroom_xjgb.download.DownloadHandlers;
import com.callerix.cloudclassroom_xjgb.tools.DensityUtil;
import com.callerix.cloudclassroom_xjgb.tools.DownloadPromptHelper;
import com.callerix.cloudclassroom_xjgb.tools.FileUtils;
import com.callerix.cloudclassroom_xjgb.tools.PasswordCipher;
import com.callerix.cloudclassroom_xjgb.tools.TimeUtils;
import com.callerix.cloudclassroom_xjgb.tools.ToastUtils2;
import com.callerix.cloudclassroom_xjgb.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_xjgb.ui.fragment.EvaluateFragment;
import com.callerix.cloudclassroom_xjgb.ui.fragment.IntroFragment;
import com.callerix.cloudclassroom_xjgb.ui.fragment.NotesFragment;
import com.callerix.cloudclassroom_xjgb.view.MyViewPager;
import com.callerix.cloudclassroom_xjgb.view.dialog.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own gesture listener for volume swipes on the video, as the touch listener the video
 * view forwards to, and as the seek-bar listener that turns user drags into seeks.
 */
public class CourseDetailOneActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    @ViewInject(R.id.tv)
    TextView joinButton;
    @ViewInject(R.id.iv_exam)
    ImageView examIcon;
    @ViewInject(R.id.iv_assess)
    ImageView assessIcon;
    @ViewInject(R.id.llView)
    LinearLayout contentLayout;
    @ViewInject(R.id.sc)
    ScrollView scrollView;
    @ViewInject(R.id.id_page_vp)
    public MyViewPager viewPager;
    @ViewInject(R.id.ll_detail)
    LinearLayout detailLayout;
    @ViewInject(R.id.ll_tab)
    LinearLayout tabLayout;
    @ViewInject(R.id.id_intro_tv)
    TextView introTab;
    @ViewInject(R.id.id_directory_tv)
    TextView directoryTab;
    @ViewInject(R.id.id_evaluate_tv)
    TextView evaluateTab;
    @ViewInject(R.id.id_notes_tv)
    TextView notesTab;
    @ViewInject(R.id.id_tab_line_iv)
    ImageView tabLine;
    @ViewInject(R.id.tv_other_course_name)
    TextView courseNameText;
    @ViewInject(R.id.other_rb)
    RatingBar ratingBar;
    @ViewInject(R.id.tv_other_num)
    TextView commentCountText;
    @ViewInject(R.id.person_other_num)
    TextView learnerCountText;
    @ViewInject(R.id.ll_top)
    LinearLayout topLayout;
    @ViewInject(R.id.ll_video)
    FrameLayout videoLayout;
    @ViewInject(R.id.rl_full_title)
    RelativeLayout fullTitleLayout;
    @ViewInject(R.id.mvideo)
    VideoView videoView;
    @ViewInject(R.id.tv_full_title)
    TextView fullTitleText;
    @ViewInject(R.id.rlController)
    RelativeLayout controllerLayout;
    @ViewInject(R.id.iv_play)
    ImageView playButton;
    @ViewInject(R.id.tv_current_time)
    TextView currentTimeText;
    @ViewInject(R.id.iv_zoom)
    ImageView zoomButton;
    /**
     * Enrollment id passed to nearly every courseDao call. The intent default is -1, it is forced
     * to -1 when courseType is -1, it is set to -1 after leaving the course, and joining sets it
     * to the id the server returns.
     */
    public int userCourseId;
    public int assignId;
    private CourseFragmentAdapter pagerAdapter;
    private IntroFragment introFragment;
    private DirectoryFragment directoryFragment;
    private EvaluateFragment evaluateFragment;
    private NotesFragment notesFragment;
    private int contentHeight;
    private int tabHeight;
    private DirectoryAdapter directoryListAdapter;
    private int currentPage;
    private int screenWidth;
    private int tabWidth;
    private Timer progressTimer;
    /**
     * Id of the SCO being played, matched by the navigation methods to find the current place in
     * the directory. It is null until the first playScorm call.
     */
    private String currentScoId;
    /**
     * Set equal to currentScoId by playScorm. resumeVideo resumes in place only while the two ids
     * match.
     */
    private String previousScoId;
    private InputMethodManager inputMethodManager;
    private int currentTab;
    private String assignName;
    @ViewInject(R.id.sb_video_progress)
    SeekBar progressBar;
    @ViewInject(R.id.bg_video)
    ImageView videoBgImage;
    @ViewInject(R.id.bg_play)
    ImageView playBgImage;
    @ViewInject(R.id.tv_time)
    TextView timeText;
    @ViewInject(R.id.tv_full_speech)
    TextView fullSpeechText;
    @ViewInject(R.id.rl_title)
    RelativeLayout titleLayout;
    @ViewInject(R.id.tv_resolution)
    TextView resolutionText;
    @ViewInject(R.id.ll_resolution)
    LinearLayout resolutionLayout;
    @ViewInject(R.id.radioGroup)
    RadioGroup resolutionGroup;
    @ViewInject(R.id.rb01)
    RadioButton lowRadio;
    @ViewInject(R.id.rb02)
    RadioButton standardRadio;
    @ViewInject(R.id.rb03)
    RadioButton highRadio;
    @ViewInject(R.id.ll_video_cache)
    LinearLayout cacheLayout;
    public String courseIdString;
    public Course course;
    public String courseNo;
    public int courseType;
    public int courseId;
    public PopupWindow directoryPopup;
    private int screenHeight;
    private TimerTask progressTask;
    /**
     * Playback position in milliseconds, captured by pauseVideo. onRestart and resumeVideo seek
     * back to it and then set it to -1, so each saved position is restored at most once.
     */
    private int savedPosition;
    /**
     * Resume point in seconds read from the database. playScorm multiplies it by 1000 because
     * VideoView.seekTo takes milliseconds.
     */
    private int startSeconds;
    /**
     * Accumulated study time for the current SCO. It starts from the stored value and each timer
     * tick made while the video is playing adds one and writes the total back.
     */
    private int watchedSeconds;
    private boolean joined;
    private GestureDetector gestureDetector;
    private AudioManager audioManager;
    private int maxVolume;
    private int currentVolume;
    private SharedPreferences.Editor prefsEditor;
    private Scorm currentScorm;
    private String currentVideoUrl;
    private String manifestPath;
    private List<Scorm> scormList;
    @ViewInject(R.id.tv_title)
    TextView titleTv;
    /**
     * Holds the four pager pages in tab order: intro, directory, evaluate, notes. Tab indexes 0 to
     * 3 elsewhere refer to this order.
     */
    private List<Fragment> fragments = new ArrayList();
    /**
     * Content heights that the fragments report through setPageHeight. The adjustHeightFor methods
     * compare them with contentHeight when sizing detailLayout.
     */
    int introHeight = 0;
    int directoryHeight = 0;
    int evaluateHeight = 0;
    int notesHeight = 0;
    /**
     * True while the full-screen directory popup is open. It stops showControls from scheduling
     * the auto-hide, and PopupDismissListener clears it.
     */
    private boolean keepControlsVisible = false;
    /**
     * Created on the main thread with the default constructor, so every case runs there and can
     * touch views. initCourseData also registers it with MyApplication, which lets code outside
     * this activity send it messages such as 999 and 998.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 999:
                    showDownloadPrompt();
                    break;
                // Pauses only when the current URL contains the course base URL, that is, when the
                // video is streamed. A downloaded SCO plays from its stored path and keeps
                // playing.
                case 998:
                    if (videoView.isPlaying() && currentVideoUrl.contains(course.getCourse_url())) {
                        pauseVideo();
                    }
                    break;
                // Tick from startProgressTimer. Durations and positions are turned into whole
                // seconds. For example, a duration of 754000 ms gives 754 s, shown as 12:34, and a
                // position of 61500 ms gives 61 s, shown as 01:01.
                case 987:
                    videoDuration = videoView.getDuration() / 1000;
                    playPosition = videoView.getCurrentPosition() / 1000;
                    lastPosition = playPosition;
                    // The seek bar works in seconds. Its maximum is reset only when the duration
                    // changes, so each tick does not redo the scale.
                    int originalMax = progressBar.getMax();
                    progressBar.setProgress(playPosition);
                    if (originalMax != videoDuration) {
                        progressBar.setMax(videoDuration);
                    }
                    int totalMinutes = videoDuration / 60;
                    int totalSeconds = videoDuration % 60;
                    int playMinutes = playPosition / 60;
                    int playSeconds = playPosition % 60;
                    // Writes the same text to both time labels. Only one of them is visible at a
                    // time: currentTimeText in full screen, timeText otherwise.
                    currentTimeText.setText(String.format("%02d:%02d", playMinutes, playSeconds) + "/" + String.format("%02d:%02d", totalMinutes, totalSeconds));
                    timeText.setText(String.format("%02d:%02d", playMinutes, playSeconds) + "/" + String.format("%02d:%02d", totalMinutes, totalSeconds));
                    updatePlayButton();
                    break;
                // Auto-hide for the player controls. It is skipped while the directory popup is
                // showing, so the controls stay under the open list.
                case 789:
                    if ((directoryPopup == null || !directoryPopup.isShowing()) && controllerLayout != null) {
                        controllerLayout.setVisibility(View.GONE);
                        fullTitleLayout.setVisibility(View.GONE);
                    }
                    break;
                case 500:
                    // Schedules the 789 hide five seconds later. The message is delayed on this
                    // handler, so the views are still changed on the handler's thread.
                    handler.sendEmptyMessageDelayed(789, 5000);
                    break;
            }
        }
    };
    /**
     * Value 1 marks video courseware. Only then is the player area (topLayout) shown and do the
     * height adjustments and progress saving run.
     */
    public int coursewareType = 0;
    /**
     * videoDuration and playPosition are in seconds and are refreshed by each 987 tick.
     * lastPosition is the value saved as study progress when the SCO changes or the activity
     * stops.
     */
    private int videoDuration = 0;
    private int playPosition = 0;
    private int lastPosition = 0;
    /**
     * Screen height left after the top area, title bar, join button and tab bar. It is computed
     * once, on the first layout of bindCourseInfo.
     */
    public int availableHeight = 0;
    public int lastSyncCount = 0;
    private Timer backgroundTimer = new Timer(true);
    private int spareCounter = 0;
    private boolean fullScreen = false;
    private boolean touchDown = false;
    /**
     * Set to 1 by the first onScroll after a down event and reset to 0 on ACTION_UP. While it is
     * 1, vertical drags change the volume.
     */
    private int scrollMode = 0;


    /**
     * The order matters: views must be injected before the init steps touch them, initCourseData
     * needs the ids read from the intent, and loadCourse runs last because its callbacks fill the
     * injected views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail_one);
        ViewUtils.inject(this);

        initScreenMetrics();
        readIntentExtras();
        initCourseData();
        initAudioAndGesture();
        loadCourse();
    }

    private void initScreenMetrics() {
        // Display size captured once. Later it sets the tab indicator width (a quarter of
        // screenWidth) and the size of the full-screen directory popup.
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void readIntentExtras() {
        // Defaults when an extra is missing: course_id 0, user_course_id -1, assign_id 0,
        // courseType 1.
        courseId = getIntent().getIntExtra("course_id", 0);
        userCourseId = getIntent().getIntExtra("user_course_id", -1);
        assignId = getIntent().getIntExtra("assign_id", 0);
        assignName = getIntent().getStringExtra("assign_name");
        courseType = getIntent().getIntExtra("courseType", 1);
    }

    private void initCourseData() {
        courseIdString = courseId + "";
        // Stores the id text as the course name for now. setupCourseUi and bindCourseInfo replace
        // it with the real name once the course is loaded.
        MyApplication.setCourseName(courseIdString);
        // courseType 1 takes the enrollment id from the database, and -1 clears it. Any other
        // type, such as 2, keeps the value from the intent.
        if (courseType == 1) {
            userCourseId = courseDao.getUserCourseId(Integer.parseInt(courseIdString), assignId);
        } else if (courseType == -1) {
            userCourseId = -1;
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The join button, the player area and the content stay hidden until bindCourseInfo shows
        // them, so nothing appears before the course data is bound.
        joinButton.setVisibility(View.INVISIBLE);
        topLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        // Sizes the player to 16:9 of the screen width. For example, a width of 1080 gives 1080 *
        // 9 / 16 = 607 pixels of height, after integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.getScreenWidth(), MyApplication.getScreenWidth() * 9 / 16);
        videoLayout.setLayoutParams(params);
        titleTv.setText("课程信息");
        // courseType 2 always counts as joined, whatever the database says. The button label is
        // then chosen from the result.
        joined = courseDao.isCourseJoined(courseId, userCourseId, assignId);
        if (courseType == 2) {
            joined = true;
        }
        if (joined) {
            joinButton.setText("退选该课程");
        } else {
            joinButton.setText("参加该课程");
        }
        MyApplication.setHandler(handler);
    }

    private void initAudioAndGesture() {
        // The editor is used only by setupResolutionGroup, which saves the chosen quality under
        // "key" as 1, 2 or 3.
        prefsEditor = prefs.edit();
        gestureDetector = new GestureDetector(this, this);
        gestureDetector.setIsLongpressEnabled(true);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The maximum volume is read once. onScroll refreshes currentVolume on every event.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void loadCourse() {
        // The stored copy is read first because the offline branch depends on it. The online
        // branch replaces it with the downloaded copy.
        course = courseDao.getCourse(Integer.parseInt(courseIdString));
        if (!httpHelper.isNetworkAvailable()) {
            loadingDialog.dismiss();
            if (course != null) {
                MyApplication.setCourse(course);
                MyApplication.setUserCourseId(userCourseId);
                coursewareType = course.getCourseware_type();
                courseNo = course.getCourse_no();
                manifestPath = MyApplication.getCourseDir(courseNo) + "/imsmanifest.xml";
                // Offline, the UI is built only when both the stored course and its manifest file
                // exist; otherwise a no-network toast is shown and nothing is bound.
                if (manifestExists(manifestPath)) {
                    manifestLoader.parseManifest(course, manifestPath, userCourseId);
                    setupCourseUi();
                } else {
                    ToastUtils2.show(context, R.string.network_not_available);
                }
            } else {
                ToastUtils2.show(context, R.string.network_not_available);
            }
        } else {
            // Online, the loading dialog is shown here and stays up until a download callback
            // dismisses it.
            loadingDialog.show();
            downloadCourseList();
        }
    }

    /**
     * Binds the course header and shows the hidden parts of the screen. It reads scormList for
     * this enrollment, so it must run before the scormList.size() check in setupCourseUi.
     */
    private void bindCourseInfo() {
        MyApplication.setCourseName(course.getCourse_name());
        scormList = courseDao.getCourseScorms(course.getId(), userCourseId);
        // Picks the default SCO. When there are at least two entries and the first has type 1, the
        // second is used; otherwise the first is used. An empty list leaves currentScorm
        // unchanged.
        if (scormList.size() > 1 && scormList.get(0).getType() == 1) {
            currentScorm = scormList.get(1);
        } else if (scormList.size() > 0) {
            currentScorm = scormList.get(0);
        }
        if (course.getIs_test() != 0) {
            examIcon.setVisibility(View.VISIBLE);
        }
        // The assessment icon appears only for courseType 2 with assess status 1. The exam icon
        // appears whenever is_test is non-zero.
        if (courseType == 2 && course.getAssess_status() == 1) {
            assessIcon.setVisibility(View.VISIBLE);
        } else {
            assessIcon.setVisibility(View.GONE);
        }
        if (coursewareType != 1) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }
        joinButton.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        // The listener stays registered, but the flag limits the work to the first layout pass.
        // For example, heights 400 + 120 + 100 on a 1920 screen with a 100 tab bar give 1920 - 620
        // - 100 = 1200.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean firstLayout = true;

            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    firstLayout = false;
                    availableHeight = topLayout.getHeight() + titleLayout.getHeight() + joinButton.getHeight();
                    availableHeight = MyApplication.getScreenHeight() - availableHeight - tabLayout.getHeight();
                }
            }
        });
        courseNameText.setText(course.getCourse_name());
        // Rounds the score half up to a whole number of stars. For example, 3.5 becomes 4 and 3.49
        // becomes 3.
        BigDecimal b = new BigDecimal(course.getComment_score());
        b = b.setScale(0, BigDecimal.ROUND_HALF_UP);
        ratingBar.setRating(b.intValue());
        commentCountText.setText("(" + course.getComment_count() + ")");
        learnerCountText.setText(course.getElective_count() + "人在学");
        // Waits 300 ms so that the layouts have been measured. It then fixes detailLayout to the
        // measured content height and records tabHeight for the later height adjustments.
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentLayout.getHeight();
                tabHeight = tabLayout.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight);
                detailLayout.setLayoutParams(params);
            }
        }, 300);
        scrollView.setOnTouchListener(new ScrollTouchListener());
    }

    // Hides the tab bar once the evaluate page is scrolled to its bottom
    private class ScrollTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The scroll view is at its bottom when scrollY plus the view height equals
                    // the height of its child. Returning false lets the scroll view still handle
                    // the move.
                    if (v.getScrollY() + v.getHeight() == scrollView.getChildAt(0).getMeasuredHeight()) {
                        if (currentTab == 2 && coursewareType == 1) {
                            hideTabBar();
                        }
                    }
                    break;
            }
            return false;
        }
    }

    protected void onStart() {
        super.onStart();
        // Keeps the play/pause icon in step with the player whenever the activity becomes visible.
        updatePlayButton();
    }

    protected void onRestart() {
        super.onRestart();
        // After returning to the activity, jumps back to the position pauseVideo saved, but only
        // when the player is already running.
        if (videoView.isPlaying()) {
            if (savedPosition != -1) {
                videoView.seekTo(savedPosition);
                savedPosition = -1;
            }
        }
        updatePlayButton();
    }

    protected void onPause() {
        super.onPause();
        // Pausing also stores savedPosition, which onRestart and resumeVideo use.
        pauseVideo();
    }

    /**
     * POSTs course_id and saves the reply to a file, then parses that file. Status 1 with a
     * non-empty course list continues to downloadManifest. Every other outcome, including a failed
     * request, dismisses the dialog and shows the no-network toast.
     */
    private void downloadCourseList() {
        final String path = MyApplication.getJsonDir() + "/oneCourse.json";
        RequestParams p = new RequestParams();
        p.addBodyParameter("course_id", courseIdString);
        httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/course.do", path, p, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                String json = FileUtils.readFile(path);
                if (!TextUtils.isEmpty(json)) {
                    CourseBean resource = new Gson().fromJson(json, CourseBean.class);
                    if (resource.getStatus() == 1) {
                        List<Course> courseList = resource.getCourse();
                        if (courseList.size() > 0) {
                            // Rows with the same ids are deleted before saveAll, so a course
                            // downloaded again replaces its old rows instead of being stored
                            // twice.
                            for (int i = 0; i < courseList.size(); i++) {
                                courseDao.deleteCourse(courseList.get(i).getId());
                            }
                            try {
                                dbManager.configAllowTransaction(true);
                                dbManager.saveAll(courseList);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // Only the first course in the reply is used for this screen.
                            course = courseList.get(0);
                            courseNo = course.getCourse_no();
                            coursewareType = course.getCourseware_type();
                            downloadManifest();
                        } else {
                            loadingDialog.dismiss();
                            ToastUtils2.show(context, R.string.network_not_available);
                        }
                    } else {
                        loadingDialog.dismiss();
                        ToastUtils2.show(context, R.string.network_not_available);
                    }
                } else {
                    loadingDialog.dismiss();
                    ToastUtils2.show(context, R.string.network_not_available);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                ToastUtils2.show(context, R.string.network_not_available);
            }
        });
    }

    /**
     * Fetches the course manifest from course_url + courseNo + "/imsmanifest.xml" into the course
     * directory. If the download fails but an older copy exists on disk, that copy is parsed
     * instead, so the screen still opens.
     */
    public void downloadManifest() {
        String url = course.getCourse_url() + courseNo + "/imsmanifest.xml";
        Log.e("LearningApp", url);
        manifestPath = MyApplication.getCourseDir(courseNo) + "/imsmanifest.xml";
        httpHelper.getHttpUtils().download(url, manifestPath, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                manifestLoader.parseManifest(course, manifestPath, userCourseId);
                setupCourseUi();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (manifestExists(manifestPath)) {
                    manifestLoader.parseManifest(course, manifestPath, userCourseId);
                    setupCourseUi();
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils2.show(context, R.string.network_not_available);
                }
            }
        });
    }

    /**
     * Returns false when the file is missing and also when File throws, so callers can use it as a
     * plain test before parsing.
     */
    public boolean manifestExists(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Publishes the course to MyApplication, binds the header, and only when the course has at
     * least one SCO sets up the player, the resolution radios and the pager. A course with no SCOs
     * therefore gets a header but no tabs.
     */
    public void setupCourseUi() {
        MyApplication.setCourse(course);
        MyApplication.setUserCourseId(userCourseId);
        MyApplication.setCourseName(course.getCourse_name());
        bindCourseInfo();
        onCourseReady();
        if (scormList.size() > 0) {
            // The quality preference defaults to 2 (standard). The radio is checked before
            // setupResolutionGroup adds its listener, so this initial check does not reload the
            // video.
            int flag = prefs.getInt("key", 2);
            if (course.getDefinition() == 1) {
                if (flag == 1) {
                    resolutionText.setText(lowRadio.getText().toString());
                    lowRadio.setChecked(true);
                } else if (flag == 2) {
                    resolutionText.setText(standardRadio.getText().toString());
                    standardRadio.setChecked(true);
                } else if (flag == 3) {
                    resolutionText.setText(highRadio.getText().toString());
                    highRadio.setChecked(true);
                }
            }
            setupVideoListeners();
            setupResolutionGroup();
            setupPager();
            setupTabLine();
        }
    }

    public void showTabBar() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    public void hideTabBar() {
        // With the tab bar gone, detailLayout goes back to the bare content height and no
        // tabHeight is added.
        tabLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight);
        detailLayout.setLayoutParams(params);
    }

    /**
     * The fragments and adapter are created only once. On later calls the existing adapter is set
     * again. The directory page (index 1) is selected and highlighted first, matching the initial
     * tab indicator position set in setupTabLine.
     */
    private void setupPager() {
        if (pagerAdapter == null) {
            introFragment = new IntroFragment();
            directoryFragment = new DirectoryFragment();
            evaluateFragment = new EvaluateFragment();
            notesFragment = new NotesFragment();

            fragments.removeAll(fragments);
            fragments.add(introFragment);
            fragments.add(directoryFragment);
            fragments.add(evaluateFragment);
            fragments.add(notesFragment);
            pagerAdapter = new CourseFragmentAdapter(getSupportFragmentManager(), fragments);
        }

        if (!isFinishing()) {
            viewPager.setAdapter(pagerAdapter);
            resetTabColors();
            directoryTab.setTextColor(getResources().getColor(R.color.blue1));
            viewPager.setCurrentItem(1);
            currentTab = 1;
        } else {
            finish();
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Each tab is a quarter of tabWidth wide, and the indicator moves by the scroll
                // fraction arg1. For example, with a width of 1080, currentPage 1, arg0 1 and arg1
                // 0.5 give 0.5 * 270 + 270 = 405. currentPage 1, arg0 0 and arg1 0.25 give -0.75 *
                // 270 + 270 = 67. Pairs that are not listed leave the margin unchanged.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                if (currentPage == 0 && arg0 == 0) {
                    lp.leftMargin = (int) (arg1 * ((double) tabWidth * 1.0 / 4.0) + currentPage * (tabWidth / 4));
                } else if (currentPage == 1 && arg0 == 0) {
                    lp.leftMargin = (int) (-(1 - arg1) * ((double) tabWidth * 1.0 / 4.0) + currentPage * (tabWidth / 4));
                } else if (currentPage == 1 && arg0 == 1) {
                    lp.leftMargin = (int) (arg1 * (tabWidth * 1.0 / 4.0) + currentPage * (tabWidth / 4));
                } else if (currentPage == 2 && arg0 == 1) {
                    lp.leftMargin = (int) (-(1 - arg1) * (tabWidth * 1.0 / 4.0) + currentPage * (tabWidth / 4));
                } else if (currentPage == 2 && arg0 == 2) {
                    lp.leftMargin = (int) (arg1 * (tabWidth * 1.0 / 4.0) + currentPage * (tabWidth / 4));
                } else if (currentPage == 3 && arg0 == 2) {
                    lp.leftMargin = (int) (-(1 - arg1) * (tabWidth * 1.0 / 4.0) + currentPage * (tabWidth / 4));
                }
                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int arg0) {
                // Selecting the notes page while the player area is hidden shows it again. The
                // background images are shown only when the video is not playing. Any other
                // selection hides the soft keyboard.
                if (arg0 == 3 && topLayout.getVisibility() == View.GONE && coursewareType == 1) {
                    topLayout.setVisibility(View.VISIBLE);
                    if (videoView.isPlaying()) {
                        playBgImage.setVisibility(View.GONE);
                        videoBgImage.setVisibility(View.GONE);
                    } else {
                        playBgImage.setVisibility(View.VISIBLE);
                        videoBgImage.setVisibility(View.VISIBLE);
                    }
                    if (currentTab != 2) {
                        tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The scroll is posted so that it runs after the visibility change has
                        // been laid out. currentTab is checked again because the user may have
                        // moved to another page by then.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (currentTab == 2) {
                                    scrollView.fullScroll(View.FOCUS_UP);
                                }
                            }
                        });
                    }
                } else {
                    inputMethodManager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                }

                // Pages 0, 1 and 3 force the tab bar visible. Page 2 leaves it as it is, because
                // ScrollTouchListener may have hidden it.
                resetTabColors();
                switch (arg0) {
                    case 0:
                        introTab.setTextColor(getResources().getColor(R.color.blue1));
                        currentTab = 0;
                        tabLayout.setVisibility(View.VISIBLE);
                        adjustHeightForIntro();
                        break;
                    case 1:
                        directoryTab.setTextColor(getResources().getColor(R.color.blue1));
                        currentTab = 1;
                        tabLayout.setVisibility(View.VISIBLE);
                        adjustHeightForDirectory();
                        break;
                    case 2:
                        evaluateTab.setTextColor(getResources().getColor(R.color.blue1));
                        currentTab = 2;
                        adjustHeightForEvaluate();
                        break;
                    case 3:
                        notesTab.setTextColor(getResources().getColor(R.color.blue1));
                        tabLayout.setVisibility(View.VISIBLE);
                        currentTab = 3;
                        adjustHeightForNotes();
                        break;
                }
                // Recorded last, so that the next onPageScrolled calls measure their offsets from
                // the newly selected page.
                currentPage = arg0;
            }
        });
    }

    private void resetTabColors() {
        introTab.setTextColor(Color.DKGRAY);
        directoryTab.setTextColor(Color.DKGRAY);
        evaluateTab.setTextColor(Color.DKGRAY);
        notesTab.setTextColor(Color.DKGRAY);
    }

    private void setupTabLine() {
        // Sets the indicator to one quarter of the screen width and starts it one quarter in,
        // under the directory tab that setupPager selects.
        tabWidth = screenWidth;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        lp.width = tabWidth / 4;
        lp.leftMargin = tabWidth / 4;
        tabLine.setLayoutParams(lp);
    }

    @OnClick({R.id.tv, R.id.id_intro_tv, R.id.id_directory_tv, R.id.id_evaluate_tv, R.id.id_notes_tv, R.id.iv_back, R.id.iv_exam, R.id.tv_full_speech, R.id.iv_full_back, R.id.iv_allcourse,
            R.id.iv_play, R.id.iv_zoom, R.id.ll_resolution, R.id.tv_resolution, R.id.tv_full_before_speech, R.id.bg_play, R.id.iv_assess})
    public void onClick(View v) {
        switch (v.getId()) {
            // Reads the joined state from the database again instead of using the field. Joining
            // starts at once, while leaving first asks for confirmation in showUnelectDialog.
            case R.id.tv:
                boolean joined = courseDao.isCourseJoined(Integer.parseInt(courseIdString), userCourseId, assignId);
                if (courseType == 2) {
                    joined = true;
                }
                if (joined) {
                    showUnelectDialog();
                } else {
                    loadingDialog.show();
                    toggleElective(false);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.id_intro_tv:
                currentTab = 0;
                viewPager.setCurrentItem(0);
                adjustHeightForIntro();
                break;
            case R.id.id_directory_tv:
                currentTab = 1;
                viewPager.setCurrentItem(1);
                joined = this.joined;
                adjustHeightForDirectory();
                break;
            case R.id.id_evaluate_tv:
                currentTab = 2;
                viewPager.setCurrentItem(2);
                adjustHeightForEvaluate();
                break;
            case R.id.id_notes_tv:
                currentTab = 3;
                viewPager.setCurrentItem(3);
                adjustHeightForNotes();
                break;
            case R.id.iv_exam:
                // The exam opens only when the stored progress is exactly 1.0 and the network is
                // up. Otherwise the toast tells the user either that there is no network or that
                // the course must be finished first.
                if (courseDao.getCourseProgress(userCourseId) == 1.0 && httpHelper.isNetworkAvailable()) {
                    Intent i = new Intent(CourseDetailOneActivity.this, LocalWebActivity.class);
                    i.putExtra("name", "课程考试");
                    i.putExtra("course_id", courseIdString);
                    i.putExtra("user_course_id", userCourseId);
                    startActivity(i);
                } else if (!httpHelper.isNetworkAvailable()) {
                    ToastUtils2.show(context, R.string.network_not_available, 0);
                } else {
                    ToastUtils2.show(context, "如需考试，请学完本课程！", 0);
                }
                break;
            case R.id.iv_full_back:
                exitFullScreen();
                break;
            case R.id.iv_allcourse:
                View contentView = LayoutInflater.from(CourseDetailOneActivity.this).inflate(R.layout.popwindow, null);
                // Sized from the metrics captured in onCreate: two fifths of screenHeight wide
                // (1920 gives 768) and screenWidth minus the controller and title bars high.
                directoryPopup = new PopupWindow(contentView, (screenHeight / 5 * 2), screenWidth - controllerLayout.getHeight() - fullTitleLayout.getHeight(), false);
                ExpandableListView courseListView = (ExpandableListView) contentView.findViewById(R.id.pop_list);
                directoryPopup.setFocusable(true);
                directoryPopup.setBackgroundDrawable(new BitmapDrawable());
                directoryPopup.setAnimationStyle(R.style.PopuAnimation);
                directoryPopup.setOnDismissListener(new PopupDismissListener());
                directoryPopup.showAsDropDown(fullSpeechText);
                // Any touch on the popup's content closes it. The touch is not consumed, so the
                // touched list item still gets the event.
                directoryPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        directoryPopup.setFocusable(false);
                        directoryPopup.dismiss();
                        return false;
                    }
                });
                // Builds the directory: each type-1 SCO becomes a group holding the children
                // courseDao returns for it, and SCOs of other types are skipped here.
                // playNextScorm, playPreviousScorm, setPlaylistHighlight and the bg_play case
                // build the same structure.
                ArrayList<Directory> directories = new ArrayList();
                List<Scorm> scorms = courseDao.getDirectoryScorms(course.getId(), userCourseId);
                for (int i = 0; i < scorms.size(); i++) {
                    Scorm scorm = scorms.get(i);
                    Directory directory = new Directory();
                    if (scorm.getType() == 1) {
                        directory.setmScorm(scorm);
                        directory.setmScorms(courseDao.getChildScorms(scorm.getCourse_sco_id(), userCourseId));
                        directories.add(directory);
                    }
                }
                directoryListAdapter = new DirectoryAdapter(CourseDetailOneActivity.this, context, maApplication, directories, currentScoId);
                courseListView.setAdapter(directoryListAdapter);
                int count = courseListView.getCount();
                // Expands every group, then selects the group or child whose id matches
                // currentScoId, so the list opens at the SCO that is playing.
                for (int m = 0; m < count; m++) {
                    courseListView.expandGroup(m);
                }
                for (int i = 0; i < directories.size(); i++) {
                    if (directories.get(i).getmScorm().getCourse_sco_id().equals(currentScoId)) {
                        courseListView.setSelectedGroup(i);
                    }
                    List<Scorm> children = directories.get(i).getmScorms();
                    for (int k = 0; k < children.size(); k++) {
                        if (children.get(k).getCourse_sco_id().equals(currentScoId)) {
                            courseListView.setSelectedChild(i, k, true);
                        }
                    }
                }
                // Consuming group clicks keeps the groups expanded; tapping a header does nothing.
                courseListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView listview, View view, int paramInt, long arg3) {
                        return true;
                    }
                });
                // While the popup is open the controls stay visible. PopupDismissListener turns
                // the auto-hide back on.
                if (directoryPopup != null && directoryPopup.isShowing()) {
                    keepControlsVisible = true;
                    showControls();
                }
                break;
            case R.id.iv_zoom:
                // Leaving full screen through the zoom button does the same as exitFullScreen:
                // portrait orientation, a 16:9 player, and the inline time label.
                if (fullScreen) {
                    titleLayout.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.VISIBLE);
                    int width = MyApplication.getScreenHeight();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 9 / 16);
                    fullTitleLayout.setVisibility(View.GONE);
                    resolutionLayout.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    videoLayout.setLayoutParams(params);
                    zoomButton.setImageResource(R.drawable.btn_fullsrc_blue);
                    fullScreen = false;
                    currentTimeText.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    resolutionText.setVisibility(View.GONE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                    joinButton.setVisibility(View.GONE);
                    // Entering full screen switches to landscape and gives the player a full
                    // screen height by screen width. The resolution label is offered only for a
                    // streamed SCO in a course whose definition is non-zero.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.getScreenHeight(), MyApplication.getScreenWidth());
                    videoLayout.setLayoutParams(params);
                    zoomButton.setImageResource(R.drawable.btn_closesrc_blue);
                    fullTitleLayout.setVisibility(View.VISIBLE);
                    controllerLayout.setVisibility(View.VISIBLE);
                    currentTimeText.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    if (!courseDao.isScoDownloaded(currentScorm.getCourse_sco_id()) && course.getDefinition() != 0) {
                        resolutionText.setVisibility(View.VISIBLE);
                    } else {
                        resolutionText.setVisibility(View.GONE);
                    }
                    fullScreen = true;
                }
                break;
            case R.id.iv_play:
                // Network type 1 resumes directly, type 2 asks for confirmation first, and any
                // other type goes straight to resumeVideo, which checks for a downloaded copy
                // itself.
                if (videoView.isPlaying()) {
                    pauseVideo();
                } else {
                    if (httpHelper.getNetworkType() == 1) {
                        resumeVideo();
                    } else if (httpHelper.getNetworkType() == 2) {
                        CustomDialog mCustomDialog = new CustomDialog(activity);
                        mCustomDialog.setTitle(R.string.Customdialog_title);
                        mCustomDialog.setMessage(R.string.Customdialog_play);
                        mCustomDialog.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resumeVideo();
                                dialog.dismiss();
                            }
                        });
                        mCustomDialog.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                playButton.setImageResource(R.drawable.btn_play_blue);
                            }
                        });
                        mCustomDialog.create().show();
                    } else {
                        resumeVideo();
                    }
                }
                break;
            case R.id.bg_play:
                // Starts from the first child of the first group, or from the group itself when it
                // has no children. Passing type 0 means an SCO that cannot be played is reported
                // with a toast instead of being skipped.
                boolean joined2 = courseDao.isCourseJoined(Integer.parseInt(courseIdString), userCourseId, assignId);
                if (courseType == 2) {
                    joined2 = true;
                }
                if (joined2) {
                    ArrayList<Directory> directories2 = new ArrayList();
                    List<Scorm> scorms2 = courseDao.getDirectoryScorms(course.getId(), userCourseId);
                    for (int i = 0; i < scorms2.size(); i++) {
                        Scorm scorm = scorms2.get(i);
                        Directory directory = new Directory();
                        if (scorm.getType() == 1) {
                            directory.setmScorm(scorm);
                            directory.setmScorms(courseDao.getChildScorms(scorm.getCourse_sco_id(), userCourseId));
                            directories2.add(directory);
                        }
                    }
                    if (directories2.size() > 0) {
                        List<Scorm> qualified = directories2.get(0).getmScorms();
                        if (qualified.size() > 0) {
                            playScormWithChoice(qualified.get(0), 0);
                        } else {
                            playScormWithChoice(directories2.get(0).getmScorm(), 0);
                        }
                    }
                } else {
                    ToastUtils2.show(context, R.string.tv_jion_course, 0);
                }
                break;
            case R.id.iv_assess:
                // Fetches the server time, sends the study-sync data stamped with it, and stores
                // the returned progress before opening the assessment. Every outcome, success or
                // failure at either step, ends in showAssessment, which also dismisses the loading
                // dialog.
                if (videoView.isPlaying()) {
                    pauseVideo();
                }
                loadingDialog.show();
                httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/datetime.do", new RequestCallBack<String>() {

                    public void onSuccess(ResponseInfo<String> arg0) {
                        String timeStamp = arg0.result;
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("data", httpHelper.buildSyncData(courseDao, timeStamp, token, userId));
                        httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://learning.example/tm/device/study_sync.do", params, new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                String syncJson = arg0.result;
                                try {
                                    // If decryption fails, the raw reply goes to Gson. A parse
                                    // failure leaves courseDataBean null, and the progress update
                                    // is skipped.
                                    syncJson = PasswordCipher.decrypt(syncJson);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CourseDataBean courseDataBean = null;
                                try {
                                    courseDataBean = new Gson().fromJson(syncJson, CourseDataBean.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (courseDataBean != null && courseDataBean.getStatus() == 1) {
                                    List<CourseData> courseDataList = courseDataBean.getCourse();
                                    if (courseDataList != null) {
                                        for (int i = 0; i < courseDataList.size(); i++) {
                                            // Updates each course's progress and refreshes its
                                            // enrollment row, so the progress check in
                                            // showAssessment sees the server's values.
                                            courseDao.updateCourseProgress(courseDataList.get(i).getCourse_id(), courseDataList.get(i).getProgress(), courseDataList.get(i).getUser_course_id());
                                            courseDao.refreshUserCourse(courseDataList.get(i).getCourse_id(), courseDataList.get(i).getUser_course_id());
                                        }
                                    }
                                }
                                showAssessment();
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                showAssessment();
                            }

                        });
                    }

                    public void onFailure(HttpException arg0, String arg1) {
                        showAssessment();
                    }

                });
                break;
            case R.id.ll_resolution:
                resolutionLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_resolution:
                resolutionLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_full_speech:
                playNextScorm();
                break;
            case R.id.tv_full_before_speech:
                playPreviousScorm();
                break;
        }
    }

    private void showUnelectDialog() {
        // The dialog cannot be cancelled by tapping outside or pressing back. Only the confirm
        // button leaves the course, through toggleElective(true).
        new AlertDialog.Builder(context).setMessage("是否退选该课程").setCancelable(false).setPositiveButton(context.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                loadingDialog.show();
                toggleElective(true);
            }
        }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Runs at a fixed rate of one tick per second with no initial delay, on the timer's own
     * thread. The UI refresh goes through handler message 987, and the study time is written from
     * the timer thread. The previous timer is cancelled first, so only one timer counts at a time.
     */
    private void startProgressTimer(final Scorm scorm) {
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (videoView != null && videoView.isPlaying()) {
                    handler.sendEmptyMessage(987);
                    watchedSeconds++;
                    courseDao.updateStudyTime(watchedSeconds, currentScoId, userCourseId);
                }
            }
        };
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
    }

    /**
     * Does nothing when the same SCO is already playing. Otherwise, before switching, it saves the
     * outgoing SCO's position and status. previousScoId is set equal to the new id, so a later
     * resumeVideo continues in place.
     */
    public void playScorm(Scorm scorm) {
        this.currentScorm = scorm;
        if (TextUtils.isEmpty(currentScoId) || !scorm.getCourse_sco_id().equals(currentScoId) || !videoView.isPlaying()) {
            cacheLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentScoId) && !scorm.getCourse_sco_id().equals(currentScoId)) {
                courseDao.saveStudyProgress(lastPosition, TimeUtils.getCurrentTime(), currentScoId, userCourseId);
                courseDao.updateScoStatus(currentScoId, userCourseId);
            }
            currentScoId = scorm.getCourse_sco_id();
            previousScoId = currentScoId;
            setPlaylistHighlight(currentScoId);
            startSeconds = courseDao.getLastPosition(currentScoId, userCourseId);
            courseDao.saveScoRecord(scorm, userCourseId);
            watchedSeconds = courseDao.getStudyTime(userCourseId, scorm.getCourse_sco_id());
            playBgImage.setVisibility(View.GONE);
            videoBgImage.setVisibility(View.GONE);
            // The file folder is the part of sco_url before the first slash. For example, sco_url
            // "lesson1/index.html" with quality 3 gives course_url + course_no +
            // "/lesson1/1_H.mp4". A downloaded copy replaces this URL with its local path.
            String url = course.getCourse_url() + course.getCourse_no() + "/" + scorm.getSco_url().split("/")[0];
            int flag = prefs.getInt("key", 2);
            if (course.getDefinition() == 1) {
                if (flag == 1) {
                    url += "/1_L.mp4";
                } else if (flag == 2) {
                    url += "/1.mp4";
                } else if (flag == 3) {
                    url += "/1_H.mp4";
                }
            } else {
                url += "/1.mp4";
            }
            boolean cacheExists = courseDao.isScoDownloaded(scorm.getCourse_sco_id());
            if (cacheExists) {
                Download_Course downloadCourse = courseDao.getDownloadCourse(scorm.getCourse_sco_id());
                if (downloadCourse != null) {
                    url = downloadCourse.getPath();
                }
            }
            currentVideoUrl = url;
            fullTitleText.setText(scorm.getSco_name());
            videoView.requestFocus();
            videoView.setVideoURI(Uri.parse(url));
            // The seek follows start and takes milliseconds, so a stored start of 75 s seeks to
            // 75000.
            videoView.start();
            videoView.seekTo(startSeconds * 1000);
            if (!cacheExists && course.getDefinition() != 0 && fullScreen) {
                resolutionText.setVisibility(View.VISIBLE);
            } else {
                resolutionText.setVisibility(View.GONE);
            }
            // Message 500 schedules the control auto-hide five seconds after playback starts.
            handler.sendEmptyMessage(500);
            playButton.setImageResource(R.drawable.btn_pause_blue);
            startProgressTimer(scorm);
        }
    }

    /**
     * Touches on the video show the controls and feed the gesture detector, and returning true
     * consumes them. The buffering layout hides once the player is prepared. At completion
     * lastPosition is reset to 0 before moving on, so the finished SCO is not saved at its end
     * position.
     */
    private void setupVideoListeners() {
        progressTimer = new Timer();
        progressBar.setOnSeekBarChangeListener(this);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showControls();
                CourseDetailOneActivity.this.onTouch(v, event);
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                cacheLayout.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                lastPosition = 0;
                playNextScorm();
            }
        });
    }

    /**
     * Any pending hide is removed before a new one is scheduled, so the five seconds always count
     * from the latest touch.
     */
    private void showControls() {
        controllerLayout.setVisibility(View.VISIBLE);
        if (fullScreen) {
            fullTitleLayout.setVisibility(View.VISIBLE);
        }
        if (handler.hasMessages(789)) {
            handler.removeMessages(789);
        }
        if (!keepControlsVisible) {
            handler.sendEmptyMessageDelayed(789, 5000);
        }
    }

    public void updatePlayButton() {
        if (videoView.isPlaying()) {
            if (!playButton.getDrawable().equals(getResources().getDrawable(R.drawable.btn_pause_blue))) {
                playButton.setImageResource(R.drawable.btn_pause_blue);
            }
        } else {
            if (!playButton.getDrawable().equals(getResources().getDrawable(R.drawable.btn_play_blue))) {
                playButton.setImageResource(R.drawable.btn_play_blue);
            }
        }
    }

    /**
     * On destroy, the timer task is cancelled and the video paused. If the network is up and
     * unsynced study records exist, CacheSyncTask uploads them in the background.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (progressTimer != null) {
            if (progressTask != null) {
                progressTask.cancel();
            }
        }
        pauseVideo();
        if (httpHelper.isNetworkAvailable()) {
            if (courseDao.getUnsyncedRecords().size() > 0) {
                new CacheSyncTask().execute(new String[0]);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves progress only for video courseware after at least one 987 tick has set a non-zero
        // duration.
        if (course != null && course.getCourseware_type() == 1 && videoDuration != 0) {
            courseDao.saveStudyProgress(lastPosition, TimeUtils.getCurrentTime(), currentScoId, userCourseId);
            courseDao.updateScoStatus(currentScoId, userCourseId);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The seek bar is in seconds, so a user drag to 90 seeks to 90000 ms. Changes made by the
        // 987 tick have fromUser false and are ignored.
        if (fromUser) {
            videoView.seekTo(progress * 1000);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Joining (quit false) posts user_id and course_id to the elective endpoint, plus assign_id
     * when courseType is -1. Leaving posts user_id and the enrollment id to the unelective
     * endpoint; that id comes from the database, except for courseType 2, which uses the current
     * one. Only a reply with status 1 changes any state.
     */
    public void toggleElective(final boolean quit) {
        RequestParams params = new RequestParams();
        String baseUrl = "";
        if (!quit) {
            params.addBodyParameter("user_id", userId);
            params.addBodyParameter("course_id", courseIdString);
            if (courseType == -1) {
                params.addBodyParameter("assign_id", assignId + "");
            }
            baseUrl = "https://learning.example/tm/device/course!elective.do";
        } else {
            int productCourseId = 0;
            if (courseType != 2) {
                productCourseId = courseDao.getUserCourseId(Integer.parseInt(courseIdString), assignId);
            } else {
                productCourseId = userCourseId;
            }
            params.addBodyParameter("user_id", userId);
            params.addBodyParameter("user_course_id", productCourseId + "");
            baseUrl = "https://learning.example/tm/device/course!unelective.do";
        }
        httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST, baseUrl, params, new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> arg0) {
                loadingDialog.dismiss();
                String json = arg0.result;
                JSONObject jsonObject = null;
                try {
                    // An unparseable reply ends the callback after the dialog is already
                    // dismissed, and no toast is shown.
                    jsonObject = new JSONObject(json);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return;
                }
                int status = jsonObject.optInt("status");
                String message = jsonObject.optString("message");
                int electCount = jsonObject.optInt("elective_count");
                int mUserCourseId = jsonObject.optInt("user_course_id");
                if (status == 1) {
                    if (quit) {
                        // On leaving, the running downloads for every SCO of the course are
                        // cancelled, the course data and enrollment rows are deleted, and the
                        // enrollment id drops to -1. Video courseware is also paused.
                        List<Scorm> scorms = courseDao.getCourseScorms(course.getId(), userCourseId);
                        for (int i = 0; i < scorms.size(); i++) {
                            HttpHandler<File> handler = DownloadHandlers.handlers.get(scorms.get(i).getCourse_sco_id());
                            if (handler != null) {
                                handler.cancel();
                            }
                        }
                        downloadManager.refresh();
                        courseDao.deleteCourseData(Integer.parseInt(courseIdString), course.getCourse_no(), userCourseId);
                        courseDao.deleteUserCourse(courseIdString, userCourseId);
                        userCourseId = -1;
                        MyApplication.setUserCourseId(userCourseId);
                        if (coursewareType == 1) {
                            if (topLayout.getVisibility() == View.VISIBLE) {
                                playBgImage.setVisibility(View.VISIBLE);
                                videoBgImage.setVisibility(View.VISIBLE);
                            } else {
                                playBgImage.setVisibility(View.GONE);
                                videoBgImage.setVisibility(View.GONE);
                            }
                            pauseVideo();
                        }
                        joinButton.setText("参加该课程");
                        joined = false;
                    } else {
                        // On joining, a User_Course row is stored with the new id. An assignId of
                        // -1 or 0 gives type 1; any other value gives type 0 with the assignment
                        // name.
                        userCourseId = mUserCourseId;
                        User_Course userCourse = new User_Course();
                        userCourse.setCourse_id(Integer.parseInt(courseIdString));
                        userCourse.setUser_course_id(mUserCourseId);
                        userCourse.setAssign_id(assignId);
                        if (assignId == -1 || assignId == 0) {
                            userCourse.setType(1);
                        } else {
                            userCourse.setType(0);
                            userCourse.setAssign_name(assignName);
                        }
                        userCourse.setElective_time(TimeUtils.getCurrentTime());
                        try {
                            courseDao.getDbUtils().save(userCourse);
                            courseDao.updateUserCourseId(courseIdString, mUserCourseId);
                            courseDao.refreshUserCourse(courseIdString, assignId);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        joinButton.setText("退选该课程");
                    }
                    // Both directions then show the server message, update the learner count,
                    // return to the directory page and rebuild it. If rebuilding the directory
                    // throws, the activity finishes.
                    ToastUtils2.show(context, message, 0);
                    courseDao.updateElectiveCount(Integer.parseInt(courseIdString), electCount);
                    learnerCountText.setText(electCount + "人在学");
                    viewPager.setCurrentItem(1);
                    joined = !quit;
                    MyApplication.setUserCourseId(userCourseId);
                    try {
                        pagerAdapter.refreshDirectory(directoryFragment, quit, -1, -1);
                    } catch (Exception e) {
                        finish();
                    }

                } else {
                    ToastUtils2.show(context, message, 0);
                }
            }

            public void onFailure(HttpException arg0, String arg1) {
                loadingDialog.dismiss();
                ToastUtils2.show(context, "请检查网络连接！", 0);
            }
        });
    }

    /**
     * When the current SCO has a local copy on video courseware, pauses it and shows the play
     * backgrounds only if the player area is visible.
     */
    public void refreshCacheControls() {
        boolean cacheExists = courseDao.isScoDownloaded(currentScoId);
        if (coursewareType == 1 && cacheExists) {
            if (topLayout.getVisibility() == View.VISIBLE) {
                playBgImage.setVisibility(View.VISIBLE);
                videoBgImage.setVisibility(View.VISIBLE);
            } else {
                playBgImage.setVisibility(View.GONE);
                videoBgImage.setVisibility(View.GONE);
            }
            pauseVideo();
        }
    }

    /**
     * Advances through the directory. A group entry moves to the next group entry; a child moves
     * to the next child or, after the last child, to the first child of the next group; the last
     * item stops with the play icon. For example, with groups A(a1, a2) and B(b1), a2 goes to b1
     * and b1 stops. The type 1 passed on lets playScormWithChoice skip SCOs that cannot be played.
     */
    public void playNextScorm() {
        if (directoryPopup != null && directoryPopup.isShowing()) {
            directoryPopup.dismiss();
        }
        ArrayList<Directory> directories = new ArrayList();
        List<Scorm> scorms = courseDao.getDirectoryScorms(course.getId(), userCourseId);
        for (int i = 0; i < scorms.size(); i++) {
            Scorm scorm = scorms.get(i);
            Directory directory = new Directory();
            if (scorm.getType() == 1) {
                directory.setmScorm(scorm);
                directory.setmScorms(courseDao.getChildScorms(scorm.getCourse_sco_id(), userCourseId));
                directories.add(directory);
            }
        }
        if (directories.size() > 0) {
            for (int j = 0; j < directories.size(); j++) {
                if (currentScoId.equals(directories.get(j).getmScorm().getCourse_sco_id())) {
                    if (j == directories.size() - 1) {
                        playButton.setImageResource(R.drawable.btn_play_blue);
                        return;
                    } else {
                        pagerAdapter.refreshDirectory(directoryFragment, true, j + 1, -1);
                        playScormWithChoice(directories.get(j + 1).getmScorm(), 1);
                        return;
                    }
                }
                List<Scorm> children = directories.get(j).getmScorms();
                for (int k = 0; k < children.size(); k++) {
                    if (currentScoId.equals(children.get(k).getCourse_sco_id())) {
                        if (k != children.size() - 1) {
                            pagerAdapter.refreshDirectory(directoryFragment, true, j, k + 1);
                            playScormWithChoice(children.get(k + 1), 1);
                            return;
                        } else if (k == children.size() - 1 && j == directories.size() - 1) {
                            playButton.setImageResource(R.drawable.btn_play_blue);
                            return;
                        } else if (k == children.size() - 1 && j != directories.size() - 1) {
                            pagerAdapter.refreshDirectory(directoryFragment, true, j + 1, 0);
                            playScormWithChoice(directories.get(j + 1).getmScorms().get(0), 1);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors playNextScorm backwards: a child goes to the previous child or to the last child of
     * the previous group, and a group entry goes to the previous group entry. For example, b1 goes
     * to a2, and a1 stops. It calls playScorm directly, with no network-type prompt.
     */
    public void playPreviousScorm() {
        ArrayList<Directory> directories = new ArrayList();
        List<Scorm> scorms = courseDao.getDirectoryScorms(course.getId(), userCourseId);
        for (int i = 0; i < scorms.size(); i++) {
            Scorm scorm = scorms.get(i);
            Directory directory = new Directory();
            if (scorm.getType() == 1) {
                directory.setmScorm(scorm);
                directory.setmScorms(courseDao.getChildScorms(scorm.getCourse_sco_id(), userCourseId));
                directories.add(directory);
            }
        }
        if (directories.size() > 0) {
            for (int j = 0; j < directories.size(); j++) {
                if (currentScoId.equals(directories.get(j).getmScorm().getCourse_sco_id())) {
                    if (j == 0) {
                        return;
                    } else {
                        playScorm(directories.get(j - 1).getmScorm());
                        currentScoId = directories.get(j - 1).getmScorm().getCourse_sco_id();
                        pagerAdapter.refreshDirectory(directoryFragment, true, j - 1, -1);
                        return;
                    }
                }
                List<Scorm> children = directories.get(j).getmScorms();
                for (int k = 0; k < children.size(); k++) {
                    if (currentScoId.equals(children.get(k).getCourse_sco_id())) {
                        if (k != 0) {
                            playScorm(children.get(k - 1));
                            currentScoId = children.get(k - 1).getCourse_sco_id();
                            pagerAdapter.refreshDirectory(directoryFragment, true, j, k - 1);
                            break;
                        } else if (k == 0 && j == 0) {
                            playButton.setImageResource(R.drawable.btn_play_blue);
                            break;
                        } else if (k == 0 && j != 0) {
                            playScorm(directories.get(j - 1).getmScorms().get(directories.get(j - 1).getmScorms().size() - 1));
                            currentScoId = directories.get(j - 1).getmScorms().get(directories.get(j - 1).getmScorms().size() - 1).getCourse_sco_id();
                            pagerAdapter.refreshDirectory(directoryFragment, true, j - 1, directories.get(j - 1).getmScorms().size() - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs httpHelper.syncStudyRecords off the main thread. The result field is never assigned, so
     * the value passed to onPostExecute is always null.
     */
    private class CacheSyncTask extends AsyncTask {
        String result = null;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runSync((String[]) params);
        }

        protected void onPostExecute(Object result) {
            onPostResult((String) result);
        }

        protected String runSync(String... args) {
            httpHelper.syncStudyRecords(courseDao, token, userId);
            return result;
        }

        protected void onPostResult(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Index 1 or 5 sets the intro height, and 2, 3 and 4 set the directory, evaluate and notes
     * heights. The current tab's adjustment then runs again for video courseware, so a late height
     * report resizes the visible page.
     */
    public void setPageHeight(int index, int pageHeight) {
        if (index == 1 || index == 5) {
            introHeight = pageHeight;
        } else if (index == 2) {
            directoryHeight = pageHeight;
        } else if (index == 3) {
            evaluateHeight = pageHeight;
        } else if (index == 4) {
            notesHeight = pageHeight;
        }
        if (currentTab == 2 && coursewareType == 1) {
            adjustHeightForEvaluate();
        } else if (currentTab == 1 && coursewareType == 1) {
            adjustHeightForDirectory();
        } else if (currentTab == 0 && coursewareType == 1) {
            if (index == 1) {
                adjustHeightForIntro();
            } else {
                adjustHeightForIntro();
            }
        } else if (currentTab == 3 && coursewareType == 1) {
            adjustHeightForNotes();
        }
    }

    /**
     * Gives detailLayout the larger of the content and intro heights, plus the tab bar. For
     * example, content 900, intro 1200 and tab 100 give 1300; an intro of 600 gives 1000.
     */
    public void adjustHeightForIntro() {
        if (coursewareType == 1) {
            if (contentHeight < introHeight) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, introHeight + tabHeight);
                detailLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
                detailLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * The notes page always uses the content height plus the tab bar and ignores notesHeight.
     */
    public void adjustHeightForNotes() {
        if (coursewareType == 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
            detailLayout.setLayoutParams(params);
        }
    }

    public void adjustHeightForDirectory() {
        if (coursewareType == 1) {
            if (contentHeight < directoryHeight) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, directoryHeight + tabHeight);
                detailLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
                detailLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * The evaluate page adds the tab bar height only while the bar is visible; ScrollTouchListener
     * may have hidden it.
     */
    public void adjustHeightForEvaluate() {
        if (coursewareType == 1) {
            if (tabLayout.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight);
                detailLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
                detailLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Called through the video view's touch listener. Lifting the finger ends volume mode, and
     * every event goes to the gesture detector.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scrollMode = 0;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Marks a new gesture, so the first onScroll after it switches into volume mode.
     */
    public boolean onDown(MotionEvent e) {
        touchDown = true;
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    // Vertical swipes change the music stream volume
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector gives distanceY as the previous point minus the current one, so a swipe
        // up is positive and raises the volume. Each event moves at most one step, and only when
        // the vertical movement is larger than the horizontal and at least 2 dp. The tracked value
        // is then written back with no extra UI flag.
        if (touchDown) {
            scrollMode = 1;
        }
        if (scrollMode == 1) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (distanceY >= DensityUtil.dip2px(this, 2.0f)) {
                    if (currentVolume < maxVolume) {
                        currentVolume++;
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                } else if (distanceY <= -DensityUtil.dip2px(this, 2.0f)) {
                    if (currentVolume > 0) {
                        currentVolume--;
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                }
                int percent = (int) (100 * currentVolume / maxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        }
        // Cleared after each event. scrollMode stays 1 until the finger lifts.
        touchDown = false;
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Saves the chosen quality (1, 2 or 3) and builds the streamed URL for the current SCO. The
     * player reloads only in full screen, which is also the only state where the resolution label
     * is offered. The position is read before the change and then restored in seconds times 1000.
     */
    public void setupResolutionGroup() {
        resolutionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                lastPosition = videoView.getCurrentPosition() / 1000;
                String url = "";
                switch (checkedId) {
                    case R.id.rb01:
                        resolutionText.setText(lowRadio.getText().toString());
                        resolutionLayout.setVisibility(View.GONE);
                        prefsEditor.putInt("key", 1);
                        prefsEditor.commit();
                        url = course.getCourse_url() + course.getCourse_no() + "/" + currentScorm.getSco_url().split("/")[0] + "/1_L.mp4";
                        break;
                    case R.id.rb02:
                        resolutionText.setText(standardRadio.getText().toString());
                        resolutionLayout.setVisibility(View.GONE);
                        prefsEditor.putInt("key", 2);
                        prefsEditor.commit();
                        url = course.getCourse_url() + course.getCourse_no() + "/" + currentScorm.getSco_url().split("/")[0] + "/1.mp4";
                        break;
                    case R.id.rb03:
                        resolutionText.setText(highRadio.getText().toString());
                        resolutionLayout.setVisibility(View.GONE);
                        prefsEditor.putInt("key", 3);
                        prefsEditor.commit();
                        url = course.getCourse_url() + course.getCourse_no() + "/" + currentScorm.getSco_url().split("/")[0] + "/1_H.mp4";
                        break;
                }
                if (fullScreen) {
                    cacheLayout.setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(url));
                    videoView.seekTo(lastPosition * 1000);
                }
            }
        });
    }

    /**
     * Type 1 comes from automatic advancing and type 0 from an explicit start. For network types
     * other than 1 and 2, a downloaded SCO plays. A missing one with type 1 is skipped: its
     * progress is saved, currentScoId moves onto it and playNextScorm is called, so each SCO
     * without a local copy is passed over until one has a copy or the directory ends. With type 0
     * a toast is shown.
     */
    private void playScormWithChoice(final Scorm scorm, final int type) {
        if (httpHelper.getNetworkType() == 1) {
            playScorm(scorm);
            currentScoId = scorm.getCourse_sco_id();
        } else if (httpHelper.getNetworkType() == 2) {
            CustomDialog mCustomDialog = new CustomDialog(activity);
            mCustomDialog.setTitle(R.string.Customdialog_title);
            mCustomDialog.setMessage(R.string.Customdialog_play);
            mCustomDialog.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    playScorm(scorm);
                    currentScoId = scorm.getCourse_sco_id();
                    dialog.dismiss();
                }
            });
            mCustomDialog.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    playButton.setImageResource(R.drawable.btn_play_blue);
                }
            });
            mCustomDialog.create().show();
        } else {
            boolean cacheExists = courseDao.isScoDownloaded(scorm.getCourse_sco_id());
            if (type == 1 || cacheExists) {
                if (cacheExists) {
                    previousScoId = currentScoId;
                    playScorm(scorm);
                    currentScoId = scorm.getCourse_sco_id();
                } else {
                    if (!TextUtils.isEmpty(currentScoId) && !scorm.getCourse_sco_id().equals(currentScoId)) {
                        courseDao.saveStudyProgress(lastPosition, TimeUtils.getCurrentTime(), currentScoId, userCourseId);
                        courseDao.updateScoStatus(currentScoId, userCourseId);
                    }
                    currentScoId = scorm.getCourse_sco_id();
                    playNextScorm();
                }
            } else {
                ToastUtils2.show(context, R.string.network_not_available, 0);
                playButton.setImageResource(R.drawable.btn_play_blue);
            }
        }
    }

    /**
     * Runs on handler message 999. When the video is streaming, it pauses and asks before
     * continuing. Confirming resumes playback and restarts pending downloads. Declining cancels
     * each running download and sets its status to 4. Both buttons set the network choice to 1.
     * When nothing is streaming, the prompt is left to DownloadPromptHelper.
     */
    public void showDownloadPrompt() {
        if (videoView.isPlaying() && currentVideoUrl.contains(course.getCourse_url())) {
            pauseVideo();
            CustomDialog mCustomDialog = new CustomDialog(activity);
            mCustomDialog.setTitle(R.string.Customdialog_title);
            mCustomDialog.setMessage(R.string.Customdialog_play);
            mCustomDialog.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.setNetworkChoice(1);
                    resumeVideo();
                    if (courseDao.hasPendingDownloads()) {
                        downloadManager.refresh();
                    }
                    dialog.dismiss();
                }
            });
            mCustomDialog.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.setNetworkChoice(1);
                    List<Download_Course> downloading = courseDao.getDownloadingCourses();
                    for (int i = 0; i < downloading.size(); i++) {
                        String scoId = downloading.get(i).getCourse_sco_id();
                        HttpHandler<File> fileHttpHandler = DownloadHandlers.handlers.get(scoId);
                        if (fileHttpHandler != null) {
                            fileHttpHandler.cancel();
                        }
                        courseDao.updateDownloadStatus(scoId, 4);
                    }
                    dialog.dismiss();
                }
            });
            mCustomDialog.create().show();
        } else {
            DownloadPromptHelper.showPrompt(activity, courseDao, downloadManager);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves full screen first, and only a second press closes the activity. Returning
        // true stops the default handling in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                exitFullScreen();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exitFullScreen() {
        // Undoes the full-screen layout: the panels and labels go back to the inline state and the
        // player returns to a 16:9 size in portrait.
        resolutionLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        joinButton.setVisibility(View.VISIBLE);
        int width = MyApplication.getScreenHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 9 / 16);
        fullTitleLayout.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoLayout.setLayoutParams(params);
        zoomButton.setImageResource(R.drawable.btn_fullsrc_blue);
        fullScreen = false;
        currentTimeText.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        resolutionText.setVisibility(View.GONE);
    }

    /**
     * Tells the directory fragment which entry to mark as playing, by group index and child index.
     * A child index of -1 means the group entry itself.
     */
    private void setPlaylistHighlight(String currentScoId) {
        ArrayList<Directory> directories = new ArrayList();
        List<Scorm> scorms = courseDao.getDirectoryScorms(course.getId(), userCourseId);
        for (int i = 0; i < scorms.size(); i++) {
            Scorm scorm = scorms.get(i);
            Directory directory = new Directory();
            if (scorm.getType() == 1) {
                directory.setmScorm(scorm);
                directory.setmScorms(courseDao.getChildScorms(scorm.getCourse_sco_id(), userCourseId));
                directories.add(directory);
            }
        }
        if (directories.size() > 0) {
            for (int j = 0; j < directories.size(); j++) {
                if (currentScoId.equals(directories.get(j).getmScorm().getCourse_sco_id())) {
                    pagerAdapter.refreshDirectory(directoryFragment, true, j, -1);
                } else {
                    List<Scorm> children = directories.get(j).getmScorms();
                    for (int k = 0; k < children.size(); k++) {
                        if (currentScoId.equals(children.get(k).getCourse_sco_id())) {
                            pagerAdapter.refreshDirectory(directoryFragment, true, j, k);
                        }
                    }
                }
            }
        }
    }

    public void pauseVideo() {
        // The position is read before pausing, so onRestart and resumeVideo can seek back to
        // exactly this point.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        updatePlayButton();
    }


    class PopupDismissListener implements PopupWindow.OnDismissListener {
        public void onDismiss() {
            // Turns the auto-hide back on and hides the controls at once through message 789,
            // which no longer sees a showing popup.
            keepControlsVisible = false;
            handler.sendEmptyMessage(789);
        }
    }

    /**
     * Resumes in place when previousScoId equals currentScoId.
     * The position is restored from savedPosition, where -1 means nothing to restore. Otherwise
     * currentScoId is set back to the previous SCO and playNextScorm moves on from it.
     */
    public void resumeVideo() {
        // previousScoId is null until playScorm first runs, so before any playback only the icon
        // is refreshed.
        if (previousScoId == null) {
            updatePlayButton();
            return;
        }
        if (previousScoId.equals(currentScoId)) {
            // In-place resume needs a downloaded copy or network type 1 or 2; otherwise a
            // no-network toast is shown and the player stays paused.
            if (courseDao.isScoDownloaded(currentScoId) || httpHelper.getNetworkType() == 1 || httpHelper.getNetworkType() == 2) {
                videoView.start();
                if (savedPosition != -1) {
                    videoView.seekTo(savedPosition);
                    savedPosition = -1;
                }
                updatePlayButton();
            } else {
                ToastUtils2.show(context, R.string.network_not_available, 0);
            }
        } else {
            // When the ids differ, the current id is moved back to the previous SCO and playback
            // advances from there.
            currentScoId = previousScoId;
            playNextScorm();
            updatePlayButton();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Dismisses the loading dialog left by the sync chain. The assessment page opens with the
     * course's assess URL only when progress is exactly 1.0 and the network is up; otherwise the
     * course's own assess message is shown.
     */
    private void showAssessment() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (courseDao.getCourseProgress(userCourseId) == 1.0 && httpHelper.isNetworkAvailable()) {
            Intent i = new Intent(CourseDetailOneActivity.this, LocalWebActivity.class);
            i.putExtra("name", getResources().getString(R.string.course_assess));
            i.putExtra("course_id", courseIdString);
            i.putExtra("user_course_id", userCourseId);
            i.putExtra("url", course.getAssess_url());
            startActivity(i);
        } else if (!httpHelper.isNetworkAvailable()) {
            ToastUtils2.show(context, R.string.network_not_available, 0);
        } else {
            ToastUtils2.show(context, course.getAssess_message(), 0);
        }
    }

    private void onCourseReady() {
    }
}
