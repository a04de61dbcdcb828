/*
 * Drives a study screen for one course unit: an audio or video track played in a VideoView next to
 * a PDF shown page by page in a ViewPager, with side popups for page thumbnails, a timed chapter
 * menu and a navigation list. onCreate reads the course, unit and user-course id from the Intent,
 * parses the unit's data.xml and course.xml into chapter menus, per-page time points and
 * navigation entries, builds the popups and the pager, then starts playback. Once per second a
 * scheduled runnable posts PPT_CHANGE to mHandler, which turns the playback position into the
 * matching PDF page and chapter entry. A Timer posts PROGRESS_CHANGED to refresh the seek bar and
 * counts study seconds into the database. A manual page turn sets pageChangeByUser, which stops
 * automatic paging until MSG_PLAYER_PROGRESS_CHANGE_BACKUP clears it about two seconds later.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CourseMenuAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.CourseNavAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.PdfPagerAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.PdfPageAdapter2;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.CourseMenu;
import com.callerix.cloudclassroom_xjgb.bean.CourseMenuChild;
import com.callerix.cloudclassroom_xjgb.bean.CourseNav;
import com.callerix.cloudclassroom_xjgb.bean.CourseNavchild;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.util.DensityUtil;
import com.callerix.cloudclassroom_xjgb.util.DownloadDialogs;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import cn.trinea.android.common.util.ToastUtils;
import com.callerix.cloudclassroom_xjgb.view.PopupSwipeListener;
import com.callerix.cloudclassroom_xjgb.view.dialog.CustomDialog;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own gesture listener for vertical-swipe volume control, as the touch listener of
 * rootView and as the seek bar listener; several fields below are read from timer threads as well
 * as the main thread.
 */
