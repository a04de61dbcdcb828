/*
 * Shows one course with an embedded video player above four tabbed pages: intro, directory,
 * evaluate and notes. onCreate reads the course identifiers from the intent. When online it
 * downloads the course JSON and then the manifest; when offline it uses the stored course and
 * manifest. Both paths end in initCourseView, which sets currentScorm, the pager adapter and the
 * fragments, so playback and navigation depend on it having run. Playing a chapter goes through
 * playScormWithNetworkCheck into playScorm, which builds a streamed or local video URL. A
 * per-second timer then posts message 987 to uiHandler to refresh the seek bar and records watched
 * time. Next, previous and highlight each rebuild the chapter tree from the database; onStop and
 * chapter switches save the last position as the lesson location.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.FragmentAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.ScormExpandableAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.CourseBean;
import com.callerix.cloudclassroom_xjgb.bean.Directory;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.bean.User_Course;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_xjgb.ui.fragment.EvaluateFragmentOne;
import com.callerix.cloudclassroom_xjgb.ui.fragment.IntroFragment;
import com.callerix.cloudclassroom_xjgb.ui.fragment.NotesFragment;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import com.callerix.cloudclassroom_xjgb.util.DensityUtil;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.DownloadDialogs;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.view.CustomDialog;
import com.callerix.cloudclassroom_xjgb.view.MyViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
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

/** 课程详情 */
public class CourseDetailActivity extends BaseActivity implements OnGestureListener, OnTouchListener, OnSeekBarChangeListener {

	/**
	 * Join/leave toggle. Its text comes from hasUserCourse in onCreate and is rewritten after each
	 * successful elective request.
	 */
	@ViewInject(R.id.tv)
	TextView joinButton;
	@ViewInject(R.id.iv_exam)
	ImageView examIcon;
	@ViewInject(R.id.llView)
	LinearLayout contentLayout;
	/**
	 * Its refreshable ScrollView becomes contentScroll; pulling from the end is enabled only while
	 * the evaluate tab is selected.
	 */
	@ViewInject(R.id.sc)
	public PullToRefreshScrollView pullRefreshScroll;
	/**
	 * Holds the fragments in the order intro, directory, evaluate, notes, so page indexes 0 to 3
	 * match the values stored in currentTab.
	 */
	@ViewInject(R.id.id_page_vp)
	MyViewPager pageViewPager;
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
	/**
	 * Indicator under the tabs. initTabLine sets its width to a quarter of tabStep, and
	 * onPageScrolled moves its left margin.
	 */
	@ViewInject(R.id.id_tab_line_iv)
	ImageView tabLineImage;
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
	/**
	 * Sized 16:9 at two fifths of the screen width while windowed, and to the whole screen in
	 * fullscreen.
	 */
	@ViewInject(R.id.ll_video)
	FrameLayout videoFrame;
	/**
	 * Receives the touches that are forwarded to gestureDetector for vertical volume swipes.
	 */
	@ViewInject(R.id.rl)
	RelativeLayout touchLayout;
	@ViewInject(R.id.rl_full_title)
	RelativeLayout fullTitleLayout;
	@ViewInject(R.id.mvideo)
	VideoView videoView;
	@ViewInject(R.id.tv_full_title)
	TextView fullTitleText;
	/**
	 * Playback controls. Message 789 hides them unless the chapter popup is showing.
	 */
	@ViewInject(R.id.rlController)
	RelativeLayout controllerLayout;
	@ViewInject(R.id.iv_play)
	ImageView playButton;
	@ViewInject(R.id.tv_current_time)
	TextView currentTimeText;
	@ViewInject(R.id.iv_zoom)
	ImageView zoomButton;

	/**
	 * Read from the "course_id" extra with default 0; courseIdText keeps the same value as a
	 * string.
	 */
	public int courseId;
	public int assignId;
	/**
	 * Chapter list popup opened from the controls. While it is showing, message 789 leaves the
	 * controls visible.
	 */
	public PopupWindow allCoursePopup;
	private ScormExpandableAdapter chapterAdapter;
	private IntroFragment introFragment;
	private DirectoryFragment directoryFragment;
	private EvaluateFragmentOne evaluateFragment;
	private NotesFragment notesFragment;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ScrollView contentScroll;
	private FragmentAdapter pagerAdapter;
	/**
	 * Index of the selected tab, 0 to 3. setTabContentHeight reads it to choose which resize
	 * method runs.
	 */
	private int currentTab;
	/**
	 * Page index from the last onPageSelected. onPageScrolled uses it to tell a forward swipe from
	 * a backward one.
	 */
	private int currentPage;
	/**
	 * Two fifths of the screen width in pixels; the indicator moves by a quarter of this per page.
	 */
	private int tabStep;
	private int screenWidth2;
	private InputMethodManager inputMethodManager3;
	/**
	 * Last URL passed to videoView. Messages 998 and confirmSwitchCourse check whether it contains
	 * the course base URL to tell streamed playback from a downloaded file.
	 */
	private String currentVideoUrl;
	/**
	 * Id of the chapter being played. playNextScorm, playPreviousScorm and highlightScorm call
	 * equals on it, so they expect a chapter to have been started first.
	 */
	private String currentScoId;
	/**
	 * Chapter chosen by the last playScorm call. resumePlayback resumes in place when it equals
	 * currentScoId, and otherwise restarts navigation from it.
	 */
	private String pendingScoId;
	/**
	 * Starts as the intent value, or is looked up when courseType is 1. It becomes the server's
	 * user_course_id after joining and -1 after leaving.
	 */
	public int userCourseId;
	public int courseType;
	public Course course;
	public String courseNo;
	private String manifestPath;
	/**
	 * Only value 1 shows the video area (topLayout) and saves positions in onStop.
	 */
	public int coursewareType = 0;
	/**
	 * Screen height minus the top, title, join-button and tab-bar heights, computed once on the
	 * first global layout after initCourseView.
	 */
	public int availableHeight = 0;
	public int reservedHeight = 0;
	/**
	 * Created in initPlayerListeners and again on demand in startProgressTimer. onStop cancels it
	 * and sets it to null.
	 */
	private Timer progressTimer;
	private TimerTask progressTask;
	/**
	 * Daemon timer used only to dismiss the loading dialog two seconds after initCourseView.
	 */
	private Timer loadingTimer = new Timer(true);
	@ViewInject(R.id.sb_video_progress)
	SeekBar progressSeekBar;
	@ViewInject(R.id.bg_video)
	ImageView videoBackground;
	@ViewInject(R.id.bg_play)
	ImageView playBackground;
	/**
	 * Duration and position in whole seconds, refreshed by message 987. onStop saves a location
	 * only once durationSeconds is nonzero.
	 */
	private int durationSeconds = 0;
	private int positionSeconds = 0;
	/**
	 * Position stored as the lesson location when switching chapters or stopping. Completion sets
	 * it to 0, so a finished chapter is saved at 0 when the next one starts.
	 */
	private int lastPositionSeconds = 0;
	@ViewInject(R.id.tv_time)
	TextView timeText;
	/**
	 * Playback position in milliseconds captured by pausePlayback. A value of -1 means a resume or
	 * restart has already used it.
	 */
	private int resumePosition;
	/**
	 * Saved lesson location in seconds for the chapter being started; multiplied by 1000 for
	 * seekTo.
	 */
	private int startPosition;
	/**
	 * Session seconds for the current chapter. playScorm loads it from the database, and each
	 * timer tick while playing adds one and writes it back.
	 */
	private int watchedSeconds;
	private int pendingCount = 0;
	private boolean fullscreen = false;
	@ViewInject(R.id.tv_full_speech)
	TextView nextSpeechText;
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
	/**
	 * Measured 300 ms after initCourseView. The resize methods add tabHeight to contentHeight or
	 * to a fragment's reported height.
	 */
	private int contentHeight;
	private int tabHeight;
	private boolean joined;
	@ViewInject(R.id.bg_view)
	View backgroundView;
	@ViewInject(R.id.rl_main)
	RelativeLayout mainLayout;
	private GestureDetector gestureDetector;
	private AudioManager audioManager;
	private int maxVolume;
	private int currentVolume;
	/**
	 * Writes the "key" preference holding the chosen resolution: 1 low, 2 standard, 3 high.
	 */
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Chapter whose URL the resolution listener rebuilds and whose download state the zoom button
	 * checks. initCourseView sets it before any playback.
	 */
	private Scorm currentScorm;
	/**
	 * Content heights reported by the fragments through setTabContentHeight, one per tab.
	 */
	int introContentHeight = 0;
	int directoryContentHeight = 0;
	int evaluateContentHeight = 0;
	int notesContentHeight = 0;
	@ViewInject(R.id.tv_title)
	TextView titleText;
	/**
	 * Parsed back with Integer.parseInt wherever database calls need the numeric id.
	 */
	public String courseIdText;
	/**
	 * True while the chapter popup is open, so showControls does not schedule the five-second
	 * auto-hide.
	 */
	private boolean controlsPinned = false;
	/**
	 * Main-thread handler for timer and delayed UI work. This class itself sends 100, 500, 789 and
	 * 987; onCreate also hands the handler to MyApplication.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// Sent 300 ms after the video is prepared, to remove the cover view once the first
			// frame can show.
			case 100:
				backgroundView.setVisibility(View.GONE);
				break;
			// Each 500 queues its own delayed 789. showControls removes any pending 789 before
			// scheduling a new one.
			case 500:
				uiHandler.sendEmptyMessageDelayed(789, 5000);
				break;
			case 789:
				if (allCoursePopup == null || !allCoursePopup.isShowing()) {
					if (controllerLayout != null) {
						controllerLayout.setVisibility(View.GONE);
						fullTitleLayout.setVisibility(View.GONE);
					}
				}
				break;
			case 999:
				confirmSwitchCourse();
				break;
			// The VideoView reports milliseconds. For example, duration 125000 and position 61000
			// become 125 and 61 seconds and display as "01:01/02:05".
			case 987:
				durationSeconds = videoView.getDuration() / 1000;
				positionSeconds = videoView.getCurrentPosition() / 1000;
				lastPositionSeconds = positionSeconds;
				int max = progressSeekBar.getMax();
				progressSeekBar.setProgress(positionSeconds);
				// The max is reset only when the duration changes, for example on the first tick
				// after a new chapter starts.
				if (max != durationSeconds) {
					progressSeekBar.setMax(durationSeconds);
				}

				int pm = durationSeconds / 60;
				int ps = durationSeconds % 60;
				int cm = positionSeconds / 60;
				int cs = positionSeconds % 60;
				currentTimeText.setText(String.format("%02d:%02d", cm, cs) + "/"
						+ String.format("%02d:%02d", pm, ps));
				timeText.setText(String.format("%02d:%02d", cm, cs) + "/"
						+ String.format("%02d:%02d", pm, ps));

				updatePlayButton();
				break;
			// Pauses only streamed playback; a downloaded file whose path does not contain the
			// course URL keeps playing.
			case 998:
				if (videoView.isPlaying()
						&& currentVideoUrl.contains(course.getCourse_url())) {
					pausePlayback();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_course_detail);
		// Field injection must run before any annotated view is used below.
		ViewUtils.inject(this);

		pullRefreshScroll.getLoadingLayoutProxy().setLastUpdatedLabel("");

		contentScroll = pullRefreshScroll.getRefreshableView();
		inputMethodManager3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		joinButton.setVisibility(View.INVISIBLE);
		topLayout.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);

		// 屏幕初始信息
		int screenHeight = MyApplication.getScreenHeight();
		// The windowed layout uses two fifths of the screen width. On a 1920-pixel-wide screen
		// that gives 768 pixels, and a video height of 768*9/16 = 432.
		int screenWidth = MyApplication.getScreenWidth() * 2 / 5;
		// 布局初始信息
		LayoutParams layoutParams = new LayoutParams(screenWidth, screenHeight);
		// -1 is RelativeLayout.TRUE, which turns the rule on.
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		mainLayout.setLayoutParams(layoutParams);
		// 视频区域高度计算
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
		videoFrame.setLayoutParams(lp5);

		// 获取传递数据
		Intent intent = getIntent();
		courseId = intent.getIntExtra("course_id", 0);
		userCourseId = intent.getIntExtra("user_course_id", -1);
		assignId = intent.getIntExtra("assign_id", 0);
		// courseType defaults to 1. Value 1 looks userCourseId up from the assignment, -1 forces
		// it to -1, and 2 keeps the intent value; the click handlers treat 2 as already joined.
		courseType = intent.getIntExtra("courseType", 1);
		courseIdText = courseId + "";

		if (courseType == 1) {
			userCourseId = databaseManager.findUserCourseIdByAssign(
					Integer.parseInt(courseIdText), assignId);
		} else if (courseType == -1) {
			userCourseId = -1;
		}

		titleText.setText("课程信息");

		joined = databaseManager
				.hasUserCourse(courseId, userCourseId, assignId);
		if (joined) {
			joinButton.setText("退选该课程");
		} else {
			joinButton.setText("参加该课程");
		}

		// Makes uiHandler reachable from MyApplication so messages such as 999 and 998 can reach
		// this screen.
		MyApplication.setWorkerHandler(uiHandler);
		gestureDetector = new GestureDetector(this, this);
		// A long-clickable view consumes ACTION_DOWN in its own onTouchEvent when the listener
		// returns false. That keeps move events arriving for the gesture detector even though
		// onDown returns false.
		touchLayout.setLongClickable(true);
		gestureDetector.setIsLongpressEnabled(true);
		touchLayout.setOnTouchListener(this);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
		currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值

		// When online, the course and manifest are re-downloaded. When offline, the page opens
		// only if both the stored active course and its saved manifest exist.
		if (httpHelper.isNetworkAvailable()) {
			loadingDialog.show();
			downloadCourseList(courseId);
		} else {
			loadingDialog.dismiss();

			course = databaseManager.findActiveCourse(courseId);
			if (course != null) {
				MyApplication.setCourse(course);
				MyApplication.setSelectedIndex(userCourseId);
				coursewareType = course.getCourseware_type();
				courseNo = course.getCourse_no();
				manifestPath = MyApplication.getNamedJsonDir(courseNo)
						+ "/imsmanifest.xml";

				if (FileUtil.existsOrFalse(manifestPath)) {
					chatCacheManager.saveScormItems(course, manifestPath,
							userCourseId);
					initCourseView();
				} else {
					DialogUtil.showBottomToast(activity,
							R.string.network_not_available);
				}
			} else {
				DialogUtil.showBottomToast(activity,
						R.string.network_not_available);
			}

		}
		// Must exist before initResolutionListener, whose callback commits the chosen resolution
		// through it.
		prefsEditor = preferences.edit();
		initPlayerListeners();
		initResolutionListener();
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Syncs the play or pause icon with the video state when the page becomes visible again.
		updatePlayButton();
	}

	/** 回到页面的时候 */
	@Override
	protected void onRestart() {

		super.onRestart();
		// Reapplies the position saved by onPause when the video is already playing again, then
		// marks it used with -1.
		if (videoView.isPlaying() && resumePosition != -1) {
			videoView.seekTo(resumePosition);
			resumePosition = -1;
		}
		updatePlayButton();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Pausing here stores resumePosition, which onRestart and resumePlayback later seek back
		// to.
		pausePlayback();
	}

	/**
	 * @Title: downloadCourseList
	 * @Description: 下载课程列表
	 * @return void 返回类型
	 */
	private void downloadCourseList(int courseId2) {

		// The response is written to this file first and then read back as text for Gson.
		final String path = MyApplication.getUserJsonDir() + "/oneCourse.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("course_id", courseIdText);

		httpHelper.getHttpUtils().download(HttpMethod.POST,
				"https://www.training-center.example/tm/device/course.do", path, params,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {

						String response = FileUtil.readFile(path);
						if (!TextUtils.isEmpty(response)) {
							Gson gson = new Gson();
							CourseBean courseBean = gson.fromJson(response,
									CourseBean.class);
							// On status 1, existing rows with the returned ids are deleted before
							// saveAll so the course is not stored twice. The first returned course
							// becomes the current one, which expects a non-empty list.
							if (courseBean.getStatus() == 1) {
								// 获取课程列表数据
								List<Course> courses = courseBean.getCourse();
								for (int i = 0; i < courses.size(); i++) {
									databaseManager.deleteCourse(courses.get(i)
											.getId());
								}
								try {
									dbUtils.configAllowTransaction(true);
									dbUtils.saveAll(courses);
								} catch (DbException e) {
									e.printStackTrace();
								}
								course = courses.get(0);
								courseNo = course.getCourse_no();
								coursewareType = course.getCourseware_type();
								loadUserInfo();
							} else {
								loadingDialog.dismiss();
								DialogUtil.showBottomToast(activity,
										R.string.network_not_available);
							}
						} else {
							loadingDialog.dismiss();
							DialogUtil.showBottomToast(activity,
									R.string.network_not_available);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						loadingDialog.dismiss();
						DialogUtil.showBottomToast(activity,
								R.string.network_not_available);
					}
				});
	}