public class StudyCourseActivity extends BaseActivity implements GestureDetector.OnGestureListener,
	View.OnTouchListener, SeekBar.OnSeekBarChangeListener{

	// 消息类型
	private static final int PROGRESS_CHANGED = 0;
	/**
	 * Arms a five-second hideTimer; MUSIC_HIDE_TIME_TASK then hides the title, side and controller
	 * layouts if the title is still visible.
	 */
	private static final int MUSIC_HIDE = 4;
	private static final int MUSIC_HIDE_TIME_TASK = 5;
	/**
	 * Clears pageChangeByUser so that PPT_CHANGE goes back to turning pages from the playback
	 * position.
	 */
	private static final int MSG_PLAYER_PROGRESS_CHANGE_BACKUP = 7;
	/**
	 * Posted every second by progressRunnable from the scheduler thread.
	 */
	private static final int PPT_CHANGE = 11;
	/**
	 * Pauses playback only when currentMediaUrl contains the course's base URL, so a path that
	 * does not contain it keeps playing.
	 */
	private static final int NETWORK_NOT_AVAILABLE_HADDLE = 998;
	/**
	 * Handled by showDownloadPrompt.
	 */
	private static final int SHOW_DOWNLOAD_PROMPT = 999;

	/**
	 * Index into courseNavs of the entry chosen in the menu popup; playIndex is the entry whose
	 * action is "play". When they match, the audio and main PDF are on screen; otherwise another
	 * PDF list is shown and the controller stays hidden.
	 */
	public int selectedIndex;
	public int playIndex;
	@ViewInject(R.id.rl_title) RelativeLayout titleLayout;
	@ViewInject(R.id.tv_courseName) TextView courseNameText;
	@ViewInject(R.id.iv_thumb) ImageView thumbButton;
	@ViewInject(R.id.rl_other_pdf) RelativeLayout otherPdfLayout;
	@ViewInject(R.id.lv_other_pdf) ListView otherPdfList;
	@ViewInject(R.id.fl_main) FrameLayout mainFrame;
	@ViewInject(R.id.mvideo) VideoView videoView;
	@ViewInject(R.id.vp_pdf) ViewPager pdfPager;
	@ViewInject(R.id.tv_pdf) TextView pdfPageText;
	@ViewInject(R.id.controller) LinearLayout controllerLayout;
	@ViewInject(R.id.mediacontroller_progress) SeekBar progressBar;
	@ViewInject(R.id.time_current) TextView currentTimeText;
	@ViewInject(R.id.time) TextView totalTimeText;
	@ViewInject(R.id.pause) ImageView pauseButton;
	@ViewInject(R.id.root_view) RelativeLayout rootView;
	@ViewInject(R.id.ll_left_layout) LinearLayout leftLayout;
	@ViewInject(R.id.ll_right_layout) LinearLayout rightLayout;
	/**
	 * Selected row in otherList; reset to 0 whenever a navigation entry is picked, and compared on
	 * each tap so the already open child PDF is not reloaded.
	 */
	public int otherListIndex = 0;
	
	// 培训课程基本信息
	private Course course;
	private Scorm scorm;
	/**
	 * -1 when the Intent carries no user_course_id; passed to every database call for this unit.
	 */
	private int userCourseId;
	// 当前scorm包文件路径
	private String scoDir;
	
	// 1.课件菜单xml解析
	private List<CourseMenu> courseMenus;
	private CourseMenuAdapter menuAdapter;
	// 2.时间点xml解析 主要用于快进 快退
	private List<String> timePoints;
	// 3.目录选择解析
	private List<CourseNav> courseNavs;
	private CourseNavAdapter navAdapter;
	
	// 定时器
	Timer hideTimer;
	
	private String mediaUrl;
	
	private AudioManager audioManager;
	
	// 阅读时长 
	private Timer progressTimer;
	/**
	 * Both tasks are recreated in startTimers on each onResume and cancelled in onPause, because a
	 * cancelled TimerTask cannot be scheduled again.
	 */
	private TimerTask progressTask;
	private TimerTask studyTimeTask;
	/**
	 * Accumulated seconds of playback, loaded in initStudyRecord and written back on each tick of
	 * studyTimeTask while the video is playing.
	 */
	private int studySeconds;
	
	// 窗口手势
	private GestureDetector gestureDetector;
	
	// 窗口popupwindow
	private PopupWindow thumbPopup;
	private PopupWindow menuPopup;
	private PopupWindow listPopup;
	
	// popupwindow 内部控件
	private ListView thumbList;
	private PdfPageAdapter2 thumbAdapter;
	private ExpandableListView menuExpandableList;
	private ListView otherList;
	
	// PDF
	private MuPDFCore pdfCore;
	/**
	 * Every core opened by openPdf, including zero-page ones, so onDestroy can visit each of them.
	 */
	private List<MuPDFCore> openedCores = new ArrayList<MuPDFCore>();
	private PdfPageAdapter2 otherPdfAdapter;
	private String pdfPath;
	public int pageCount;
	/**
	 * 1-based page shown in pdfPageText; the matching pager item is currentPage-1.
	 */
	public int currentPage = 1;
	/**
	 * Lower bound in seconds for automatic paging: PPT_CHANGE only picks a page whose start time
	 * is at least this, so after a jump to a page or chapter earlier pages are not reselected.
	 * Seek bar drags reset it to 0.
	 */
	public int pageStartSeconds = 0;
	
	// 滚动状态 非0表示 滚动中
	public int scrollState = 0;
	// true 表示用户主动切换页面
	private boolean pageChangeByUser;
	// 定时器 用于PPT 切换
	private ScheduledExecutorService scheduler;
	
	// 当前菜单章节index
	public static int currentGroupIndex ;
	/**
	 * Static, so the values outlive this instance; -1 means no child row of the current group is
	 * current.
	 */
	public static int currentChildIndex = -1;
	private AudioManager backupAudioManager;
	private String currentMediaUrl;
	/**
	 * Playback position in milliseconds taken in onPause or on a manual page change; 0 means none,
	 * and the stored lesson location is used instead.
	 */
	private int savedPosition = 0;//视频保存位置
	
	/**
	 * Set by onDown and cleared after the first onScroll, so only the first scroll of a gesture
	 * switches into volume mode.
	 */
	private boolean touchDown = false;
	private AudioManager volumeManager;
	private int maxVolume;
	private int currentVolume;
	/**
	 * Stays 1 from the first scroll until onTouch sees ACTION_UP.
	 */
	private int volumeGestureState = 0; // 0:未开始 1:音量改变
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_course);
		ViewUtils.inject(this);
		// The extras keys "course", "scrom" and "user_course_id" must match what the launching
		// screen puts; scorm must be present, since its sco_url is read at once.
		course = (Course) this.getIntent().getSerializableExtra("course");
		scorm = (Scorm) this.getIntent().getSerializableExtra("scrom");
		userCourseId = this.getIntent().getIntExtra("user_course_id", -1);
		// 当前scorm包目录
		scoDir = scorm.getSco_url().split("/")[0];
		courseNameText.setText(scorm.getSco_name());
		
		// 加载本地课件数据
		loadCourseData();
		// initStudyRecord must run before onResume's startTimers, because it creates the
		// progressTimer that startTimers schedules on.
		initStudyRecord();
		
		// 加载资源
		try{
			// Order matters: initListPopup creates menuExpandableList and menuAdapter used later
			// by the menu popup's click handler, and every PDF step needs pdfPath from
			// loadCourseData. An exception is only logged and skips the steps after it.
			initThumbPopup();
			initMenuPopup();
			initListPopup();
			initPdfPager();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		gestureDetector = new GestureDetector(this, this);
		// Long-clickable views consume the down event in their own onTouchEvent, so later move
		// events keep arriving even though the gesture callbacks return false.
		pdfPager.setLongClickable(true);
		rootView.setLongClickable(true);
		gestureDetector.setIsLongpressEnabled(true);
		rootView.setOnTouchListener(this);
		
		//设置音量
		volumeManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// maxVolume caps the steps taken by onScroll; currentVolume is reread at each scroll.
		maxVolume = volumeManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// setupVideo starts playback and the PPT_CHANGE scheduler; MUSIC_HIDE then arms the
		// five-second auto-hide of the controls shown on entry.
		setupVideo();
		initAudio();
		mHandler.sendEmptyMessage(MUSIC_HIDE);
		
	}
	
	// 获取音频管理器
	private void initAudio(){
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	}
	
	// 页面切换
	private void switchPage(int index)
	{
		// Moves the pager only when the target differs, no scroll is in progress (scrollState 0)
		// and the user has not just turned the page, so automatic syncing never fights a swipe.
		if(index != pdfPager.getCurrentItem() && scrollState == 0 && pageChangeByUser == false){
			pdfPager.setCurrentItem(index, true);
		}
	}
	
	// 更新菜单选中状态
	private void updateMenuSelection(int currentSeconds)
	{
		// Menu positions are taken as ascending start times: group i covers [pos(i), pos(i+1)),
		// and the last group covers everything from its start on. E.g. positions 0:00, 2:00, 5:00
		// with currentSeconds 130 select group 1. With fewer than two groups the loop does nothing
		// and the indexes keep their old values.
		int menuSize = courseMenus.size();
		for(int i=0; i<menuSize-1; i++)
		{
			int start = parseTimeToSeconds(courseMenus.get(i).getPos());
			int end = parseTimeToSeconds(courseMenus.get(i+1).getPos());
			// 此处 i 即 为 groupIndex
			if(currentSeconds >= start && currentSeconds < end)
			{
				if(currentGroupIndex != i)currentGroupIndex = i;
				List<CourseMenuChild> childMenu = courseMenus.get(currentGroupIndex).getMenu();
				if(childMenu != null && childMenu.size() > 0){
					int childSize = childMenu.size();
					// Child x covers [pos(x), pos(x+1)); before the first child's start the index
					// is -1, and from the last child's start on it is the last child. E.g.
					// children at 2:10 and 3:00 with currentSeconds 130 give child 0; a single
					// child is decided by this line alone.
					currentChildIndex = currentSeconds >= parseTimeToSeconds(childMenu.get(0).getPos()) ? 0 : -1;
					for(int x=0; x<childSize-1; x++)
					{
						int childStart = parseTimeToSeconds(childMenu.get(x).getPos());
						int childEnd = parseTimeToSeconds(childMenu.get(x+1).getPos());
						if(currentSeconds >= childStart && currentSeconds < childEnd)
						{
							currentChildIndex = x;
							break;
						}
						else if(x== childSize-2 && currentSeconds >= childEnd)
						{
							currentChildIndex = childSize-1;
							break;
						}
					}
				}else{
					currentChildIndex = -1;
				}
				break;
			}
			// Past the last boundary the final group becomes current, always with no child
			// highlighted.
			if(i == menuSize-2 && currentSeconds >= end)
			{
				if(currentGroupIndex != i+1)currentGroupIndex = i+1;
				currentChildIndex = -1;
				break;
			}
		}
		// Groups are only expanded here, never collapsed, so earlier opened groups stay open.
		if(currentChildIndex >= 0)
			menuExpandableList.expandGroup(currentGroupIndex);
		
		menuAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A nonzero savedPosition means onPause captured a position, so playback resumes there
		// through tag 0; on the first resume it is 0 and the video is paused, leaving onPrepared
		// to start it.
		if(playIndex == selectedIndex && savedPosition !=0){
			startPlayback(0);
		}else{
			videoView.pause();
		}
		startTimers();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The position is captured before pausing; cancelling both tasks stops study time from
		// counting while the screen is hidden, and saveStudyProgress stores the position in whole
		// seconds.
		savedPosition = videoView.getCurrentPosition();
		studyTimeTask.cancel();
		progressTask.cancel();
		this.saveStudyProgress();
		videoView.pause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
		
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	
	// 开启阅读时长 累联播放进度 
	private void startTimers() {
		// Runs on the timer thread, so it only posts PROGRESS_CHANGED and leaves the seek bar
		// update to mHandler on the main thread.
		progressTask = new TimerTask() {
			@Override
			public void run() {
				if(videoView != null && videoView.isPlaying())
				mHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		};
		
		studyTimeTask = new TimerTask() {
			@Override
			public void run() {
				if(videoView != null && videoView.isPlaying()){
					// Each tick writes the running total, so at most about one second of study
					// time is lost if the process ends.
					studySeconds ++;
					databaseManager.updateScormSessionTime(scorm.getCourse_sco_id(), studySeconds, userCourseId);
				}
			}
		};
		
		// studyTimeTask waits one second before its first tick, so a resume does not count a
		// second at once; progressTask runs immediately and then at a fixed rate.
		progressTimer.schedule(studyTimeTask, 1000, 1000);
		progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
	}
	
	private void setupVideo(){
		// Download status 5 plays the local file that the download recorded; otherwise the file is
		// streamed from course_url + course_no + "/" + scoDir + "/1.mp3".
		if(databaseManager.getDownloadStatus(scorm.getCourse_sco_id()) == 5){
			// 说明已经下载了
			this.mediaUrl = databaseManager.findDownloadCourse(scorm.getCourse_sco_id()).getPath();
		}else{
			this.mediaUrl = this.course.getCourse_url()+this.course.getCourse_no()+"/"+scoDir+"/1.mp3";
		}
		currentMediaUrl = this.mediaUrl ;
		videoView.setVideoURI(Uri.parse(this.mediaUrl));
		videoView.start();
		// The stored lesson location is in seconds and seekTo takes milliseconds, hence the factor
		// 1000; e.g. a saved 95 seeks to 95000.
		int position = this.databaseManager.getScormLessonLocation(userCourseId, scorm.getCourse_sco_id());
		videoView.seekTo(position * 1000);
	
		// Stays up until onPrepared or onVideoError dismisses it; the isFinishing check avoids
		// showing a dialog on a closing activity.
		if(loadingDialog != null && !loadingDialog.isShowing() && !this.isFinishing()){
			loadingDialog.show();
		}
		
		progressBar.setOnSeekBarChangeListener(this);
		videoView.requestFocus();
		
		// Tapping the video toggles the overlay; returning false leaves the event unconsumed.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 根据当前控件状况 是否显示 隐藏控件
				if(titleLayout.getVisibility() == View.GONE){
					titleLayout.setVisibility(View.VISIBLE);
					controllerLayout.setVisibility(View.VISIBLE);
					leftLayout.setVisibility(View.VISIBLE);
					rightLayout.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(MUSIC_HIDE);
				}else{
					if(hideTimer != null)hideTimer.cancel();
					titleLayout.setVisibility(View.GONE);
					leftLayout.setVisibility(View.GONE);
					rightLayout.setVisibility(View.GONE);
					controllerLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// savedPosition is already in milliseconds, while the database fallback is in
				// seconds.
				if(savedPosition !=0){
					videoView.seekTo(savedPosition);
				}else{
					int position = databaseManager.getScormLessonLocation(userCourseId, scorm.getCourse_sco_id());
					videoView.seekTo(position * 1000);
				}
				
				// Playback is only started automatically when the play entry is the one on screen.
				if(playIndex == selectedIndex){
					startPlayback(1);
				}
				if(loadingDialog != null && loadingDialog.isShowing() && !StudyCourseActivity.this.isFinishing())
					loadingDialog.dismiss();
			}
		});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				onVideoError();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called.
				return true;
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		
		backupAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		
		// The scheduler runs on its own thread, so progressRunnable only posts PPT_CHANGE and
		// leaves all view access to mHandler; onDestroy shuts it down.
		scheduler =  Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(progressRunnable, 0, 1, TimeUnit.SECONDS);
		
	}
	
	
	/**
	 * 视频播放失败
	 */
	private void onVideoError(){
		if(loadingDialog != null && loadingDialog.isShowing() && !StudyCourseActivity.this.isFinishing())
			loadingDialog.dismiss();
		studyTimeTask.cancel();
		studyTimeTask.cancel();
		// stopPlayback releases the player, so a later start needs a new URI.
		videoView.stopPlayback();
		
		ToastUtils.show(this,R.string.audio_paly_err,Toast.LENGTH_SHORT );
	}
	
	private void initStudyRecord(){
		// progressTimer is created once here and reused by every startTimers call; only onDestroy
		// cancels it.
		progressTimer = new Timer();
		// 获取上次累计的学习时间
		this.studySeconds = this.databaseManager.getScormSessionTime(userCourseId, scorm.getCourse_sco_id());
		// 阅读次数加一
		int times = databaseManager.getScormLearnTimes(userCourseId, scorm.getCourse_sco_id());
		// Each opening of the screen adds one to the learn count, before any playback happens.
		databaseManager.updateScormLearnTimes(scorm.getCourse_sco_id(), times+1, userCourseId);
	}
		
	@OnClick({2131296483, 2131296514, 2131296536, 2131296515, 2131296753, 2131296979, 2131296615, 2131296407,
			2131296669, 2131296713})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root_view:
			// When another navigation entry is on screen there is no playback to control, so
			// showing the overlay leaves the controller hidden.
			if(playIndex == selectedIndex)
			{
				if(titleLayout.getVisibility() == View.GONE){
					titleLayout.setVisibility(View.VISIBLE);
					controllerLayout.setVisibility(View.VISIBLE);
					leftLayout.setVisibility(View.VISIBLE);
					rightLayout.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(MUSIC_HIDE);
				}else{
					if(hideTimer != null)hideTimer.cancel();
					titleLayout.setVisibility(View.GONE);
					controllerLayout.setVisibility(View.GONE);
				}
			}else{
				if(titleLayout.getVisibility() == View.GONE){
					titleLayout.setVisibility(View.VISIBLE);
					leftLayout.setVisibility(View.VISIBLE);
					rightLayout.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(MUSIC_HIDE);
				}else{
					if(hideTimer != null)hideTimer.cancel();
					titleLayout.setVisibility(View.GONE);
					controllerLayout.setVisibility(View.GONE);
				}
			}
			break;
		// 返回
		case R.id.iv_back:
			this.finish();
			break;
			
		// 章节目录
		case R.id.iv_menu:
			if(menuPopup != null){
				if(menuPopup.isShowing()){
					menuPopup.dismiss();
				}else{
					// Opening any popup hides the overlay layouts so they do not sit over it.
					menuPopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
					titleLayout.setVisibility(View.GONE);
					controllerLayout.setVisibility(View.GONE);
					leftLayout.setVisibility(View.GONE);
					rightLayout.setVisibility(View.GONE);
				}
			}
			break;
		
		// iv_thumb 切换PDF 效果图
		case R.id.iv_thumb:
			if(thumbPopup != null){
				if(thumbPopup.isShowing()){
					thumbPopup.dismiss();
				}else{
					thumbPopup.showAtLocation(rootView, Gravity.LEFT, 0, 0);
					titleLayout.setVisibility(View.GONE);
					controllerLayout.setVisibility(View.GONE);
					leftLayout.setVisibility(View.GONE);
					rightLayout.setVisibility(View.GONE);
					try{
						// List positions are 0-based while currentPage is 1-based; if the
						// selection throws, the screen is closed.
						thumbList.setSelection(currentPage-1);
					}catch(Exception e){
						finish();
					}
				}
			}
			break;
		// iv_list 目录 显示章节目录
		case R.id.iv_list:
			if(listPopup != null){
				if(listPopup.isShowing()){
					listPopup.dismiss();
				}else{
					listPopup.showAtLocation(rootView, Gravity.LEFT, 0, 0);
					menuAdapter.notifyDataSetChanged();
					titleLayout.setVisibility(View.GONE);
					controllerLayout.setVisibility(View.GONE);
					leftLayout.setVisibility(View.GONE);
					rightLayout.setVisibility(View.GONE);
				}
			}
			break;
		// rew 下一页
		case R.id.rew:
			// Moves forward one page, as its label says; pageChangeByUser makes onPageSelected
			// seek the audio to that page's time point, and ViewPager clamps an index past the
			// last page.
			if(pdfPager.getCurrentItem() < pageCount)
			{
				pageChangeByUser = true;
				pdfPager.setCurrentItem(pdfPager.getCurrentItem()+1, true);
			}
			break;
		// pause 暂停/播放
		case R.id.pause:
			// Playing pauses at once; resuming goes through startPlayback(1), which may first ask
			// in a dialog. The auto-hide timer is rearmed in both cases.
			if (videoView.isPlaying()) {
				videoView.pause();
				pauseButton.setImageResource(R.drawable.button_play);
			} else {
				startPlayback(1);
			}
			// 隐藏控制板
			if(hideTimer != null)hideTimer.cancel();
			mHandler.sendEmptyMessage(MUSIC_HIDE);
			break;
			
			// ffwd 上一页
		case R.id.ffwd:
			// Moves back one page, with the same user-change handling as rew.
			if(pdfPager.getCurrentItem() > 0)
			{
				pageChangeByUser = true;
				pdfPager.setCurrentItem(pdfPager.getCurrentItem()-1, true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Parses data.xml twice, once for the chapter menu and once for per-page time points, and
	 * course.xml for the navigation entries, all under the unit directory taken from the first
	 * segment of sco_url.
	 */
	public void loadCourseData() {
		// 1. 解析菜单
		courseMenus = chatCacheManager.parseCourseMenus(MyApplication.getNestedDir(course.getCourse_no(), scorm.getSco_url().split("/")[0])+"/data.xml");
		// 2. 解析时间点
		timePoints = chatCacheManager.parseDocumentPages(MyApplication.getNestedDir(course.getCourse_no(), scorm.getSco_url().split("/")[0])+"/data.xml");
		// 3. 课件目录
		courseNavs = chatCacheManager.parseCourseNavs(MyApplication.getNestedDir(course.getCourse_no(), scorm.getSco_url().split("/")[0])+"/course.xml");
		// Both navigation entries and time points are required, otherwise the screen finishes;
		// finish() only schedules closing, so onCreate carries on with the rest of its setup.
		if(courseNavs.size() > 0 && timePoints.size() > 0){
			// 获取播放index
			for(int i=0; i<courseNavs.size(); i++){
				// If several entries have action play, the last one wins; its src becomes pdfPath
				// for the main pager and thumbnails.
				if(courseNavs.get(i).getAction().equals("play")){
					playIndex = i;
					selectedIndex = playIndex;
					String mp3 = courseNavs.get(i).getSrc();
					this.pdfPath = MyApplication.getNestedDir(course.getCourse_no(), scoDir)+"/"+mp3;
				}
				// Entries whose src is exit are removed, and i steps back so the entry shifted
				// into slot i is checked next. E.g. removing index 2 of 5 moves old index 3 to 2,
				// which the next pass then reads.
				if(courseNavs.get(i).getSrc().equals("exit")){
					courseNavs.remove(i);
					i--;
				}
			}
		}else{
			finish();
		}
	}
	
	private void initMenuPopup(){
		// The panel takes a quarter of the screen width; PopupSwipeListener gets the same width
		// and the value 0, where the list popups pass 1.
		int width = screenWidth/4;
		View view = layoutInflater.inflate(R.layout.popup_menu, null);
		menuPopup = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
		menuPopup.setFocusable(true);
		
		menuPopup.setAnimationStyle(R.style.menuPopupAnimation);
		menuPopup.setBackgroundDrawable(new ColorDrawable(0));
		
		GestureDetector gesture = new GestureDetector(context, new PopupSwipeListener(menuPopup, width, 0));
		// Every touch is fed to the swipe detector, and false is returned so the popup's own views
		// still handle it.
		menuPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gesture.onTouchEvent(event);
				return false;
			}
		});
		ListView listView = (ListView)view.findViewById(R.id.mListMenu);
		// The adapter gets playIndex at construction and the chosen row through setSelectedIndex
		// on each click.
		navAdapter = new CourseNavAdapter(appContext,courseNavs,playIndex);
		listView.setAdapter(navAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			List<CourseNavchild> childList;
			CourseNavAdapter childAdapter;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
				navAdapter.setSelectedIndex(position);
				selectedIndex = position;
				otherListIndex = 0;
				// Picking any entry other than the play entry pauses the audio through
				// showOtherPdfList and swaps the main frame for a scrolling list of another PDF,
				// starting with the entry's first child file, so getList() must not be empty.
				if(playIndex != position){
					thumbButton.setImageResource(R.drawable.button_ppt_enable);
					thumbButton.setClickable(false);
					thumbButton.setVisibility(View.GONE);
					mainFrame.setVisibility(View.INVISIBLE);
					otherPdfLayout.setVisibility(View.VISIBLE);
					controllerLayout.setVisibility(View.GONE);
					String path = courseNavs.get(position).getList().get(0).getSrc();
					otherList.setVisibility(View.VISIBLE);
					loadOtherPdf(path);
					showOtherPdfList();
					childList = courseNavs.get(position).getList();
					childAdapter = new CourseNavAdapter(StudyCourseActivity.this, childList);
					otherList.setAdapter(childAdapter);
					
					// Replaced on every entry selection so it works on the current childList and
					// childAdapter; tapping the child already open does nothing.
					otherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							if(otherListIndex != position)
							{
								otherListIndex = position;
								childAdapter.setSelectedIndex(position);
								String path = childList.get(position).getSrc();
								loadOtherPdf(path);
							}
						}
					});
					
				}else{
					// Back on the play entry: the main frame, controls and chapter menu come back,
					// and showMenuList resumes the audio with startPlayback(1).
					thumbButton.setImageResource(R.drawable.button_ppt);
					thumbButton.setClickable(true);
					thumbButton.setVisibility(View.VISIBLE);
					mainFrame.setVisibility(View.VISIBLE);
					otherPdfLayout.setVisibility(View.GONE);
					controllerLayout.setVisibility(View.VISIBLE);
					leftLayout.setVisibility(View.VISIBLE);
					rightLayout.setVisibility(View.VISIBLE);
					showMenuList();
					menuExpandableList.setAdapter(menuAdapter);
				}
			}
		});
		
	}
	
	private void showOtherPdfList()
	{
		menuExpandableList.setVisibility(View.GONE);
		videoView.pause();
		otherList.setVisibility(View.VISIBLE);
	}
	private void showMenuList()
	{
		menuExpandableList.setVisibility(View.VISIBLE);
		otherList.setVisibility(View.GONE);
		startPlayback(1);
	}
	
	private void initThumbPopup() throws Exception{
		// Thumbnails take a third of the screen width and render pages of the main pdfPath.
		int width = this.screenWidth/3;
		View view = layoutInflater.inflate(R.layout.popu_thumb, null);
		thumbList = (ListView)view.findViewById(R.id.lv_thumb);
		thumbPopup = new PopupWindow(view,width, ViewGroup.LayoutParams.MATCH_PARENT);
		// 没有背景时 隐藏popu框时 无法触发popuwindow外部的onTouch事件 所以要加上背景
		thumbPopup.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		thumbPopup.setFocusable(true);
		thumbPopup.setTouchable(true);
		thumbPopup.setOutsideTouchable(true);
		
		thumbPopup.setAnimationStyle(R.style.listPopupAnimation);
		GestureDetector detector = new GestureDetector(context, new PopupSwipeListener(thumbPopup,width,1));
		thumbPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
		// A separate core over the same file as the pager; openPdf returns null for a zero-page
		// PDF, and a failure to open throws out to onCreate's catch.
		MuPDFCore pdfCore = openPdf(pdfPath);
		thumbAdapter = new PdfPageAdapter2(layoutInflater, pdfCore, width); 
		thumbList.setAdapter(thumbAdapter);
		thumbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Thumbnail rows map one to one onto pager items, both 0-based.
				pageChangeByUser = true;
				pdfPager.setCurrentItem(position, true);
			}
		});
		
	}
	
	/**
	 * One popup view holds both the chapter menu and otherList; showMenuList and showOtherPdfList
	 * swap which one is visible.
	 */
	private void initListPopup(){
		int width = this.screenWidth/3;
		View view = layoutInflater.inflate(R.layout.popup_list, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		menuExpandableList = (ExpandableListView)view.findViewById(R.id.elv_list);
		otherList = (ListView)view.findViewById(R.id.other_list);
		menuExpandableList.setLayoutParams(params);

		listPopup = new PopupWindow(view,width, ViewGroup.LayoutParams.MATCH_PARENT);
		listPopup.setBackgroundDrawable(new ColorDrawable(0));
		listPopup.setFocusable(true);
		listPopup.setTouchable(true);
		listPopup.setOutsideTouchable(true);
		
		listPopup.setAnimationStyle(R.style.listPopupAnimation);
		GestureDetector detector = new GestureDetector(context, 
				new PopupSwipeListener(listPopup,width,1));
		listPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
		
		// Must come after menuExpandableList is looked up above.
		initMenuAdapter();
		
	}
	
	private void  initMenuAdapter(){
		menuAdapter = new CourseMenuAdapter(layoutInflater, courseMenus);
		menuExpandableList.setAdapter(menuAdapter);
		// 菜单目录设置
		menuExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Jumps playback to the group's start time and sets pageStartSeconds so automatic
				// paging does not go back before it; returning false lets the list still expand or
				// collapse the group.
				currentGroupIndex = groupPosition;
				currentChildIndex = -1;
				String menuPos = courseMenus.get(groupPosition).getPos();
				int pos = parseTimeToSeconds(menuPos);
				pageStartSeconds = pos;
				videoView.seekTo(pos * 1000);
				// 更新选中状态
				menuAdapter.notifyDataSetChanged();
				return false;
			}
		});
		
		menuExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Same as a group click, but uses the child's own start time and highlights that
				// child.
				currentGroupIndex = groupPosition;
				currentChildIndex = childPosition;
				String childMenuPos = courseMenus.get(groupPosition).getMenu().get(childPosition).getPos();
				int pos = parseTimeToSeconds(childMenuPos);
				pageStartSeconds = pos;
				videoView.seekTo(pos * 1000);
				// 更新选中状态
				menuAdapter.notifyDataSetChanged();
				return false;
			}
		});
		
	}
	
	private void initPdfPager() throws Exception{
		// =============1.PDF 阅读===================
		MuPDFCore pdfCore = openPdf(pdfPath);
		// The frame is sized to the first page's aspect ratio at full screen height: e.g. a
		// 960x540 page on a 1080-pixel-high screen gives a width of 960*1080/540 = 1920.
		int height = MyApplication.getScreenHeight();
		PointF pp0 = pdfCore.getPageSize(0);
		int w0 = (int)((pp0.x * height)/pp0.y);
		// 根据PDF页面尺码 设置容器大小
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w0, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainFrame.setLayoutParams(params);
		
        PdfPagerAdapter adapter = new PdfPagerAdapter(layoutInflater, pdfCore);
		pageCount = pdfCore.countPages();
		pdfPageText.setText("1/"+pageCount);
        pdfPager.setAdapter(adapter);
        pdfPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Only a user-driven change seeks the audio: page i jumps to timePoints[i], and
				// savedPosition follows so startPlayback resumes there. Pages past the last time
				// point jump to it only if it is not behind the current position; e.g. a last
				// point of 2:30 seeks to 150000 ms only while playback is at or before it.
				if(pageChangeByUser == true){
					if(timePoints.size() > arg0)
					{
						String timePoint = timePoints.get(arg0);
						int pos = parseTimeToSeconds(timePoint);
						pageStartSeconds = pos;
						videoView.seekTo(pos * 1000);
						savedPosition = pos * 1000;
						startPlayback(1);
					}
					else
					{
						String lastTime = timePoints.get(timePoints.size()-1);
						int pos = parseTimeToSeconds(lastTime);
						int currentTime=videoView.getCurrentPosition();
						int lastToTime=pos*1000;
		
						if(lastToTime>=currentTime){
							pageStartSeconds = pos;
							savedPosition = lastToTime;
							videoView.seekTo(lastToTime);
							startPlayback(1);
						}
					}
				}
				// currentPage and the label update on every change, automatic or manual.
				currentPage = arg0+1;
				pdfPageText.setText(currentPage+"/"+pageCount);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// State 1 is SCROLL_STATE_DRAGGING, so any finger drag marks the change as
				// user-driven; state 0 is idle, which switchPage waits for.
				scrollState = arg0;
				// 用户手动切换页面
				if(arg0 == 1){
					pageChangeByUser = true;
				}
			}
		});
        pageCount = pdfCore.countPages();
        
        // A touch that moves at most 50 pixels on both axes between down and up is a tap that
        // toggles the overlay; longer moves are left to the pager as swipes. Every event also goes
        // to the activity's onTouch for volume gestures, whose result is returned.
        pdfPager.setOnTouchListener(new View.OnTouchListener() {
			
			private float downX;
			private float downY;
			boolean swiped = true; 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()== MotionEvent.ACTION_DOWN){
					this.downX = event.getX();
					this.downY = event.getY();
				}else if(event.getAction()== MotionEvent.ACTION_UP ){
					float upX = event.getX();
					float upY = event.getY();
					float xMove = upX - downX;
					float yMove = upY - downY;
					
					if(Math.abs(xMove) > 50 || Math.abs(yMove) >50 )
					{
						swiped = true;
					}else{
						swiped = false;
					}
					if(swiped == false)
					{
						if(titleLayout.getVisibility() == View.GONE){
							titleLayout.setVisibility(View.VISIBLE);
							controllerLayout.setVisibility(View.VISIBLE);
							leftLayout.setVisibility(View.VISIBLE);
							rightLayout.setVisibility(View.VISIBLE);
							mHandler.sendEmptyMessage(MUSIC_HIDE);
						}else{
							if(hideTimer != null)hideTimer.cancel();
							titleLayout.setVisibility(View.GONE);
							controllerLayout.setVisibility(View.GONE);
							leftLayout.setVisibility(View.GONE);
							rightLayout.setVisibility(View.GONE);
						}
						swiped = false;
					}
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//滚动捕获
				}
				return StudyCourseActivity.this.onTouch(v, event);
			}
		});
	}
	
	/**
	 *  通过MuPDFCore 打开PDF, 没有页面时返回null
	 */
	private MuPDFCore openPdf(String filename) throws Exception{
		// Each core is added to openedCores before the page check, so zero-page cores are kept
		// too; constructor failures propagate as exceptions.
		MuPDFCore pdfcore=null;
		pdfcore = new MuPDFCore(this, filename);
		openedCores.add(pdfcore);
		if(pdfcore != null && pdfcore.countPages() == 0) {
			return null;
		}
		return pdfcore;
	}
	
	/**
	 * 加载其他PDF
	 */
	private void loadOtherPdf(String parth) {
		// The path is relative to the unit directory, like pdfPath; each call opens a new core,
		// and none of them is closed before onDestroy.
		String url = MyApplication.getNestedDir(course.getCourse_no(),
				scoDir) + "/" + parth;
		try {
			 pdfCore = openPdf(url);
			 if(pdfCore == null){
					ToastUtils.show(appContext,"解析文件错误1!", Toast.LENGTH_SHORT);
			 }else{
				// Pages are rendered at full screen width; a null core shows the first error toast
				// and keeps the list's previous adapter, while an exception shows the second.
				otherPdfAdapter = new PdfPageAdapter2(layoutInflater,pdfCore,MyApplication.getScreenWidth());
				otherPdfList.setAdapter(otherPdfAdapter);
				// Same tap detection as the pager, except the controller stays hidden and
				// returning false leaves scrolling to the list.
				otherPdfList.setOnTouchListener(new View.OnTouchListener() {
					private float downX;
					private float downY;
					boolean swiped = true; 
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()== MotionEvent.ACTION_DOWN)
						{
							this.downX = event.getX();
							this.downY = event.getY();
						}
						else if(event.getAction()== MotionEvent.ACTION_UP )
						{
							float upX = event.getX();
							float upY = event.getY();
							
							float xMove = upX - downX;
							float yMove = upY - downY;
							
							if(Math.abs(xMove) > 50 || Math.abs(yMove) >50 )
							{
								swiped = true;
							}
							else
							{
								swiped = false;
							}
							if(swiped == false)
							{
								if(titleLayout.getVisibility() == View.GONE){
									titleLayout.setVisibility(View.VISIBLE);
									controllerLayout.setVisibility(View.GONE);
									leftLayout.setVisibility(View.VISIBLE);
									rightLayout.setVisibility(View.VISIBLE);
									mHandler.sendEmptyMessage(MUSIC_HIDE);
								}
								else
								{
									if(hideTimer != null)hideTimer.cancel();
									titleLayout.setVisibility(View.GONE);
									controllerLayout.setVisibility(View.GONE);
									leftLayout.setVisibility(View.GONE);
									rightLayout.setVisibility(View.GONE);
								}
								swiped = false;
							}
						}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							//滚动捕获
						}
						return false;
					}
				});
			 }
			 showPdfOnly();
		} catch (Exception e) {
			ToastUtils.show(appContext,"解析文件错误2!", Toast.LENGTH_SHORT);
		}
	}
	
	private void showPdfOnly()
	{
		mainFrame.setVisibility(View.GONE);
		otherPdfLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 将 "时:分:秒" 或 "分:秒" 转换为秒数
	 */
	public int parseTimeToSeconds(String date){
		// Spaces are removed from each field. Two fields are minutes:seconds, otherwise
		// hours:minutes:seconds; an unparsable seconds field counts as 0, an unparsable hour or
		// minute throws NumberFormatException, and a single field makes infos[1] throw. E.g.
		// "1:02:03" gives 3723 and "2: 30" gives 150.
		String[] infos = date.split(":");
		int hourIndex = 0;
		int minuteIndex = 0;
		int secondIndex = 0;
		if(infos.length == 2){
			minuteIndex = Integer.valueOf(infos[0].replace(" ", ""));
			try{
				secondIndex = Integer.valueOf(infos[1].replace(" ", ""));
			}catch(Exception e){
			}
		}else{
			hourIndex = Integer.valueOf(infos[0].replace(" ", ""));
			minuteIndex = Integer.valueOf(infos[1].replace(" ", ""));
			try{
				secondIndex = Integer.valueOf(infos[2].replace(" ", ""));
			}catch(Exception e){
				
			}
		}
		return hourIndex*3600+minuteIndex*60+secondIndex;
	}
	
	/**
	 * 每秒通知同步PPT页面与菜单
	 */
	Runnable progressRunnable = new Runnable(){
		@Override
		public void run() {
			Message message = mHandler.obtainMessage(PPT_CHANGE);       
			mHandler.sendMessage(message); 
		}
	};
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Seek bar units are whole seconds, because PROGRESS_CHANGED sets its max to the duration
		// in seconds. Only drags seek, and pageStartSeconds resets to 0 so automatic paging may
		// pick any earlier page. E.g. progress 3725 shows 01:02:05.
		if(fromUser) {
			// 根据拖动调整播放进度
			int totalSeconds = progress;
			pageStartSeconds = 0;
			int minute = totalSeconds/60;
			int hour = minute / 60;
			int second = totalSeconds % 60;
			minute= minute % 60;
			currentTimeText.setText(String.format("%02d:%02d:%02d", hour,minute,second));
			videoView.seekTo(totalSeconds*1000);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the auto-hide while dragging; onStopTrackingTouch rearms it.
		if(hideTimer != null)hideTimer.cancel();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.sendEmptyMessage(MUSIC_HIDE);
	}
	
	/**
	 * 退出页面时  保存当前的scorm 进度
	 */
	private void saveStudyProgress()
	{
		// The position is stored in whole seconds with the current time; 0 is not written, so a
		// player that has not moved keeps the earlier saved location.
		int savedSeconds = videoView.getCurrentPosition()/1000;
		String backupDate = DateUtils.getNow();
		if(savedSeconds != 0) {
			databaseManager.updateScormLessonLocation(savedSeconds, backupDate, scorm.getCourse_sco_id(), userCourseId);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow stops the PPT_CHANGE posts, and cancelling progressTimer ends both timer
		// tasks.
		videoView.pause();
		if(studyTimeTask != null)studyTimeTask.cancel();
		if(scheduler != null)scheduler.shutdownNow();
		if(progressTimer != null)progressTimer.cancel();
		for(MuPDFCore core : openedCores)core.e();
		savedPosition = 0;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// An up event ends the volume gesture; every event goes to gestureDetector, whose result
		// decides whether the touch is consumed.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			volumeGestureState = 0;
		}
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Marks the start of a gesture so the next onScroll switches into volume mode.
		touchDown = true;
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
		// Vertical drags change the music stream volume by one step per callback: distanceY is the
		// previous y minus the current y, so a move up of at least 2 dp raises it and a move down
		// lowers it, within 0..maxVolume. Flag 1 on adjustStreamVolume shows the system volume UI.
		if(touchDown){
			volumeGestureState = 1;
		}
		
		if (volumeGestureState == 1) {
			currentVolume = volumeManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				if (distanceY >= DensityUtil.dipToPx(this,2.0f)) {
					if (currentVolume < maxVolume) {
						currentVolume++;
						volumeManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE, 1);
					}
				} else if (distanceY <= -DensityUtil.dipToPx(this,2f)) {
					if (currentVolume > 0) {
						currentVolume--;
						int current = currentVolume;
						volumeManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER, 1);
					}
				}
				// Pins the stream to the counted currentVolume; this also runs for small vertical
				// moves where no step was taken.
				volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume, 0);
			}
		}
		// volumeGestureState stays 1 after this, so later scrolls of the same gesture keep
		// changing the volume.
		touchDown = false;
		return false;
	}
	
	/**
	 * Pauses first, then resumes by httpHelper.getNetworkType(): type 1 plays at once, type 2 asks
	 * in a dialog, and any other type plays only when the download status is 5. Tag 0 seeks to
	 * savedPosition as it is; any other tag uses savedPosition if nonzero, else the stored lesson
	 * location in seconds times 1000.
	 */
	public void startPlayback(int tag){
		videoView.pause();
		pauseButton.setImageResource(R.drawable.button_play);
		if(httpHelper.getNetworkType() == 1){
			// 判断网络的可用性
			if(tag == 0){
				 videoView.seekTo(savedPosition);
			}else{
				if(savedPosition !=0){
					videoView.seekTo(savedPosition);
				}else{
					int position = databaseManager.getScormLessonLocation(userCourseId, scorm.getCourse_sco_id());
					videoView.seekTo(position * 1000);
				}
			}
			videoView.start();
			pauseButton.setImageResource(R.drawable.button_stop);
		}else if(httpHelper.getNetworkType() == 2){
			// Until the user answers, the video stays paused from the first line of this method.
			CustomDialog builder = new CustomDialog(StudyCourseActivity.this.context);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_play);
			builder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(tag == 0){
						 videoView.seekTo(savedPosition);
					}else{
						if(savedPosition !=0){
							videoView.seekTo(savedPosition);
						}else{
							int position = databaseManager.getScormLessonLocation(userCourseId, scorm.getCourse_sco_id());
							videoView.seekTo(position * 1000);
						}
					}
					videoView.start();
					pauseButton.setImageResource(R.drawable.button_stop);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					videoView.pause();
					pauseButton.setImageResource(R.drawable.button_play);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else{
			// Any other network type only plays when the download status is 5, and otherwise just
			// shows a toast and stays paused.
			if(databaseManager.getDownloadStatus(scorm.getCourse_sco_id()) != 5){
				ToastUtils.show(appContext,R.string.network_not_available,Toast.LENGTH_SHORT );
			}else{
				if(tag == 0){
					 videoView.seekTo(savedPosition);
				}else{
					if(savedPosition !=0){
						videoView.seekTo(savedPosition);
					}else{
						int position = databaseManager.getScormLessonLocation(userCourseId, scorm.getCourse_sco_id());
						videoView.seekTo(position * 1000);
					}
				}
				videoView.start();
				pauseButton.setImageResource(R.drawable.button_stop);
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	
	/**
	 * Created on the main thread, so messages posted from timer and scheduler threads are handled
	 * there and all view updates run on the main thread. pageTimer is a daemon timer used only to
	 * schedule the restore of automatic paging.
	 */
	private Handler mHandler = new Handler() {
		// 用户主动切换页面后 恢复自动翻页的定时器
		private Timer pageTimer;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PROGRESS_CHANGED: {
				// Duration and position are truncated to seconds; the max and total label change
				// only when the duration differs. E.g. a 4000-second track shows 01:06:40.
				int totalTime = videoView.getDuration()/1000;
				int currentTime = videoView.getCurrentPosition()/1000;
				// 初始化视频进度时间
				if(progressBar.getMax() != totalTime) {
					progressBar.setMax(totalTime);
					int minute = totalTime/60;
					int second = totalTime % 60;
					minute= minute % 60;
					int hour = totalTime / 60 / 60;
					totalTimeText.setText(String.format("%02d:%02d:%02d", hour,minute,second));
				}
				progressBar.setProgress(currentTime);
				int minute = currentTime/60;
				int second = currentTime % 60;
				minute= minute % 60;
				int hour = currentTime / 60 / 60;
				currentTimeText.setText(String.format("%02d:%02d:%02d", hour,minute,second));
				break;
			}
			case MUSIC_HIDE:
				// Each MUSIC_HIDE creates a new Timer; the task checks visibility again, so an
				// overlay the user already hid is left alone.
				hideTimer = new Timer();
				hideTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(titleLayout.getVisibility() == View.VISIBLE){
							mHandler.sendEmptyMessage(MUSIC_HIDE_TIME_TASK);
						}
					}
				}, 5000);
				break;
			// 隐藏音乐播放控件面板
			case MUSIC_HIDE_TIME_TASK:
				titleLayout.setVisibility(View.GONE);
				leftLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.GONE);
				if(controllerLayout !=null )
				controllerLayout.setVisibility(View.GONE);
				break;
				
			case MSG_PLAYER_PROGRESS_CHANGE_BACKUP:
				pageChangeByUser = false;
				break;
			// Runs only while playing. Automatic paging cancels and drops pageTimer, discarding
			// any restore task still pending on it.
			case PPT_CHANGE: {
				if(pageTimer == null){
					pageTimer = new Timer(true);
				}
				if(videoView.isPlaying()){
					// The chapter menu follows playback only while the list popup is showing and
					// the pager is idle.
					int currentSeconds = videoView.getCurrentPosition()/1000;

					// 更新菜单选中状态
					if(scrollState == 0 && listPopup != null && listPopup.isShowing())
						updateMenuSelection(currentSeconds);
					if(pageChangeByUser == true)
					{
						// 用户主动切换期间不自动翻页
					}
					else 
					{
						pageTimer.cancel();
						pageTimer.purge();
						pageTimer = null;
						// Page i is chosen when currentSeconds lies in (start i, start i+1] and
						// start i is not before pageStartSeconds. E.g. with points 0:00, 0:30,
						// 1:00, 45 seconds picks page 1, exactly 30 seconds still picks page 0,
						// and with pageStartSeconds 60 the loop picks nothing.
						for(int i=0; i<timePoints.size()-1; i++)
						{
							int start = parseTimeToSeconds(timePoints.get(i));
							int end = parseTimeToSeconds(timePoints.get(i+1));
							if(currentSeconds > start && currentSeconds <= end && start >= pageStartSeconds)
							{
								switchPage(i);
								break;
							}
						}
						// 如果TIME POINT 的最后结束时间值 小于currentSeconds 则要找最后一页
						String lastTime = timePoints.get(timePoints.size()-1);
						// Beyond the last time point the last page is chosen, while the pager item
						// is below the number of time points.
						int lastTimeInts = parseTimeToSeconds(lastTime);
						if(currentSeconds > lastTimeInts)
						{
							if(pdfPager.getCurrentItem() < timePoints.size())
							{
								switchPage(timePoints.size()-1);
							}
						}
					}
					// 用户主动切换后  2秒后恢复自动翻页
					if(pageChangeByUser == true)
					{
						// While pageChangeByUser stays set, each tick schedules another two-second
						// restore, so the flag clears about two seconds after the first playing
						// tick that follows a manual change.
						TimerTask task = new TimerTask() {
							public void run() {
								mHandler.sendEmptyMessage(MSG_PLAYER_PROGRESS_CHANGE_BACKUP);
							}
						};
						
						if(pageTimer != null){
							pageTimer.schedule(task, 2000);
						}else{
							pageTimer = new Timer(true);
							pageTimer.schedule(task, 2000);
						}
					}
				}
				break;
			}
			case NETWORK_NOT_AVAILABLE_HADDLE:
				if(videoView.isPlaying()&&currentMediaUrl.contains(course.getCourse_url())){
					videoView.pause();
					pauseButton.setImageResource(R.drawable.button_play);
				}
				break;
			// 下载提示
			case SHOW_DOWNLOAD_PROMPT:
				showDownloadPrompt();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * While playback from a path containing the course URL is running, pauses and asks: continuing
	 * resumes and starts the first queued download if any, while the other button cancels each
	 * running download handler and sets every downloading record's status to 4. Both buttons reset
	 * the application page index to 0; when that playback is not running, DownloadDialogs takes
	 * over.
	 */
	public void showDownloadPrompt(){
		if(videoView.isPlaying()&&currentMediaUrl.contains(course.getCourse_url())){
			videoView.pause();
			pauseButton.setImageResource(R.drawable.button_play);
			CustomDialog builder = new CustomDialog(StudyCourseActivity.this.context);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_play);
			builder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.setPageIndex(0);
					videoView.start();
					pauseButton.setImageResource(R.drawable.button_stop);
					if(databaseManager.hasQueuedDownloads()){
						downloadController.downloadFirstPending();
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.setPageIndex(0);
					List<Download_Course> list = databaseManager.findDownloadingCourses();
					for(int i=0;i<list.size();i++){
						String course_sco_id = list.get(i).getCourse_sco_id();
						HttpHandler<File> handler =  DownloadManager2.handlers.get(course_sco_id);
						if(handler != null){
							handler.cancel();
						}
						databaseManager.updateDownloadCourseStatus(course_sco_id, 4);
					}
					dialog.dismiss();
			}});
			builder.create().show();
		}else{
			DownloadDialogs.showDownloadDialog(context, databaseManager, downloadController);
		}
		
	}
	
	// 切换title 与control 的显示状态
	public void toggleControls(){
		// Same toggle as the root_view click: when another navigation entry is on screen, showing
		// the overlay leaves the controller hidden.
		if(playIndex == selectedIndex)
		{
			if(titleLayout.getVisibility() == View.GONE){
				titleLayout.setVisibility(View.VISIBLE);
				controllerLayout.setVisibility(View.VISIBLE);
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(MUSIC_HIDE);
			}else{
				if(hideTimer != null)hideTimer.cancel();
				titleLayout.setVisibility(View.GONE);
				controllerLayout.setVisibility(View.GONE);
			}
		}else{
			if(titleLayout.getVisibility() == View.GONE){
				titleLayout.setVisibility(View.VISIBLE);
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(MUSIC_HIDE);
			}else{
				if(hideTimer != null)hideTimer.cancel();
				titleLayout.setVisibility(View.GONE);
				controllerLayout.setVisibility(View.GONE);
			}
		}
		
	}
}