	/**
	 * @Title: loadUserInfo
	 * @Description: 请求课程信息
	 * @return void 返回类型
	 */
	public void loadUserInfo() {

		loadingDialog.show();
		// The manifest is fetched from the course base URL plus the course number plus
		// "/imsmanifest.xml" and stored under the course's JSON directory.
		String url = course.getCourse_url() + courseNo + "/imsmanifest.xml";
		manifestPath = MyApplication.getNamedJsonDir(courseNo)
				+ "/imsmanifest.xml";
		httpHelper.getHttpUtils().download(url, manifestPath,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {

						chatCacheManager.saveScormItems(course, manifestPath,
								userCourseId);
						initCourseView();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						// A failed download still opens the page if a previously saved manifest
						// exists; only without one does the loading dialog close with a toast.
						if (FileUtil.existsOrFalse(manifestPath)) {
							chatCacheManager.saveScormItems(course, manifestPath,
									userCourseId);
							initCourseView();
						} else {
							loadingDialog.dismiss();
							DialogUtil.showBottomToast(activity,
									R.string.network_not_available);
						}
					}
				});
	}

	/**
	 * @Title: initCourseView
	 * @Description: 加载课程详情数据
	 * @return void 返回类型
	 */
	public void initCourseView() {

		// 获取课程章节数据
		List<Scorm> scorms = null;
		// Expects at least one stored chapter. When the first entry is a type-1 group and more
		// follow, the second entry becomes the default chapter.
		scorms = databaseManager.findScorms(course.getId(), userCourseId);
		if (scorms.size() > 1 && scorms.get(0).getType() == 1) {
			currentScorm = scorms.get(1);
		} else {
			currentScorm = scorms.get(0);
		}

		// Resolution preference, defaulting to 2 (standard). The radio buttons are pre-checked
		// only for courses whose definition is 1.
		int key = preferences.getInt("key", 2);
		if (course.getDefinition() == 1) {
			if (key == 1) {
				resolutionText.setText(lowRadio.getText().toString());
				lowRadio.setChecked(true);
			} else if (key == 2) {
				resolutionText.setText(standardRadio.getText().toString());
				standardRadio.setChecked(true);
			} else if (key == 3) {
				resolutionText.setText(highRadio.getText().toString());
				highRadio.setChecked(true);
			}
		}

		// Runs on the timer thread two seconds later, so the dialog closes even if nothing else
		// dismisses it.
		loadingTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}, 2000);

		// 是否考试
		if (course.getIs_test() != 0) {
			examIcon.setVisibility(View.VISIBLE);
		}
		// 课件类型
		if (coursewareType != 1) {
			topLayout.setVisibility(View.GONE);
		} else {
			topLayout.setVisibility(View.VISIBLE);
		}
		joinButton.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);

		// The listener fires on every layout pass; the first flag limits the height calculation to
		// the first pass.
		tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					boolean first = true;

					@Override
					public void onGlobalLayout() {

						if (first) {
							first = false;
							availableHeight = topLayout.getHeight()
									+ titleLayout.getHeight()
									+ joinButton.getHeight();
							availableHeight = MyApplication.getScreenHeight()
									- availableHeight
									- tabLayout.getHeight();
						}
					}
				});

		MyApplication.setCourse(course);
		MyApplication.setSelectedIndex(userCourseId);
		courseNameText.setText(course.getCourse_name());
		// Rounds half up to a whole star count: 3.5 becomes 4 and 3.49 becomes 3.
		BigDecimal score = new BigDecimal(course.getComment_score())
				.setScale(0, BigDecimal.ROUND_HALF_UP);
		ratingBar.setRating(score.intValue());
		commentCountText.setText("(" + course.getComment_count() + ")");
		learnerCountText.setText(course.getElective_count() + "人在学");

		// 延迟获取内容区域与标签栏的高度
		contentLayout.postDelayed(new Runnable() {

			@Override
			public void run() {

				contentHeight = contentLayout.getHeight();
				tabHeight = tabLayout.getHeight();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, contentHeight);
				detailLayout.setLayoutParams(params);
			}
		}, 300);
		contentScroll.setOnTouchListener(new ScrollTouchListener());
		// The pager must exist before initTabLine and before any resize or refreshFragment call
		// that uses pagerAdapter.
		initViewPager();
		initTabLine();
	}

	public void showTabBar() {

		tabLayout.setVisibility(View.VISIBLE);
	}

	public void hideTabBar() {

		tabLayout.setVisibility(View.GONE);
		// Collapsing the tab bar resets detailLayout to the measured content height without the
		// tab height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, contentHeight);
		detailLayout.setLayoutParams(params);
	}

	/**
	 * @Title: initViewPager
	 * @Description: 初始化ViewPager
	 * @return void 返回类型
	 */
	private void initViewPager() {

		introFragment = new IntroFragment();
		directoryFragment = new DirectoryFragment();
		evaluateFragment = new EvaluateFragmentOne();
		notesFragment = new NotesFragment();

		fragments.add(introFragment);
		fragments.add(directoryFragment);
		fragments.add(evaluateFragment);
		fragments.add(notesFragment);

		// Keeps one page on each side alive, so moving between neighbouring tabs does not recreate
		// their fragments.
		pageViewPager.setOffscreenPageLimit(1);
		pagerAdapter = new FragmentAdapter(getSupportFragmentManager(),
				fragments);
		pageViewPager.setAdapter(pagerAdapter);

		resetTabColors();
		directoryTab.setTextColor(getResources().getColor(R.color.blue1));
		// Opens on the directory tab, which matches the initial indicator margin of one quarter
		// step set in initTabLine.
		pageViewPager.setCurrentItem(1);
		currentTab = 1;

		pageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int i) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

				// margin = currentPage*quarter + offset*quarter, where offset becomes arg1-1 when
				// swiping back. With tabStep 768 (quarter 192), page 1 and arg0 0 at arg1 0.75
				// give 192 - 0.25*192 = 144.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLineImage
						.getLayoutParams();
				if (currentPage == 0 && arg0 == 0) {
					params.leftMargin = (int) (currentPage * (tabStep / 4) + arg1
							* (tabStep * 1.0 / 4));
				} else if (currentPage == 1 && arg0 == 0) {
					params.leftMargin = (int) (currentPage * (tabStep / 4) + (arg1 - 1)
							* (tabStep * 1.0 / 4));
				} else if (currentPage == 1 && arg0 == 1) {
					params.leftMargin = (int) (currentPage * (tabStep / 4) + arg1
							* (tabStep * 1.0 / 4));
				} else if (currentPage == 2 && arg0 == 1) {
					params.leftMargin = (int) (currentPage * (tabStep / 4) + (arg1 - 1)
							* (tabStep * 1.0 / 4));
				} else if (currentPage == 2 && arg0 == 2) {
					params.leftMargin = (int) (currentPage * (tabStep / 4) + arg1
							* (tabStep * 1.0 / 4));
				} else if (currentPage == 3 && arg0 == 2) {
					params.leftMargin = (int) (currentPage * (tabStep / 4) + (arg1 - 1)
							* (tabStep * 1.0 / 4));
				}
				tabLineImage.setLayoutParams(params);
			}

			@Override
			public void onPageSelected(final int position) {

				// Selecting notes shows the video area again when it was hidden, for courseware
				// type 1 only. The play overlay shows only when the video is not running.
				if (position == 3 && topLayout.getVisibility() == View.GONE
						&& coursewareType == 1) {
					topLayout.setVisibility(View.VISIBLE);
					if (videoView.isPlaying()) {
						playBackground.setVisibility(View.GONE);
						videoBackground.setVisibility(View.GONE);
					} else {
						playBackground.setVisibility(View.VISIBLE);
						videoBackground.setVisibility(View.VISIBLE);
					}
					if (currentTab != 2) {
						tabLayout.setVisibility(View.VISIBLE);
					} else {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {

								if (currentTab == 2) {
									contentScroll
											.fullScroll(ScrollView.FOCUS_UP);
								}
							}
						});
					}
				} else {
					// Leaving any other page closes the soft keyboard that the notes or evaluate
					// input may have opened.
					inputMethodManager3.hideSoftInputFromWindow(
							pageViewPager.getWindowToken(), 0);
				}
				resetTabColors();
				// Each case highlights its tab, records currentTab, sets the pull-to-refresh mode
				// and resizes detailLayout. Only evaluate leaves the tab bar's visibility
				// unchanged.
				switch (position) {
				case 0: // 简介
					introTab.setTextColor(getResources().getColor(
							R.color.blue1));
					currentTab = 0;
					tabLayout.setVisibility(View.VISIBLE);
					disableRefresh();
					resizeIntroTab();
					break;
				case 1:
					directoryTab.setTextColor(getResources().getColor(
							R.color.blue1));
					currentTab = 1;
					tabLayout.setVisibility(View.VISIBLE);
					disableRefresh();
					resizeDirectoryTab();
					break;
				case 2:
					evaluateTab.setTextColor(getResources().getColor(
							R.color.blue1));
					currentTab = 2;
					resizeEvaluateTab();
					enableEvaluateRefresh();
					break;
				case 3: // 笔记
					notesTab.setTextColor(getResources()
							.getColor(R.color.blue1));
					tabLayout.setVisibility(View.VISIBLE);
					currentTab = 3;
					disableRefresh();
					resizeNotesTab();
					break;
				}
				currentPage = position;
			}
		});
	}

	private void resetTabColors() {

		introTab.setTextColor(Color.DKGRAY);
		directoryTab.setTextColor(Color.DKGRAY);
		evaluateTab.setTextColor(Color.DKGRAY);
		notesTab.setTextColor(Color.DKGRAY);
	}

	/**
	 * @Title: initTabLine
	 * @Description: 初始化标签高亮条
	 * @return void 返回类型
	 */
	private void initTabLine() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		screenWidth2 = displayMetrics.widthPixels;
		// Uses integer division: a width of 1080 gives 1080/5*2 = 432, so the indicator is 108
		// pixels wide.
		tabStep = screenWidth2 / 5 * 2;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLineImage
				.getLayoutParams();
		params.width = tabStep / 4;
		params.leftMargin = tabStep / 4;
		tabLineImage.setLayoutParams(params);
	}

	@OnClick({ R.id.id_directory_tv, R.id.id_intro_tv, R.id.id_evaluate_tv,
			R.id.id_notes_tv, R.id.rl_detail, R.id.tv, R.id.iv_allcourse,
			R.id.tv_full_before_speech, R.id.tv_full_speech, R.id.bg_play,
			R.id.iv_play, R.id.iv_zoom, R.id.tv_resolution,
			R.id.ll_resolution, R.id.iv_full_back, R.id.iv_exam, R.id.bg_video })
	public void onClick(View view) {

		switch (view.getId()) {
		/** 课程目录 */
		case R.id.id_directory_tv:
			currentTab = 1;
			pageViewPager.setCurrentItem(1);
			disableRefresh();
			resizeDirectoryTab();
			break;
		/** 课程简介 */
		case R.id.id_intro_tv:
			currentTab = 0;
			pageViewPager.setCurrentItem(0);
			disableRefresh();
			resizeIntroTab();
			break;
		/** 课程评价 */
		case R.id.id_evaluate_tv:
			currentTab = 2;
			pageViewPager.setCurrentItem(2);
			enableEvaluateRefresh();
			resizeEvaluateTab();
			break;
		/** 笔记 */
		case R.id.id_notes_tv:
			currentTab = 3;
			pageViewPager.setCurrentItem(3);
			disableRefresh();
			resizeNotesTab();
			break;
		// 参加课程
		case R.id.tv:
			// The join state is read from the database at click time; courseType 2 always counts
			// as joined, so it only offers leaving.
			boolean curJoined = databaseManager.hasUserCourse(Integer.parseInt(courseIdText), userCourseId, assignId);
			if (courseType == 2) {
				curJoined = true;
			}
			if (curJoined) {
				new AlertDialog.Builder(activity)
						.setMessage("是否退选该课程")
						.setCancelable(false)
						.setPositiveButton(
								activity.getResources().getString(R.string.sure),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

										loadingDialog.show();
										submitElectiveRequest(true);
									}
								})
						.setNegativeButton(
								activity.getResources().getString(
										R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
			} else {
				loadingDialog.show();
				submitElectiveRequest(false);
			}
			break;
		// 选择课程
		case R.id.iv_allcourse:
			// The popup is three tenths of the screen wide and as tall as the screen minus the
			// controller and full-screen title bars.
			View view2 = LayoutInflater.from(this).inflate(R.layout.popwindow,
					null);
			allCoursePopup = new PopupWindow(view2, MyApplication.getScreenWidth() / 10 * 3,
					MyApplication.getScreenHeight()
							- controllerLayout.getHeight()
							- fullTitleLayout.getHeight(), false);
			ExpandableListView listView = (ExpandableListView) view2
					.findViewById(R.id.pop_list);

			allCoursePopup.setFocusable(true);
			allCoursePopup.setBackgroundDrawable(new BitmapDrawable());
			allCoursePopup.setAnimationStyle(R.style.PopuAnimation);
			allCoursePopup.setOnDismissListener(new PopupDismissListener());
			allCoursePopup.showAsDropDown(nextSpeechText);
			// Any touch on the popup content dismisses it. Returning false lets the touched row
			// still handle the event.
			allCoursePopup.getContentView().setOnTouchListener(
					new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							allCoursePopup.setFocusable(false);
							allCoursePopup.dismiss();
							return false;
						}
					});

			// Only type-1 entries become groups; each group's children are loaded by that group's
			// sco id.
			List<Directory> directories2 = new ArrayList<Directory>();
			List<Scorm> scorms2 = databaseManager.findScorms(
					course.getId(), userCourseId);
			for (int i = 0; i < scorms2.size(); i++) {
				Scorm scorm2 = scorms2.get(i);
				Directory directory2 = new Directory();
				if (scorm2.getType() == 1) {
					directory2.setmScorm(scorm2);
					List<Scorm> scorm3 = databaseManager.findScormsByGroup(
							scorm2.getCourse_sco_id(), userCourseId);
					directory2.setmScorms(scorm3);
					directories2.add(directory2);
				}
			}
			chapterAdapter = new ScormExpandableAdapter(this, activity, layoutInflater,
					directories2, currentScoId);
			listView.setAdapter(chapterAdapter);

			// Expands every group so all chapters are visible at once.
			int groupSize = listView.getCount();
			for (int i = 0; i < groupSize; i++) {
				listView.expandGroup(i);
			}
			// Selects the group or child whose id matches currentScoId so the popup opens at the
			// playing chapter.
			for (int i = 0; i < directories2.size(); i++) {
				if (directories2.get(i).getmScorm().getCourse_sco_id()
						.equals(currentScoId)) {
					listView.setSelectedGroup(i);
				}
				List<Scorm> scorms3 = directories2.get(i).getmScorms();
				for (int j = 0; j < scorms3.size(); j++) {
					if (scorms3.get(j).getCourse_sco_id()
							.equals(currentScoId)) {
						listView.setSelectedChild(i, j, true);
					}
				}
			}
			// Returning true consumes group clicks, so groups stay expanded and cannot be
			// collapsed.
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent,
						View view, int groupPosition, long id) {

					return true;
				}
			});

			// Pins the controls while the popup is open; PopupDismissListener unpins them.
			if (allCoursePopup != null && allCoursePopup.isShowing()) {
				controlsPinned = true;
				showControls();
			}
			break;
		// 播放前一节
		case R.id.tv_full_before_speech:
			playPreviousScorm();
			break;
		// 播放下一节
		case R.id.tv_full_speech:
			playNextScorm();
			break;
		case R.id.bg_play:
			// The overlay play button starts from the top of the course: the first child of the
			// first group, or the group itself when it has no children. Unjoined users only get a
			// toast.
			boolean justJoined = databaseManager.hasUserCourse(Integer.parseInt(courseIdText), userCourseId, assignId);
			if (courseType == 2) {
				justJoined = true;
			}
			if (justJoined) {
				List<Directory> directories = new ArrayList<Directory>();
				List<Scorm> scorms = databaseManager.findScorms(
						course.getId(), userCourseId);
				for (int i = 0; i < scorms.size(); i++) {
					Scorm scorm = scorms.get(i);
					Directory directory = new Directory();
					if (scorm.getType() == 1) {
						directory.setmScorm(scorm);
						List<Scorm> scorm2 = databaseManager.findScormsByGroup(
								scorm.getCourse_sco_id(), userCourseId);
						directory.setmScorms(scorm2);
						directories.add(directory);
					}
				}
				if (directories.size() > 0) {
					List<Scorm> scorms4 = directories.get(0)
							.getmScorms();
					if (scorms4.size() > 0) {
						playScormWithNetworkCheck(
								scorms4.get(0), 0);
					} else {
						playScormWithNetworkCheck(directories
								.get(0).getmScorm(), 0);
					}
				}
			} else {
				DialogUtil.showToast(activity, R.string.tv_jion_course,
						Toast.LENGTH_SHORT);
			}
			break;
		// 播放暂停
		case R.id.iv_play:
			if (videoView.isPlaying()) {
				pausePlayback();
			} else {
				// Network type 1 resumes at once, type 2 asks for confirmation first, and any
				// other value still calls resumePlayback, which applies its own offline check.
				if (httpHelper.getNetworkType() == 1) {
					resumePlayback();
				} else if (httpHelper.getNetworkType() == 2) {
					final CustomDialog.Builder dialog1 = new CustomDialog.Builder(
							context);
					dialog1.setTitle(R.string.Customdialog_title);
					dialog1.setMessage(R.string.Customdialog_play);
					dialog1.setPositiveButton(
							R.string.Customdialog_rightPlay,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									resumePlayback();
									dialog.dismiss();
								}
							});
					dialog1.setNegativeButton(
							R.string.Customdialog_left,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
									playButton
											.setImageResource(R.drawable.btn_play_blue);
								}
							});
					dialog1.create().show();
				} else {
					resumePlayback();
				}
			}
			break;
		// 屏幕切换
		case R.id.iv_zoom:
			// Fullscreen fills the screen with the video and hides the tab content. The resolution
			// switch shows only for a streamed chapter of a course whose definition is not 0.
			if (!fullscreen) {
				titleLayout.setVisibility(View.GONE);
				joinButton.setVisibility(View.GONE);
				// 宽度
				int screenWidth = MyApplication.getScreenWidth();
				int screenHeight = MyApplication.getScreenHeight();
				LayoutParams lp = new LayoutParams(screenWidth, screenHeight);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				mainLayout.setLayoutParams(lp);
				videoFrame
						.setLayoutParams(new LinearLayout.LayoutParams(
								screenWidth, screenHeight));
				zoomButton.setImageResource(R.drawable.btn_closesrc_blue);
				fullTitleLayout.setVisibility(View.VISIBLE);
				controllerLayout.setVisibility(View.VISIBLE);
				currentTimeText.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				boolean isDownload = databaseManager
						.isDownloadCompleted(currentScorm.getCourse_sco_id());
				if (!isDownload
						&& course.getDefinition() != 0) {
					resolutionText.setVisibility(View.VISIBLE);
				} else {
					resolutionText.setVisibility(View.GONE);
				}
				fullscreen = true;
			} else {
				// Returns to the windowed 2/5-width layout with the 16:9 video and the small time
				// label.
				resolutionLayout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.VISIBLE);
				joinButton.setVisibility(View.VISIBLE);
				MyApplication.getScreenHeight();
				fullTitleLayout.setVisibility(View.GONE);
				int screenHeight = MyApplication.getScreenHeight();
				int screenWidth2 = MyApplication.getScreenWidth() * 2 / 5;
				LayoutParams lp = new LayoutParams(screenWidth2, screenHeight);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				mainLayout.setLayoutParams(lp);
				videoFrame
						.setLayoutParams(new LinearLayout.LayoutParams(
								screenWidth2, screenWidth2 * 9 / 16));
				zoomButton.setImageResource(R.drawable.btn_fullsrc_blue);
				fullscreen = false;
				currentTimeText.setVisibility(View.GONE);
				timeText.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				resolutionText.setVisibility(View.GONE);
			}
			break;
		// 退出按钮
		case R.id.iv_full_back:
			exitFullscreen();
			break;
		// 切换视频源
		case R.id.tv_resolution:
			resolutionLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_resolution:
			resolutionLayout.setVisibility(View.GONE);
			break;
		// 课程详情
		case R.id.rl_detail:
			// The detail header closes the page only when windowed, so taps during fullscreen are
			// ignored.
			if (!fullscreen) {
				finish();
			}
			break;
		case R.id.iv_exam:
			// The exam opens only when stored progress is exactly 1.0 and the network is
			// available; otherwise the toast explains which condition failed.
			if (databaseManager.getUserCourseProgress(userCourseId) == 1.0
					&& httpHelper.isNetworkAvailable()) {
				Intent intent3 = new Intent(this, LocalWebActivity.class);
				intent3.putExtra("name", "课程考试");
				intent3.putExtra("course_id", courseIdText);
				intent3.putExtra("user_course_id", userCourseId);
				startActivity(intent3);
			} else {
				if (!httpHelper.isNetworkAvailable()) {
					DialogUtil.showToast(activity, R.string.network_not_available,
							Toast.LENGTH_SHORT);
				} else {
					DialogUtil.showToastText(activity, "如需考试，请学完本课程！",
							Toast.LENGTH_SHORT);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: startProgressTimer
	 * @Description: 记录观看位置
	 * @param scorm2
	 * @return void 返回类型
	 */
	private void startProgressTimer(final Scorm scorm2) {

		// The timer is reused when it exists; onStop sets it to null, so the next start creates a
		// fresh one.
		if (progressTimer == null) {
			progressTimer = new Timer();
		}

		// Cancelling the previous task keeps a single one-second tick, so watchedSeconds is not
		// counted twice after a chapter switch.
		if (progressTask != null) {
			progressTask.cancel();
		}
		// 开启计时器
		progressTask = new TimerTask() {

			@Override
			public void run() {

				// Runs on the timer thread. UI work goes through message 987, while the session
				// time is written to the database directly on each playing tick.
				if (videoView != null) {
					if (videoView.isPlaying()) {
						uiHandler.sendEmptyMessage(987);
						watchedSeconds++;
						databaseManager.updateScormSessionTimeByUser(watchedSeconds,
								currentScoId, userCourseId);
					}
				}
			}
		};

		progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
	}

	/**
	 * @Title: playScorm
	 * @Description: 播放
	 * @return void 返回类型
	 */
	public void playScorm(Scorm scorm2) {

		// Replaying the chapter that is already playing is ignored; a paused one is reloaded from
		// its saved location.
		currentScorm = scorm2;
		if (!TextUtils.isEmpty(currentScoId)
				&& scorm2.getCourse_sco_id().equals(currentScoId)
				&& videoView.isPlaying()) {
			return;
		}
		cacheLayout.setVisibility(View.VISIBLE);
		// Before switching chapters, the outgoing chapter's last position and the current time are
		// stored as its lesson location.
		if (!TextUtils.isEmpty(currentScoId)
				&& !scorm2.getCourse_sco_id().equals(currentScoId)) {
			databaseManager.updateScormLessonLocation(lastPositionSeconds, DateUtils.getNow(),
					currentScoId, userCourseId);
			databaseManager.doNothing(currentScoId, userCourseId);
		}
		currentScoId = scorm2.getCourse_sco_id();
		pendingScoId = currentScoId;
		highlightScorm(currentScoId);
		// Loads the new chapter's saved location in seconds and its accumulated session seconds,
		// and increments its learn count.
		startPosition = databaseManager.getLessonLocationByScoId(currentScoId,
				userCourseId);
		databaseManager.incrementScormLearnTimes(scorm2, userCourseId);
		watchedSeconds = databaseManager.getScormSessionTime(userCourseId,
				scorm2.getCourse_sco_id());

		playBackground.setVisibility(View.GONE);
		videoBackground.setVisibility(View.GONE);
		// The stream URL is base URL + course number + "/" + first segment of the sco URL + file.
		// For example, course_no C01 and sco_url v1/index.html give <course_url>C01/v1/1.mp4, or
		// 1_L.mp4 or 1_H.mp4 for keys 1 and 3.
		String url = course.getCourse_url() + course.getCourse_no() + "/"
				+ scorm2.getSco_url().split("/")[0];
		int key = preferences.getInt("key", 2);
		if (course.getDefinition() == 1) {
			if (key == 1) {
				url += "/1_L.mp4";
			} else if (key == 3) {
				url += "/1_H.mp4";
			} else {
				url += "/1.mp4";
			}
		} else {
			url += "/1.mp4";
		}
		// 是否存在本地视频
		boolean isDownload = databaseManager.isDownloadCompleted(scorm2
				.getCourse_sco_id());
		// A completed download replaces the stream URL with the local file path, so a downloaded
		// chapter plays without network.
		if (isDownload) {
			Download_Course download_course = databaseManager
					.findDownloadCourse(scorm2.getCourse_sco_id());
			if (download_course != null) {
				url = download_course.getPath();
			}
		}

		currentVideoUrl = url;
		fullTitleText.setText(scorm2.getSco_name());
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		// Seeks right after start so playback resumes at the saved location instead of the
		// beginning.
		videoView.seekTo(startPosition * 1000);
		if (!isDownload && course.getDefinition() != 0
				&& fullscreen) {
			resolutionText.setVisibility(View.VISIBLE);
		} else {
			resolutionText.setVisibility(View.GONE);
		}

		// Message 500 queues message 789, which hides the controls 5 seconds later.
		uiHandler.sendEmptyMessage(500);
		playButton.setImageResource(R.drawable.btn_pause_blue);
	}

	/**
	 * @Title: initPlayerListeners
	 * @Description: 设置播放器监听器
	 * @return void 返回类型
	 */
	private void initPlayerListeners() {

		progressTimer = new Timer();
		progressSeekBar.setOnSeekBarChangeListener(this);

		// Any touch on the video shows the controls. Returning false leaves the touch to the
		// VideoView's own handling.
		videoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				showControls();
				return false;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {

				// The cover view is removed 300 ms after prepare via message 100, because timer
				// callbacks cannot touch views directly.
				Timer timer = new Timer(true);
				TimerTask task = new TimerTask() {
					public void run() {

						uiHandler.sendEmptyMessage(100);
					}
				};
				timer.schedule(task, 300);
				cacheLayout.setVisibility(View.GONE);
				updatePlayButton();
				// Starting the tick only on prepare means session time is not counted while the
				// video is still buffering.
				startProgressTimer(currentScorm);
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// Resetting the position makes the finished chapter's saved location 0 when
				// playScorm switches away from it.
				lastPositionSeconds = 0;
				playNextScorm();
			}
		});
	}

	/**
	 * @Title: showControls
	 * @Description: 显示控制器
	 * @return void 返回类型
	 */
	private void showControls() {

		controllerLayout.setVisibility(View.VISIBLE);
		if (fullscreen) {
			fullTitleLayout.setVisibility(View.VISIBLE);
		}
		// Removing any pending hide restarts the five-second countdown from this touch.
		if (uiHandler.hasMessages(789)) {
			uiHandler.removeMessages(789);
		}
		if (!controlsPinned) {
			uiHandler.sendEmptyMessageDelayed(789, 5000);
		}
	}

	/**
	 * @Title: updatePlayButton
	 * @Description: 更新播放按钮
	 * @return void 返回类型
	 */
	public void updatePlayButton() {

		// Sets the pause icon while playing and the play icon otherwise.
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

	/** 页面销毁时暂停播放，联网且有待上传记录时同步学习记录 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		pausePlayback();

		// Pending study records are uploaded in the background only when online; otherwise they
		// stay in the database.
		if (httpHelper.isNetworkAvailable()
				&& databaseManager.findActiveScormSyncs().size() > 0) {
			new SyncProgressTask().execute();
		}
	}

	/** 当前 Activity完全被其它 Activity遮盖住时，停止 Activity的运行。 */
	@Override
	protected void onStop() {

		super.onStop();
		// Setting the timer to null is what lets startProgressTimer build a new timer later, since
		// a cancelled Timer cannot be rescheduled.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
		}
		// The position is saved only for video courseware and only after a duration has been read,
		// that is after at least one 987 tick.
		if (course != null && course.getCourseware_type() == 1
				&& durationSeconds != 0) {
			// 学习进度
			databaseManager.updateScormLessonLocation(lastPositionSeconds, DateUtils.getNow(),
					currentScoId, userCourseId);
			databaseManager.doNothing(currentScoId, userCourseId);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {

	}

	@Override
	public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {

		// Only user drags seek, because the progress set by message 987 would otherwise feed back
		// into seekTo. Progress is in seconds, so it is scaled to milliseconds.
		if (fromUser)
			videoView.seekTo(progress * 1000);
	}

	/**
	 * @Title: submitElectiveRequest
	 * @Description: 课程选课操作
	 * @param unelect
	 *            是否退选
	 * @return void 返回类型
	 */
	public void submitElectiveRequest(final boolean unelect) {

		RequestParams params = new RequestParams();
		String url = "";
		// Joining sends the user and course. The assignment id is added only when courseType is
		// -1.
		if (!unelect) {
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("course_id", courseIdText);
			if (courseType == -1) {
				params.addBodyParameter("assign_id", assignId + "");
			}
			url = "https://www.training-center.example/tm/device/course!elective.do";
		} else {
			// Leaving needs the user-course id; except for courseType 2 it is looked up again from
			// the course and assignment.
			int ucId = userCourseId;
			int ass = assignId;
			if (courseType != 2) {
				ucId = databaseManager
						.findUserCourseIdByAssign(Integer.parseInt(courseIdText), ass);
			}
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("user_course_id", ucId + "");
			url = "https://www.training-center.example/tm/device/course!unelective.do";
		}
		httpHelper.getHttpUtils().send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						loadingDialog.dismiss();
						String json = arg0.result;
						JSONObject jsonObject = null;
						try {
							// An unparsable response returns quietly after the dialog has already
							// been dismissed.
							jsonObject = new JSONObject(json);
						} catch (JSONException e) {

							e.printStackTrace();
							return;
						}
						// optInt and optString give 0 or an empty string when a key is missing, so
						// a missing status is treated as failure.
						int status = jsonObject.optInt("status");
						String message = jsonObject.optString("message");
						int elective_count = jsonObject.optInt("elective_count");
						int user_course_id = jsonObject.optInt("user_course_id"); // int 用户课程ID

						if (status == 1) {
							if (unelect) {

								// Before the local rows are deleted, any running download for each
								// of the course's chapters is cancelled. The download queue then
								// continues with the next pending item.
								List<Scorm> scormList = databaseManager
										.findScorms(course.getId(),userCourseId);
								for (int i = 0; i < scormList.size(); i++) {
									HttpHandler<File> handler = DownloadManager2.handlers.get(scormList.get(i).getCourse_sco_id());
									if (handler != null) {
										handler.cancel();
									}
								} 
								
								databaseManager.deleteUserCourse(Integer.parseInt(courseIdText),
												course.getCourse_no(),userCourseId);
								downloadController.downloadFirstPending();
		
								// 本地数据库
								databaseManager.deleteScormSyncs(courseIdText,
										userCourseId);
								userCourseId = -1;
								MyApplication.setSelectedIndex(userCourseId);
								// For video courseware the player is paused, and the play overlay
								// is shown only if the video area is visible.
								if (coursewareType == 1) {
									if (topLayout.getVisibility() == View.VISIBLE) {
										playBackground
												.setVisibility(View.VISIBLE);
										videoBackground
												.setVisibility(View.VISIBLE);
									} else {
										playBackground
												.setVisibility(View.GONE);
										videoBackground
												.setVisibility(View.GONE);
									}
									pausePlayback();
								}
								joinButton.setText("参加该课程");
								joined = false;
							} else {
								// The new enrollment is stored locally. Type 1 is used when
								// assignId is -1 or 0 and type 0 otherwise, and the course's
								// assignment row is removed.
								userCourseId = user_course_id;
								User_Course userCourse = new User_Course();
								userCourse
										.setCourse_id(Integer.parseInt(courseIdText));
								userCourse
										.setUser_course_id(user_course_id);
								userCourse.setAssign_id(assignId);
								if (assignId == -1 || assignId == 0) {
									userCourse.setType(1);
								} else {
									userCourse.setType(0);
								}
								userCourse.setElective_time(DateUtils.getNow());
								try {
									databaseManager.getDbUtils()
											.save(userCourse);
									databaseManager.updateUserCourseId(courseIdText,
											user_course_id);
									databaseManager.deleteAssign(courseIdText, assignId);
								} catch (DbException e) {
									e.printStackTrace();
								}
								joinButton.setText("退选该课程");
							}
							// Both outcomes update the learner count, jump to the directory tab
							// and refresh the directory fragment with the leave flag.
							databaseManager.updateCourseElectiveCount(Integer.parseInt(courseIdText), elective_count);
							learnerCountText.setText(elective_count + "人在学");
							pageViewPager.setCurrentItem(1);
							joined = true;
							MyApplication.setSelectedIndex(userCourseId);
							pagerAdapter.refreshFragment(directoryFragment, unelect, -1, -1);
							DialogUtil.showToastText(activity, message, Toast.LENGTH_SHORT);
						} else {
							DialogUtil.showToastText(activity, message, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						loadingDialog.dismiss();
						DialogUtil.showToastText(activity, "请检查网络连接！", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * @Title: refreshLocalPlayback
	 * @Description: 刷新本地播放
	 * @return void 返回类型
	 */
	public void refreshLocalPlayback() {

		// Pauses playback of the current chapter once it is available locally, restoring the
		// overlay when the video area is visible.
		boolean localDownloaded = databaseManager
				.isDownloadCompleted(currentScoId);
		if (coursewareType == 1 && localDownloaded) {
			// 控制器
			if (topLayout.getVisibility() == View.VISIBLE) {
				playBackground.setVisibility(View.VISIBLE);
				videoBackground.setVisibility(View.VISIBLE);
			} else {
				playBackground.setVisibility(View.GONE);
				videoBackground.setVisibility(View.GONE);
			}
			pausePlayback();
		}
	}

	/**
	 * @Title: playNextScorm
	 * @Description: 播放下一节
	 * @return void 返回类型
	 */
	public void playNextScorm() {
		
		// Closes the chapter popup so its dismiss listener unpins and hides the controls.
		if (allCoursePopup != null && allCoursePopup.isShowing()) {
			allCoursePopup.dismiss();
		}
		
		List<Directory> directories = new ArrayList<Directory>();
		List<Scorm> scorms = databaseManager.findScorms(
				course.getId(), userCourseId);
		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> scorm2 = databaseManager.findScormsByGroup(
						scorm.getCourse_sco_id(), userCourseId);
				directory.setmScorms(scorm2);
				directories.add(directory);
			}
		}
		// Walks the tree to the current id. A group moves to the next group, and a child moves to
		// the next child or else the next group's first child. With groups A(a1, a2) and B(b1),
		// current a2 leads to b1; at the very end only the play icon is restored.
		if (directories.size() > 0) {
			for (int i = 0; i < directories.size(); i++) {
				if (currentScoId.equals(directories.get(i).getmScorm()
						.getCourse_sco_id())) {
					if (i == directories.size() - 1) {
						playButton.setImageResource(R.drawable.btn_play_blue);
					} else {
						pagerAdapter.refreshFragment(directoryFragment, true,
								i + 1, -1);
						// Type 1 marks an automatic advance, which lets offline playback skip
						// chapters that are not downloaded.
						playScormWithNetworkCheck(directories.get(i + 1)
								.getmScorm(), 1);
					}
					break;
				} else {
					List<Scorm> childs = directories.get(i).getmScorms();
					for (int j = 0; j < childs.size(); j++) {
						if (currentScoId.equals(childs.get(j)
								.getCourse_sco_id())) {
							if (j != childs.size() - 1) {
								pagerAdapter.refreshFragment(directoryFragment,
										true, i, j + 1);
								playScormWithNetworkCheck(childs.get(j + 1), 1);
								return;
							} else if (j == childs.size() - 1
									&& i == directories.size() - 1) {
								playButton.setImageResource(R.drawable.btn_play_blue);
								return;
							} else if (j == childs.size() - 1
									&& i != directories.size() - 1) {
								pagerAdapter.refreshFragment(directoryFragment,
										true, i + 1, 0);
								playScormWithNetworkCheck(directories.get(i + 1)
										.getmScorms().get(0), 1);
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @Title: playPreviousScorm
	 * @Description: 播放上一节
	 * @return void 返回类型
	 */
	public void playPreviousScorm() {

		// Mirrors playNextScorm backwards but calls playScorm directly, without the network check,
		// and does nothing on the very first group.
		List<Directory> directories = new ArrayList<Directory>();
		List<Scorm> scorms = databaseManager.findScorms(
				course.getId(), userCourseId);
		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> scorm2 = databaseManager.findScormsByGroup(
						scorm.getCourse_sco_id(), userCourseId);
				directory.setmScorms(scorm2);
				directories.add(directory);
			}
		}
		if (directories.size() > 0) {
			for (int i = 0; i < directories.size(); i++) {
				if (currentScoId.equals(directories.get(i).getmScorm()
						.getCourse_sco_id())) {
					if (i == 0) {
					} else {
						playScorm(directories.get(i - 1).getmScorm());
						currentScoId = directories.get(i - 1).getmScorm()
								.getCourse_sco_id();
						pagerAdapter
								.refreshFragment(directoryFragment, true, i - 1,
										-1);
					}
					break;
				} else {
					List<Scorm> childs = directories.get(i).getmScorms();
					for (int j = 0; j < childs.size(); j++) {
						if (currentScoId.equals(childs.get(j)
								.getCourse_sco_id())) {
							if (j != 0) {
								playScorm(childs.get(j - 1));
								currentScoId = childs.get(j - 1)
										.getCourse_sco_id();
								pagerAdapter.refreshFragment(directoryFragment,
										true, i, j - 1);
								break;
							} else if (i == 0) {
								playButton.setImageResource(R.drawable.btn_play_blue);
								break;
							} else {
								// A first child steps back to the previous group's last child;
								// with A(a1, a2) and B(b1), current b1 leads to a2.
								playScorm(directories.get(i - 1).getmScorms()
										.get(directories.get(i - 1).getmScorms().size() - 1));
								currentScoId = directories.get(i - 1).getmScorms()
										.get(directories.get(i - 1).getmScorms().size() - 1)
										.getCourse_sco_id();
								pagerAdapter.refreshFragment(directoryFragment,
										true, i - 1,
										directories.get(i - 1).getmScorms().size() - 1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @Title: setTabContentHeight
	 * @Description: 设置内容viewpager的高，以达到自适应
	 * @param tabtype
	 * @param height
	 * @return void 返回类型
	 */
	public void setTabContentHeight(int tabtype, int height) {

		// Fragments report their content height by tab type: 1 or 5 for intro, 2 directory, 3
		// evaluate, 4 notes. Only the currently selected tab is then resized.
		if (tabtype == 1 || tabtype == 5) {
			introContentHeight = height;
		} else if (tabtype == 2) {
			directoryContentHeight = height;
		} else if (tabtype == 3) {
			evaluateContentHeight = height;
		} else if (tabtype == 4) {
			notesContentHeight = height;
		}

		if (currentTab == 2) {
			resizeEvaluateTab();
		} else if (currentTab == 1) {
			resizeDirectoryTab();
		} else if (currentTab == 0) {
			if (tabtype == 1) {
				resizeIntroTab();
			} else {
				resizeIntroTab();
			}
		} else if (currentTab == 3) {
			resizeNotesTab();
		}
	}

	// 简介
	public void resizeIntroTab() {

		// For both courseware types the height is max(contentHeight, introContentHeight) +
		// tabHeight. For example, 800, 1200 and 100 give 1300.
		if (coursewareType != 1
				&& contentHeight < introContentHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, introContentHeight + tabHeight);
			detailLayout.setLayoutParams(params);
		} else if (coursewareType != 1
				&& contentHeight >= introContentHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
			detailLayout.setLayoutParams(params);
		} else if (coursewareType == 1
				&& contentHeight < introContentHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, introContentHeight + tabHeight);
			detailLayout.setLayoutParams(params);
		} else if (coursewareType == 1
				&& contentHeight >= introContentHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
			detailLayout.setLayoutParams(params);
		}
	}

	// 笔记
	public void resizeNotesTab() {

		// Only video courseware resizes for notes, to the measured content plus the tab bar.
		if (coursewareType == 1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
			detailLayout.setLayoutParams(params);
		}
	}

	// 目录
	public void resizeDirectoryTab() {

		// Without the video area the directory always uses its reported height. With it, the
		// larger of content and directory height is used, plus the tab bar.
		if (coursewareType != 1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, directoryContentHeight
							+ tabHeight);
			detailLayout.setLayoutParams(params);
		} else if (coursewareType == 1
				&& contentHeight < directoryContentHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, directoryContentHeight
							+ tabHeight);
			detailLayout.setLayoutParams(params);
		} else if (coursewareType == 1
				&& contentHeight >= directoryContentHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
			detailLayout.setLayoutParams(params);
		}
	}

	// 评价
	public void resizeEvaluateTab() {

		// Uses max(contentHeight, evaluateContentHeight) + tabHeight whatever the courseware type.
		if (coursewareType != 1
				&& contentHeight < evaluateContentHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, evaluateContentHeight + tabHeight);
			detailLayout.setLayoutParams(params);
		} else if (coursewareType != 1
				&& contentHeight >= evaluateContentHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
			detailLayout.setLayoutParams(params);
		} else if (coursewareType == 1
				&& contentHeight < evaluateContentHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, evaluateContentHeight
							+ tabHeight);
			detailLayout.setLayoutParams(params);
		} else if (coursewareType == 1
				&& contentHeight >= evaluateContentHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, contentHeight + tabHeight);
			detailLayout.setLayoutParams(params);
		}
	}

	/**
	 * gestureDown marks a fresh press; gestureMode becomes 1 on the first scroll after it and
	 * returns to 0 on ACTION_UP.
	 */
	private int gestureMode = 0;
	private boolean gestureDown = false;

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Resetting on ACTION_UP ends volume mode, so the next swipe needs a new press.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			gestureMode = 0;
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		gestureDown = true;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// A scroll directly after a press enters volume mode, which then lasts for the rest of
		// that drag.
		if (gestureDown) {
			gestureMode = 1;
		}
		if (gestureMode == 1) {
			currentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
			// Only mostly vertical moves change volume. distanceY is the previous minus the
			// current y, so a positive value means the finger moved up and raises the volume.
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				// Each scroll step of at least 2 dp changes the volume by one unit, clamped
				// between 0 and the stream maximum.
				if (distanceY >= DensityUtil.dipToPx(this, 2)) {
					if (currentVolume < maxVolume) {
						currentVolume += 1;
						audioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_SHOW_UI);
					}
				} else if (distanceY <= -DensityUtil.dipToPx(this, 2)) {
					if (currentVolume > 0) {
						currentVolume -= 1;
						audioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_SHOW_UI);
					}
				}
				int volume = currentVolume * 100 / maxVolume;
				// Writes the tracked level back without flags, so the stream matches currentVolume
				// after each adjustment.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume, 0);
			}
		}
		gestureDown = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	/**
	 * @Title: initResolutionListener
	 * @Description: 分辨率切换
	 * @return void 返回类型
	 */
	public void initResolutionListener() {

		resolutionGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// Captures the position in seconds before the source changes, so the new
						// stream can resume there.
						lastPositionSeconds = videoView
								.getCurrentPosition() / 1000;
						String url = "";
						// Each choice stores its key, which playScorm and initCourseView read
						// later, and builds the stream URL with the matching file suffix.
						switch (checkedId) {
						case R.id.rb01:
							resolutionText.setText(lowRadio.getText()
									.toString());
							resolutionLayout.setVisibility(View.GONE);
							prefsEditor.putInt("key", 1);
							prefsEditor.commit();
							url = course.getCourse_url()
									+ course.getCourse_no() + "/"
									+ currentScorm.getSco_url().split("/")[0]
									+ "/1_L.mp4";
							break;
						case R.id.rb02:
							resolutionText.setText(standardRadio.getText()
									.toString());
							resolutionLayout.setVisibility(View.GONE);
							prefsEditor.putInt("key", 2);
							prefsEditor.commit();
							url = course.getCourse_url()
									+ course.getCourse_no() + "/"
									+ currentScorm.getSco_url().split("/")[0]
									+ "/1.mp4";
							break;
						case R.id.rb03:
							resolutionText.setText(highRadio.getText()
									.toString());
							resolutionLayout.setVisibility(View.GONE);
							prefsEditor.putInt("key", 3);
							prefsEditor.commit();
							url = course.getCourse_url()
									+ course.getCourse_no() + "/"
									+ currentScorm.getSco_url().split("/")[0]
									+ "/1_H.mp4";
							break;
						default:
							break;
						}
						// The source is reloaded only in fullscreen, where the picker is
						// reachable. Cache is shown until onPrepared hides it.
						if (fullscreen) {
							cacheLayout.setVisibility(View.VISIBLE);
							videoView.setVideoURI(Uri.parse(url));
							videoView.seekTo(lastPositionSeconds * 1000);
						}
					}
				});
	}

	/**
	 * @Title: playScormWithNetworkCheck
	 * @Description: 是否联网检测
	 * @param scorm
	 * @param type
	 * @return void 返回类型
	 */
	private void playScormWithNetworkCheck(final Scorm scorm, int type) {

		// Type 1 networks play at once and type 2 asks first. Other network values fall through to
		// the offline branch.
		if (httpHelper.getNetworkType() == 1) {
			playScorm(scorm);
			currentScoId = scorm.getCourse_sco_id();
		} else if (httpHelper.getNetworkType() == 2) {
			CustomDialog.Builder dialog = new CustomDialog.Builder(
					context);
			dialog.setTitle(R.string.Customdialog_title);
			dialog.setMessage(R.string.Customdialog_play);
			dialog.setPositiveButton(R.string.Customdialog_rightPlay,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							playScorm(scorm);
							currentScoId = scorm.getCourse_sco_id();

							dialog.dismiss();
						}
					});
			dialog.setNegativeButton(R.string.Customdialog_left,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							playButton.setImageResource(R.drawable.btn_play_blue);
						}
					});
			dialog.create().show();
		} else {
			boolean isDownload = databaseManager
					.isDownloadCompleted(scorm.getCourse_sco_id());
			// Offline, a downloaded chapter plays. An automatic advance (type 1) over a chapter
			// that is not downloaded saves the position and calls playNextScorm from that chapter,
			// repeating until a downloaded one or the end is reached.
			if (type == 1 || isDownload) {
				if (isDownload) {
					pendingScoId = currentScoId;
					playScorm(scorm);
					currentScoId = scorm.getCourse_sco_id();
				} else {
					if (!TextUtils.isEmpty(currentScoId)
							&& !scorm.getCourse_sco_id().equals(
									currentScoId)) {
						databaseManager.updateScormLessonLocation(lastPositionSeconds,
								DateUtils.getNow(), currentScoId, userCourseId);
						databaseManager.doNothing(currentScoId, userCourseId);
					}
					currentScoId = scorm.getCourse_sco_id();
					playNextScorm();
				}
			} else {
				DialogUtil.showToast(activity, R.string.network_not_available,
						Toast.LENGTH_SHORT);
				playButton.setImageResource(R.drawable.btn_play_blue);
			}
		}
	}

	/**
	 * @Title: confirmSwitchCourse
	 * @Description: 是否切换课程
	 * @return void 返回类型
	 */
	public void confirmSwitchCourse() {

		// A dialog appears only while streaming from the course URL; local playback goes straight
		// to the download dialog.
		boolean isPlaying = videoView.isPlaying()
				&& currentVideoUrl.contains(course
						.getCourse_url());
		if (isPlaying) {
			pausePlayback();
			final CustomDialog.Builder dialog = new CustomDialog.Builder(
					context);
			dialog.setTitle(R.string.Customdialog_title);
			dialog.setMessage(R.string.Customdialog_play);
			dialog.setPositiveButton(R.string.Customdialog_rightPlay,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogs, int which) {

							// Confirming resumes playback and restarts the first queued download
							// if any are waiting.
							MyApplication.setPageIndex(1);
							resumePlayback();
							if (databaseManager.hasQueuedDownloads()) {
								downloadController.downloadFirstPending();
							}
							dialogs.dismiss();
						}
					});
			dialog.setNegativeButton(R.string.Customdialog_left,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogs, int which) {

							MyApplication.setPageIndex(1);
							// Declining cancels every running download handler and marks each
							// downloading record with status 4.
							List<Download_Course> downloadCourses = databaseManager.findDownloadingCourses();
							for (int i = 0; i < downloadCourses.size(); i++) {
								String id = downloadCourses.get(i).getCourse_sco_id();
								HttpHandler<File> handler = DownloadManager2.handlers.get(id);
								if (handler != null) {
									handler.cancel();
								} 
								databaseManager.updateDownloadCourseStatus(id, 4);
							}
							dialogs.dismiss();
						}
					});
			dialog.create().show();
		} else {
			DownloadDialogs.showDownloadDialog(context, databaseManager,
					downloadController);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves fullscreen first and closes the page only from the windowed layout.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fullscreen) {
				exitFullscreen();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitFullscreen() {

		// Restores the windowed 2/5-width layout, centred in the parent, with the 16:9 video and
		// the tab content.
		resolutionLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		joinButton.setVisibility(View.VISIBLE);
		fullTitleLayout.setVisibility(View.GONE);
		int screenHeight = MyApplication.getScreenHeight();
		int screenWidth = MyApplication.getScreenWidth() * 2 / 5;
		LayoutParams lp = new LayoutParams(screenWidth, screenHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		mainLayout.setLayoutParams(lp);
		videoFrame
				.setLayoutParams(new LinearLayout.LayoutParams(
						screenWidth, screenWidth * 9 / 16));
		zoomButton.setImageResource(R.drawable.btn_fullsrc_blue);
		fullscreen = false;
		currentTimeText.setVisibility(View.GONE);
		timeText.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		resolutionText.setVisibility(View.GONE);
	}

	/** 同步 */
	private class SyncProgressTask extends AsyncTask<String, String, String> {

		String syncResult = null;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// The upload runs on the AsyncTask worker thread with the session key and user id.
			httpHelper.syncStudy(databaseManager, sessionKey, userId);
			return syncResult;
		}

		@Override
		protected void onPostExecute(String result) {

			onSyncFinished(result);
		}

		protected void onSyncFinished(String result) {

			super.onPostExecute(result);
		}
	}

	/**
	 * @Title: highlightScorm
	 * @Description: 点亮Scorm
	 * @param currentScoId
	 * @return void 返回类型
	 */
	private void highlightScorm(String currentScoId) {

		// Rebuilds the chapter tree and refreshes the directory fragment with the matching group
		// index, plus -1 for a group or the child index for a child.
		List<Directory> directories = new ArrayList<Directory>();
		List<Scorm> scorms = databaseManager.findScorms(
				course.getId(), userCourseId);
		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> scorm2 = databaseManager.findScormsByGroup(
						scorm.getCourse_sco_id(), userCourseId);
				directory.setmScorms(scorm2);
				directories.add(directory);
			}
		}

		if (directories.size() > 0) {
			for (int i = 0; i < directories.size(); i++) {
				if (currentScoId.equals(directories.get(i).getmScorm()
						.getCourse_sco_id())) {
					pagerAdapter.refreshFragment(directoryFragment, true, i, -1);
				} else {
					List<Scorm> childs = directories.get(i).getmScorms();
					for (int j = 0; j < childs.size(); j++) {
						if (currentScoId.equals(childs.get(j).getCourse_sco_id())) {
							pagerAdapter.refreshFragment(directoryFragment, true, i, j);
						}
					}
				}
			}
		}
	}
	/*************************************************************** 视频播放的常用方法 ***************************************************************/
	/**
	 * @Title: pausePlayback
	 * @Description: 暂停播放
	 * @return void 返回类型
	 */
	public void pausePlayback() {

		// Records the position in milliseconds before pausing so that resume and onRestart can
		// seek back to it.
		resumePosition = videoView.getCurrentPosition();
		videoView.pause();
		updatePlayButton();
	}

	/**
	 * @Title: resumePlayback
	 * @Description: 开始播放
	 * @return void 返回类型
	 */
	public void resumePlayback() {

		// Resumes in place only when the pending chapter is still current and is either downloaded
		// or reachable on network type 1 or 2. Otherwise a different pending chapter restarts
		// navigation from it through playNextScorm.
		if (TextUtils.equals(pendingScoId, currentScoId)) {
			if (databaseManager.isDownloadCompleted(currentScoId)
					|| (httpHelper.getNetworkType() == 1 || httpHelper
							.getNetworkType() == 2)) {
				videoView.start();
				if (resumePosition != -1) {
					videoView.seekTo(resumePosition);
					resumePosition = -1;
				}
				updatePlayButton();
			} else {
				DialogUtil.showToast(activity,
						R.string.network_not_available, Toast.LENGTH_SHORT);
			}
		} else {
			currentScoId = pendingScoId;
			playNextScorm();
			updatePlayButton();
		}
	}

	/** 评价刷新 */
	public void enableEvaluateRefresh() {

		// Evaluate is the only tab with pull-from-end refresh; each pull asks the adapter to
		// refresh the evaluate fragment.
		pullRefreshScroll
				.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullRefreshScroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						pagerAdapter.refreshFragment(evaluateFragment, true, -30, 0);
					}
				});
	}

	public void disableRefresh() {

		pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/** popwindow关闭监听 */
	class PopupDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {

			// Unpins the controls and hides them at once instead of waiting five seconds.
			controlsPinned = false;
			uiHandler.sendEmptyMessage(789);
		}
	}

	/** 设置触摸ScrollView监听 */
	private class ScrollTouchListener implements OnTouchListener {

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View view, MotionEvent ev) {

			// Always returns false so the ScrollView keeps its normal scrolling. The move case
			// compares the scroll offset plus the view height with the child's measured height to
			// detect the bottom.
			switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				// 滑动到底部
				if ((view.getScrollY() + view.getHeight()) == contentScroll
						.getChildAt(0).getMeasuredHeight()
						&& currentTab == 2) {
					// 评价页滑到底部时暂不处理
				}
				break;

			case MotionEvent.ACTION_UP:
				break;

			default:
				break;
			}
			return false;
		}
	}
}
