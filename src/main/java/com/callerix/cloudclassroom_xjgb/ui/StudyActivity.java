/*
 * Runs one lesson screen that plays a course video beside a paged document and keeps the two in
 * step. onCreate reads the course and lesson from the intent and parses the outline, the page
 * times and the nav entries from the lesson's local XML files. It then builds the nav bar, the
 * outline, the document pager and the video player, in that order. Two one-second timers started
 * in onResume post ticks to the main-thread handler and write study time to the database; each
 * tick moves the progress bar, the outline selection and the pager page to match playback. User
 * page flips, outline clicks and progress drags move the video the other way, coordinated through
 * the pageFlipping, seeking and chapterStart fields, while onPause saves the position and may
 * start an upload of study records.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CourseMenuAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.CourseNavAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.PdfPageAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.PdfPagerAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.CourseMenu;
import com.callerix.cloudclassroom_xjgb.bean.CourseMenuChild;
import com.callerix.cloudclassroom_xjgb.bean.CourseNav;
import com.callerix.cloudclassroom_xjgb.bean.CourseNavchild;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.view.dialog.CustomDialog;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StudyActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * Created during construction on the main thread, so the timer tasks in startTimers, which run
     * on a Timer thread, reach the views only by posting what codes here: 0 is the per-second
     * playback tick, 7 ends a manual page flip, 21 hides the controller, 23 dismisses the loading
     * dialog and 24 hides the page labels.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 更新播放进度条
                    int currentPos = videoView.getCurrentPosition() / 1000;
                    // Both values are whole seconds, the same unit as the progress bar and as the
                    // page and outline times read through DateUtils.parseToSeconds.
                    int durationSec = videoView.getDuration() / 1000;

                    // The max and the duration label are rewritten only when the duration changes,
                    // for example after a new source is prepared, instead of on every tick.
                    if (sbVideoProgress.getMax() != durationSec) {
                        sbVideoProgress.setMax(durationSec);
                        // Despite their names, second holds the minutes within the hour and
                        // mSecond the seconds; for 3725 s this gives minute 62, second 2, hour 1,
                        // mSecond 5 and the label 01:02:05.
                        int minute = durationSec / 60;
                        int second = minute % 60;
                        int hour = minute / 60;
                        int mSecond = durationSec % 60;
                        tvDuration.setText(String.format("%02d:%02d:%02d", hour,
                                second, mSecond));
                    }
                    // This setProgress is not from the user, so onProgressChanged ignores it and
                    // the tick cannot trigger a seek of its own.
                    sbVideoProgress.setProgress(currentPos);
                    int minute = currentPos / 60;
                    int second = minute % 60;
                    int hour = minute / 60;
                    int mSecond = currentPos % 60;
                    tvVideoProgress.setText(String.format("%02d:%02d:%02d",
                            hour, second, mSecond));

                    // A fresh daemon timer per tick; it is canceled at once unless a manual page
                    // flip is in progress, in which case it posts 7 after three seconds to clear
                    // pageFlipping so automatic paging can resume.
                    final Timer timer = new Timer(true);
                    // 定时更新课程目录状态
                    if (!seeking) {
                        // seeking is set by an outline click, so the tick right after it skips
                        // this sync and does not overwrite the clicked group and child; the flag
                        // is cleared again at the end of this case.
                        syncOutlineSelection(currentPos);
                    }

                    // Automatic paging picks the page whose span from its own time to the next
                    // page's time holds the position; with times 0, 30 and 90 s, position 45
                    // selects page 1 and position 100 selects the last page 2 through the
                    // final-pair branch. With fewer than two page times the loop does not run.
                    if (!pageFlipping) {
                        timer.cancel();
                        for (int i = 0; i < pageTimes.size() - 1; i++) {
                            int start = DateUtils.parseToSeconds(pageTimes
                                    .get(i));
                            int end = DateUtils.parseToSeconds(pageTimes
                                    .get(i + 1));
                            // start >= chapterStart keeps pages that begin before the last outline
                            // jump from being chosen; a progress-bar drag resets chapterStart to 0
                            // so every page qualifies again.
                            if (currentPos >= start && currentPos < end
                                    && start >= chapterStart) {
                                goToPage(i);
                                break;
                            }
                            if (i == (pageTimes.size() - 2) && currentPos >= end) {
                                goToPage(i + 1);
                                break;
                            }
                        }
                    }

                    if (pageFlipping) {
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(7);
                                timer.cancel();
                            }
                        }, 3000);
                    }
                    // Cleared on every tick that reaches here, so one outline click suppresses at
                    // most one outline sync.
                    seeking = false;
                    break;
                case 7:
                    // With the flag cleared, goToPage may again move the pager to follow the
                    // video.
                    pageFlipping = false;
                    break;
                case 21:
                    // Posted four seconds after the latest touch on the video by showControls.
                    controlerLayout.setVisibility(View.GONE);
                    controlerTitle.setVisibility(View.GONE);
                    break;
                case 23:
                    loadingDialog2.dismiss();
                    break;
                case 24:
                    // Posted four seconds after the document list comes to rest; a new touch
                    // scroll removes the pending message first.
                    tvPage.setVisibility(View.GONE);
                    tvPdfPage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @ViewInject(R.id.title)
    RelativeLayout titleBar;
    @ViewInject(R.id.left_fragment)
    LinearLayout leftFragment;
    @ViewInject(R.id.iv_enter_full)
    ImageView ivEnterFull;
    @ViewInject(R.id.imageView)
    ImageView coverImage;
    @ViewInject(R.id.iv_video_enter_full)
    ImageView ivVideoEnterFull;
    @ViewInject(R.id.rl_video_layout)
    RelativeLayout rlVideoLayout;
    @ViewInject(R.id.controler_title)
    RelativeLayout controlerTitle;
    @ViewInject(R.id.tv_title_name)
    TextView tvTitleName;
    @ViewInject(R.id.rl_container)
    RelativeLayout rlContainer;
    @ViewInject(R.id.ll_nav)
    LinearLayout llNav;

    // 视频播放
    @ViewInject(R.id.mVideoView)
    VideoView videoView;
    @ViewInject(R.id.sb_video_progress)
    SeekBar sbVideoProgress;
    @ViewInject(R.id.tv_video_progress)
    TextView tvVideoProgress;
    @ViewInject(R.id.tv_duration)
    TextView tvDuration;
    @ViewInject(R.id.play)
    ImageView playButton;
    @ViewInject(R.id.iv_play)
    ImageView ivPlay;
    @ViewInject(R.id.iv_volume)
    ImageView ivVolume;
    @ViewInject(R.id.sb_volume)
    SeekBar sbVolume;
    @ViewInject(R.id.outline)
    ExpandableListView outlineView;

    /**
     * Taken in onCreate and written by the resolution picker under the same key that setupVideo
     * and the fullscreen button read.
     */
    private SharedPreferences.Editor prefsEditor;
    private String videoUrl;

    private int savedVolume;// 静音前的音量
    /**
     * True while the user flips pages by dragging or with the prev and next buttons;
     * onPageSelected then seeks the video to the page's time, and while it is set the tick leaves
     * the pager alone.
     */
    protected boolean pageFlipping;
    /**
     * Last ViewPager scroll state; goToPage moves the pager only when it is 0, the idle state.
     */
    protected int scrollState;

    /**
     * Container size outside fullscreen, computed once in setupLayout and reapplied when leaving
     * either fullscreen mode.
     */
    private int normalWidth;
    private int normalHeight;

    /**
     * First path segment of the lesson URL; it names the lesson's local folder and the folder part
     * of streamed video URLs.
     */
    private String scoDir;
    /**
     * Local path of the document of the play nav entry, opened by openDocument.
     */
    private String docPath;
    /**
     * Index of the play nav entry; playNavIndex is assigned together with it in loadUserInfo and
     * nowhere else in this class.
     */
    private int initialPlayIndex;
    private Timer recordTimer;
    /**
     * Playing seconds accumulated for this lesson, seeded from the database in initStudyRecord and
     * incremented once per second of playback by recordTask.
     */
    private int studyTime;
    private float density;
    private Dialog loadingDialog2;
    /**
     * Drives progressTask, while recordTimer drives recordTask; onPause cancels only the tasks, so
     * onResume can schedule new ones on the same timers, and onDestroy cancels the timers.
     */
    private Timer playbackTimer;
    private AudioManager audioManager;
    private int maxVolume;
    private TimerTask progressTask;
    private TimerTask recordTask;
    private CourseMenuAdapter outlineAdapter;
    /**
     * Set by an outline click to skip the next outline sync in the tick.
     */
    private boolean seeking;
    private PdfPagerAdapter pdfPagerAdapter;
    /**
     * Core of the current document: first the pager's document from openDocument, then each
     * document opened through openPdf.
     */
    private MuPDFCore pdfCore;
    /**
     * Core used by the pager adapter; it stays the document from openDocument even after pdfCore
     * moves on to other documents.
     */
    private MuPDFCore pagerCore;
    /**
     * Replaced cores kept until onDestroy, which calls e() on each of them.
     */
    private List<MuPDFCore> oldCores = new ArrayList<MuPDFCore>();
    /**
     * Size of pdfLayout at its first layout, reused by restorePdfLayout and by the 4:3 adjustment
     * in openDocument.
     */
    private int pdfWidth;
    private int pdfHeight;

    // PDF相关
    @ViewInject(R.id.tv_Current_PageNum)
    TextView tvCurrentPageNum;
    @ViewInject(R.id.tv_Total_PageNum)
    TextView tvTotalPageNum;
    @ViewInject(R.id.ll_bottom)
    LinearLayout llBottom;
    @ViewInject(R.id.controler)
    RelativeLayout controlerLayout;

    @ViewInject(R.id.video_layout)
    RelativeLayout videoLayout;
    @ViewInject(R.id.pdf_layout)
    FrameLayout pdfLayout;
    @ViewInject(R.id.mViewPager)
    ViewPager viewPager;
    @ViewInject(R.id.lv_other_pdf)
    ListView otherPdfList;
    @ViewInject(R.id.outline2)
    ListView pdfOutlineList;
    /**
     * Same view id as ivEnterFull, so both fields point to the one button.
     */
    @ViewInject(R.id.iv_enter_full)
    ImageView ivEnterFullPdf;
    @ViewInject(R.id.ll_pdf_loading)
    LinearLayout llPdfLoading;
    @ViewInject(R.id.tv_page)
    TextView tvPage;
    @ViewInject(R.id.tv_pdf_page)
    TextView tvPdfPage;

    /**
     * Index of the first visible row of the document list, updated on every scroll.
     */
    protected int pdfPosition;
    /**
     * Read from the intent; -1 when the extra is missing.
     */
    protected int userCourseId;

    /**
     * Second video view, read only for its position when it is the one shown.
     */
    @ViewInject(R.id.videoViewFull)
    VideoView videoViewFull;
    @ViewInject(R.id.tv_copyright)
    TextView tvCopyright;

    @ViewInject(R.id.tv_resolution)
    TextView tvResolution;
    @ViewInject(R.id.ll_resolution)
    LinearLayout llResolution;
    @ViewInject(R.id.radioGroup)
    RadioGroup resolutionGroup;
    @ViewInject(R.id.rb01)
    RadioButton rbLowResolution;
    @ViewInject(R.id.rb02)
    RadioButton rbMediumResolution;
    @ViewInject(R.id.rb03)
    RadioButton rbHighResolution;
    @ViewInject(R.id.ll_video_cache)
    LinearLayout llVideoCache;

    private Course course;
    private Scorm scorm;
    /**
     * Document list size at its first layout after openPdf, restored when leaving PDF fullscreen.
     */
    private int listWidth;
    private int listHeight;
    private PdfPageAdapter pdfListAdapter;

    private int savedLeftWidth;// 全屏前左侧宽度
    private int savedLeftHeight;// 全屏前左侧高度
    private int savedVideoWidth;// 全屏前视频播放器宽度
    private int savedVideoHeight;// 全屏前视频播放器高度
    private int savedVideoLayoutWidth;// 全屏前RL宽度
    private int savedVideoLayoutHeight;// 全屏前RL高度
    private boolean downloadType;// 区分点击播放页面传过来的数据是不是下载课程
    private List<CourseMenu> menuList = new ArrayList<CourseMenu>();
    /**
     * Start time of each document page, in pager order; page i spans from entry i up to entry i+1.
     */
    private List<String> pageTimes = new ArrayList<String>();
    private List<CourseNav> navList = new ArrayList<CourseNav>();

    /**
     * Start, in seconds, of the last outline entry clicked; automatic paging ignores pages that
     * start earlier.
     */
    protected int chapterStart = 0;
    /**
     * Saved video position in milliseconds, not seconds; 0 means none saved, and playback then
     * falls back to the stored lesson location.
     */
    protected int playPosition = 0;
    /**
     * Selected row of the other-document outline; a click on the row already selected does not
     * reopen its document.
     */
    public int currentNavChild = 0;
    /**
     * Static, so the outline selection outlives the instance; onDestroy puts it back to group 0
     * and child -1, where -1 means only the group is selected.
     */
    public static int currentGroup;
    public static int currentChild = -1;
    private int playNavIndex;
    /**
     * Index of the selected nav entry while it is the play entry, otherwise -1; onResume reloads
     * playback only when it is not -1.
     */
    private int playNavPosition = -1;
    private boolean pdfFullscreen = false;
    private boolean videoFullscreen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        ViewUtils.inject(this);
        density = getResources().getDisplayMetrics().density;
        // 初始化参数数据
        course = (Course) getIntent().getSerializableExtra("course");
        scorm = (Scorm) getIntent().getSerializableExtra("scrom");
        userCourseId = getIntent().getIntExtra("user_course_id", -1);
        downloadType = getIntent().getBooleanExtra("DownloadType", false);
        // For a lesson URL such as a/index.html this keeps a.
        scoDir = scorm.getSco_url().split("/")[0];
        controlerTitle.setVisibility(View.GONE);
        tvTitleName.setText(scorm.getSco_name());
        loadUserInfo();
        initStudyRecord();
        setupLayout();
        buildNavBar();
        setupOutline();
        // A failure to open the document is only logged, so the rest of the screen still builds.
        try {
            openDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoadingDialog();
        setupVideo();
        setupVolume();
        setupResolution();
        // Assigned last; the resolution listener set up just before uses it only when a radio
        // button changes.
        prefsEditor = preferences.edit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New tasks are made on each resume because onPause canceled the previous ones, and a
        // canceled TimerTask cannot be scheduled again.
        startTimers();
        // Acts only while the play entry is selected; the dialog shown here is dismissed by
        // onPrepared or onPause.
        if (playNavPosition != -1) {
            loadingDialog2.show();
            // Resumes from the saved millisecond position through startPlayback(0) when one was
            // saved; otherwise the video stays paused.
            if (playNavIndex == initialPlayIndex && playPosition != 0) {
                startPlayback(0);
            } else {
                videoView.pause();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reads the position, in milliseconds, from whichever video view is visible, so onResume
        // and the prepared listener can seek back to it.
        if (videoView.isShown()) {
            playPosition = videoView.getCurrentPosition();
        } else if (videoViewFull.isShown()) {
            playPosition = videoViewFull.getCurrentPosition();
        }

        saveProgress();

        // Only the tasks stop; the timers stay alive for the next onResume.
        recordTask.cancel();
        progressTask.cancel();

        // 确认对话框，防止窗口溢出
        loadingDialog2.dismiss();

        // Study records of downloaded lessons are uploaded only when the network is available and
        // the database holds at least one active sync record.
        if (httpHelper.isNetworkAvailable() && downloadType) {
            if (databaseManager.findActiveScormSyncs().size() > 0) {
                new UploadTask().execute();
            }
        }
    }

    /**
     * Stores the playback position in seconds along with the current time; a zero position is
     * skipped, so a video that has not moved does not erase the stored location.
     */
    private void saveProgress() {
        int currentPos = videoView.getCurrentPosition() / 1000;
        // 当前时间
        String now = DateUtils.getNow();

        if (currentPos != 0) {
            databaseManager.updateScormLessonLocation(currentPos, now, scorm.getCourse_sco_id(),
                    userCourseId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Instance and static selection are reset so a new screen starts with no outline child
        // selected.
        playPosition = 0;
        StudyActivity.currentGroup = 0;
        StudyActivity.currentChild = -1;
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
        // pagerCore is the same object as pdfCore until openPdf replaces pdfCore; together with
        // the oldCores rule in openPdf, these identity checks make e() run once per core.
        if (pagerCore != null && pagerCore != pdfCore) {
            pagerCore.e();
        }
        pagerCore = null;
        for (MuPDFCore core : oldCores) {
            core.e();
        }
        if (pdfCore != null) {
            pdfCore.e();
            pdfCore = null;
        }
    }

    // 读取课程目录、页面时间点和导航数据
    public void loadUserInfo() {
        // All three lists come from the lesson's local folder: the outline and page times from
        // data.xml, the nav entries from course.xml.
        this.menuList = chatCacheManager.parseCourseMenus(MyApplication.getNestedDir(
                course.getCourse_no(), scorm.getSco_url().split("/")[0])
                + "/data.xml");
        this.pageTimes = this.chatCacheManager.parseDocumentPages(MyApplication.getNestedDir(
                course.getCourse_no(), scorm.getSco_url().split("/")[0])
                + "/data.xml");
        this.navList = this.chatCacheManager.parseCourseNavs(MyApplication.getNestedDir(
                course.getCourse_no(), scorm.getSco_url().split("/")[0])
                + "/course.xml");
        // Keeps the last play entry's index and document path; entries whose src is exit are
        // removed, and i-- revisits the index the next entry moved into, so the stored index
        // matches the filtered list.
        for (int i = 0; i < navList.size(); i++) {
            if (navList.get(i).getAction().equals("play")) {
                this.playNavIndex = i;
                this.initialPlayIndex = this.playNavIndex;
                String navName = navList.get(i).getSrc();
                docPath = MyApplication.getNestedDir(course.getCourse_no(),
                        scoDir) + "/" + navName;
            }
            if (navList.get(i).getSrc().equals("exit")) {
                navList.remove(i);
                i--;
            }
        }
    }

    // 初始化学习记录
    private void initStudyRecord() {
        // Only the timer is made here; its task is scheduled in startTimers from onResume.
        recordTimer = new Timer();
        // 获取上次更新后的学习时间
        studyTime = databaseManager.getScormSessionTime(userCourseId, scorm.getCourse_sco_id());
        // 累计次数加一
        int lastRequestTime = databaseManager.getScormLearnTimes(userCourseId,
                scorm.getCourse_sco_id());
        // Each opening counts once: a stored count of 3 becomes 4.
        int totalRequestTime = lastRequestTime + 1;
        databaseManager.updateScormLearnTimes(scorm.getCourse_sco_id(), totalRequestTime,
                userCourseId);
    }

    /**
     * 设置布局参数
     */
    private void setupLayout() {
        // 添加封面图片
        String path = MyApplication.getNestedDir(course.getCourse_no(), scoDir);
        // The first file ending in .jpg, in listFiles order, becomes the container background.
        File file = new File(path);
        File[] files = file.listFiles();
        String imagePath = null;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && files[i].getAbsolutePath().endsWith(".jpg")) {
                imagePath = files[i].getAbsolutePath();
                break;
            }
        }

        Drawable drawable = Drawable.createFromPath(imagePath);
        rlContainer.setBackgroundDrawable(drawable);

        // Height is the screen height less 45 dp and width follows a fixed height-to-width ratio
        // of 0.6865; an 800 px screen at density 1.5 gives 732 px high and about 1066 px wide.
        normalHeight = (int) (MyApplication.getScreenHeight() - 45 * density);
        normalWidth = (int) ((normalHeight) / 0.6865);
        LinearLayout.LayoutParams params = new LayoutParams(normalWidth,
                normalHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        rlContainer.setLayoutParams(params);
    }

    // 设置导航按钮
    private void buildNavBar() {
        // Kept so a click can reset every label to white before marking its own yellow.
        final ArrayList<View> navViews = new ArrayList<View>();
        for (int i = 0; i < navList.size(); i++) {
            final View navView = LayoutInflater.from(activity).inflate(
                    R.layout.study_nav_bar, null);
            final TextView navName = (TextView) navView
                    .findViewById(R.id.nav_name);
            final RelativeLayout navLayout = (RelativeLayout) navView
                    .findViewById(R.id.rl_nav);
            navViews.add(navView);
            // Screens under 7 inches get fixed pixel sizes, 105 by 40 for the inner layout and 110
            // by 40 for the item itself.
            if (DialogUtil.getScreenInches(this) < 7) {
                navLayout.setLayoutParams(
                    new android.widget.LinearLayout.LayoutParams(105, 40));
            }
            final String action = navList.get(i).getAction();
            // 设置名称
            navName.setText(navList.get(i).getName());
            // After the loop, playNavPosition is the index of the last item with the play
            // action. Without one it stays -1.
            if (action.equals("play")) {
                playNavPosition = i;
                navName.setTextColor(getResources().getColor(R.color.yel));
            } else {
                navName.setTextColor(getResources().getColor(R.color.white));
            }
            //7寸屏幕设备
            RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams llParam = null;
            if (DialogUtil.getScreenInches(this) < 7) {
                llParam = new LinearLayout.LayoutParams(110, 40);
            } else {
                llParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            // Margins are set only for three or five entries; other counts keep the default zero
            // margins.
            switch (navList.size()) {
                case 3:
                    rlParam.setMargins(getResources()
                        .getDimensionPixelOffset(R.dimen.study_nav_menu1_margin_left),
                    getResources().getDimensionPixelOffset(
                        R.dimen.study_nav_menu_margin_top), 0, 0);
                    llParam.setMargins(getResources().getDimensionPixelOffset(
                        R.dimen.study_nav_bt_margin_left), 0, 0, 0);
                    break;
                case 5:
                    rlParam.setMargins(getResources().getDimensionPixelOffset(
                        R.dimen.study_nav_menu_margin_left),
                        getResources().getDimensionPixelOffset(
                        R.dimen.study_nav_menu_margin_top), 0, 0);
                    break;
            }
            navView.setLayoutParams(llParam);
            // Each pass sets the same params on the shared bar, so the last pass decides its
            // margins.
            llNav.setLayoutParams(rlParam);

            llNav.addView(navView);
            final int navIndex = i;
            navLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 更改所有 文字颜色为白色
                    for (View navView : navViews) {
                        TextView navName = (TextView) navView
                                .findViewById(R.id.nav_name);
                        navName.setTextColor(getResources().getColor(
                                R.color.white));
                    }
                    // 更改 文字颜色为黄色
                    navName.setTextColor(getResources().getColor(R.color.yel));
                    // The play entry returns to video mode; any other entry saves progress, sets
                    // playNavPosition to -1 so onResume does not restart playback, and opens the
                    // first child document, so its child list must not be empty.
                    if (action.equals("play")) {
                        playNavPosition = navIndex;
                        //显示播放界面
                        showVideoMode();
                        updatePlayIcons();
                        if (outlineAdapter != null) {
                            outlineAdapter.notifyDataSetChanged();
                        }
                    } else {    
                        // 保存当前位置
                        saveProgress();
                        // 停用播放
                        playNavPosition = -1;
                        // 菜单
                        List<CourseNavchild> navChildList = navList
                                .get(navIndex).getList();
                        // 设置目录
                        showPdfList();
                        setupChildList(navChildList);

                        String path = navChildList.get(0).getSrc();
                        openPdf(path);
                    }
                }
            });
        }
    }

    /**
     * 切换到文档界面
     */
    private void showPdfList() {
        // Saves the position in milliseconds before pausing, so the prepared listener and onResume
        // can return to it.
        playPosition = videoView.getCurrentPosition();
        videoView.pause();
        videoLayout.setVisibility(View.GONE);
        llBottom.setVisibility(View.GONE);
        outlineView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        pdfOutlineList.setVisibility(View.VISIBLE);
        otherPdfList.setVisibility(View.VISIBLE);
        llPdfLoading.setVisibility(View.VISIBLE);
        ivEnterFullPdf.setVisibility(View.VISIBLE);
    }

    /**
     * 看视频界面转换
     */
    private void showVideoMode() {
        // Only network type 1 restarts the video automatically; otherwise it stays paused until
        // the play button is pressed.
        if (httpHelper.getNetworkType() == 1) {
            videoView.start();
        }
        videoLayout.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        outlineView.setVisibility(View.VISIBLE);
        otherPdfList.setVisibility(View.GONE);
        llPdfLoading.setVisibility(View.GONE);
        pdfOutlineList.setVisibility(View.GONE);
        tvPdfPage.setVisibility(View.GONE);
    }

    /**
     * 设置目录
     * 
     * @param navChildList
     */
    private void setupChildList(final List<CourseNavchild> navChildList) {
        final CourseNavAdapter adapter = new CourseNavAdapter(this, navChildList);
        pdfOutlineList.setAdapter(adapter);
        pdfOutlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A new document opens only when the tapped row differs from the current one; the
                // adapter is told which row to mark.
                if (currentNavChild != position) {
                    currentNavChild = position;
                    adapter.setSelectedIndex(position);
                    String path = navChildList.get(position).getSrc();
                    openPdf(path);
                }
            }
        });
    }

    /**
     * 加载PDF文件
     * 
     * @param path
     *            文件路径
     */
    private void openPdf(String path) {
        // path is relative to the lesson folder.
        String pathp = MyApplication.getNestedDir(course.getCourse_no(),
                scoDir) + "/" + path;
        MuPDFCore oldCore = pdfCore;
        try {
            // If the constructor throws, the document list is cleared and a message is shown.
            pdfCore = new MuPDFCore(this, pathp);
        } catch (Exception e1) {
            e1.printStackTrace();
            otherPdfList.setAdapter(null);
            llPdfLoading.setVisibility(View.GONE);
            DialogUtil.showToast(activity, R.string.cannot_open_document, Toast.LENGTH_SHORT);
            return;
        }
        // The previous core is kept for onDestroy instead of being released here; the pager's core
        // is left out because onDestroy handles it on its own.
        if (oldCore != null && oldCore != pagerCore) {
            oldCores.add(oldCore);
        }
        pdfListAdapter = new PdfPageAdapter(pdfCore, pdfLayout, this,
                llPdfLoading);
        otherPdfList.setAdapter(pdfListAdapter);
        // Each call adds another listener, each with its own firstLayout flag, so every listener
        // records the list size once.
        pdfLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean firstLayout = true;
                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            firstLayout = false;
                            listWidth = otherPdfList.getWidth();
                            listHeight = otherPdfList.getHeight();
                        }
                    }
                });
        otherPdfList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Coming to rest schedules message 24 to hide the page label in four seconds; a
                // touch scroll shows the label and drops any pending hide.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        handler.sendEmptyMessageDelayed(24, 4000);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        tvPdfPage.setVisibility(View.VISIBLE);
                        if (handler.hasMessages(24)) {
                            handler.removeMessages(24);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // One-based label: with first visible row 2 of 12 rows it shows 3/12.
                tvPdfPage.setText((firstVisibleItem+1)+"/"+totalItemCount);
                pdfPosition = firstVisibleItem;
            }
        });
    }

    /**
     * 添加章节目录
     */
    private void setupOutline() {
        outlineAdapter = new CourseMenuAdapter(layoutInflater, menuList);
        outlineView.setAdapter(outlineAdapter);
        outlineView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        // A group click selects the whole group, and seeking makes the next tick
                        // skip the outline sync so the selection is not overwritten.
                        currentGroup = groupPosition;
                        currentChild = -1;

                        seeking = true;
                        int groupStartOffset = DateUtils
                                .parseToSeconds(menuList.get(groupPosition)
                                        .getPos());
                        // Also limits automatic paging to pages starting at or after this time.
                        chapterStart = groupStartOffset;
                        videoView.seekTo(groupStartOffset * 1000);
                        
                        if (httpHelper.getNetworkType() == 1) {
                            videoView.start();
                        } else {
                            videoView.pause();
                        }
                        
                        outlineAdapter.notifyDataSetChanged();
                        // Returning false lets the list still expand or collapse the group.
                        return false;
                    }
                });

        outlineView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                            View v, int groupPosition, int childPosition,
                            long id) {
                        // Same as the group click, using the child's start time and selecting that
                        // child.
                        currentGroup = groupPosition;
                        currentChild = childPosition;

                        seeking = true;
                        int childStartOffset = DateUtils
                                .parseToSeconds(menuList.get(groupPosition)
                                        .getMenu().get(childPosition).getPos());
                        chapterStart = childStartOffset;
                        videoView.seekTo(childStartOffset * 1000);
                        if (httpHelper.getNetworkType() == 1) {
                            videoView.start();
                        } else {
                            videoView.pause();
                        }
                        outlineAdapter.notifyDataSetChanged();
                        return false;
                    }
                });
    }

    /**
     * 加载PDF文件
     * 
     * @throws Exception
     */
    private void openDocument() throws Exception {
        // createPdfCore also assigns pdfCore; a core whose a() returns 0 is treated as unusable,
        // and the alert's button finishes the activity.
        pdfCore = createPdfCore(docPath);
        if (pdfCore != null && pdfCore.a() == 0) {
            pdfCore = null;
        }
        if (pdfCore == null) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(R.string.cannot_open_document);
            alert.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alert.show();
            return;
        }

        tvCurrentPageNum.setText("1");
        tvTotalPageNum.setText(pdfCore.a() + "");// 设置总页数

        // The pager keeps this core even when openPdf later replaces pdfCore.
        pagerCore = pdfCore;
        pdfPagerAdapter = new PdfPagerAdapter(layoutInflater, pdfCore);
        viewPager.setAdapter(pdfPagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only a user flip moves the video: a page starting at 90 s seeks to 90000 ms.
                // Automatic paging runs with pageFlipping false, so it does not seek back.
                if (pageFlipping) {
                    // 跳转视频位置
                    int timeOffset = DateUtils.parseToSeconds(pageTimes
                            .get(position));
                    videoView.seekTo(timeOffset * 1000);
                    if (httpHelper.getNetworkType() == 1) {
                        videoView.start();
                    } else {
                        videoView.pause();
                    }
                    pageFlipping = false;
                }
                tvCurrentPageNum.setText(position + 1 + "");// 设置当前页数
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // Dragging starts a manual flip; the prev and next buttons set the same flag.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    pageFlipping = true;
                }
            }
        });

        PointF size = pdfCore.a(0);
        // Height over width of the PointF returned by a(0).
        final float ratio = size.y / size.x;
        // 按首页比例调整布局
        pdfLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean firstLayout = true;
                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            firstLayout = false;
                            pdfWidth = pdfLayout.getWidth();
                            pdfHeight = pdfLayout.getHeight();
                            int llBHeight = llBottom.getHeight();
                            int h = pdfWidth * 3 / 4;
                            if (Math.abs(ratio * 100 - 75) < 2) {
                                // 课程为4:3
                                LayoutParams lpParam = new LayoutParams(pdfWidth, h);
                                viewPager.setLayoutParams(lpParam);
                                tvCopyright.setVisibility(View.VISIBLE);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        pdfWidth, pdfHeight - h - llBHeight / 2);
                                tvCopyright.setLayoutParams(lp);
                            }
                        }
                    }
                });
    }
    
    /**
     * Writes pdfCore as well as returning it and returns null when a() gives 0; a constructor
     * exception reaches the caller.
     */
    private MuPDFCore createPdfCore(String _path) throws Exception {
        int lastSlashPos = _path.lastIndexOf('/');
        String fileName = lastSlashPos == -1 ? _path : _path
                .substring(lastSlashPos + 1);
        new String(fileName);
        pdfCore = new MuPDFCore(this, _path);
        if (pdfCore != null && pdfCore.a() == 0) {
            pdfCore = null;
        }
        return pdfCore;
    }

    /**
     * loadingDialog
     */
    private void showLoadingDialog() {
        // Back can cancel it but outside touches cannot; onPrepared, onVideoError and onPause
        // dismiss it.
        loadingDialog2 = new Dialog(this, R.style.mydialog);
        loadingDialog2.setContentView(R.layout.dialog_video_loading);
        loadingDialog2.setCancelable(true);
        loadingDialog2.setCanceledOnTouchOutside(false);
        loadingDialog2.show();
    }

    /**
     * 设置音量
     */
    private void setupVolume() {
        // Uses the music stream; the bar runs from 0 to that stream's maximum, and this class is
        // its listener.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        sbVolume.setMax(maxVolume);
        int currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        sbVolume.setProgress(currentVolume);
        sbVolume.setOnSeekBarChangeListener(this);
    }

    /**
     * 设置视频播放
     */
    private void setupVideo() {
        databaseManager.getDownloadStatus(scorm.getCourse_sco_id());
        // Quality 1, 2 or 3 is read from preferences under key, default 2; only courses with
        // definition 1 choose the _L or _H file, all others stream 1.mp4.
        int quality = preferences.getInt("key", 2);
        int definition = course.getDefinition();

        if (definition == 1) {
            if (quality == 1) {
                videoUrl = course.getCourse_url() + course.getCourse_no() + "/"
                        + scoDir + "/1_L.mp4";
            } else if (quality == 2) {
                videoUrl = course.getCourse_url() + course.getCourse_no() + "/"
                        + scoDir + "/1.mp4";
            } else if (quality == 3) {
                videoUrl = course.getCourse_url() + course.getCourse_no() + "/"
                        + scoDir + "/1_H.mp4";
            }
        } else {
            videoUrl = course.getCourse_url() + course.getCourse_no() + "/"
                    + scoDir + "/1.mp4";
        }
        // A completed download replaces the streamed URL with the local file path.
        if (databaseManager.isDownloadCompleted(scorm.getCourse_sco_id())) {
            Download_Course database_Course = databaseManager.findDownloadCourse(scorm
                    .getCourse_sco_id());
            if (database_Course != null) {
                videoUrl = database_Course.getPath();
            }
        }
        System.out.println(videoUrl);
        // The stored location is in seconds, hence the multiplication by 1000 for seekTo.
        int videoPos = databaseManager.getLessonLocationByScoId(scorm.getCourse_sco_id(),
                userCourseId);
        playbackTimer = new Timer();
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.seekTo(videoPos * 1000);
        sbVideoProgress.setOnSeekBarChangeListener(this);
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showControls();
                return false;
            }
        });

        // 视频准备完成时
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                // 视频界面可见时
                if (videoLayout.isShown()) {
                    if (playPosition != 0) {
                        videoView.seekTo(playPosition);
                    } else {
                        int videoPos = databaseManager.getLessonLocationByScoId(
                                scorm.getCourse_sco_id(), userCourseId);
                        videoView.seekTo(videoPos * 1000);
                    }
                    // Starts through startPlayback(1), which checks the network type first.
                    if (playNavIndex == initialPlayIndex) {
                        startPlayback(1);
                    } else {
                        videoView.pause();
                    }
                }
                // Runs whether or not the layout is shown, so icons, cache indicator and dialog
                // are reset after every load, including a resolution change.
                updatePlayIcons();
                llVideoCache.setVisibility(View.GONE);
                loadingDialog2.dismiss();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onVideoError();
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                
            }
        });
    }

    /**
     * Keeps both play buttons matching the player's state.
     */
    public void updatePlayIcons() {
        if (videoView.isPlaying()) {
            playButton
                    .setImageResource(R.drawable.btn_pause_blue);
            ivPlay.setImageResource(R.drawable.btn_pause);
        } else {
            playButton.setImageResource(R.drawable.btn_play_blue);
            ivPlay.setImageResource(R.drawable.btn_play);
        }
    }

    /**
     * Stops the timer tasks and playback, then shows a dialog whose button closes the activity.
     */
    private void onVideoError() {
        loadingDialog2.dismiss();
        recordTask.cancel();
        progressTask.cancel();
        videoView.stopPlayback();
        DialogUtil.showDialog(this, R.string.video_paly_err,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();// 关闭activity
                    }
                });
    }

    /**
     * 显示控制条
     */
    private void showControls() {
        // The title bar of the controller appears only in video fullscreen.
        controlerLayout.setVisibility(View.VISIBLE);
        if (videoFullscreen) {
            controlerTitle.setVisibility(View.VISIBLE);
        } else {
            controlerTitle.setVisibility(View.GONE);
        }
        // Removing any pending 21 first makes the four-second hide count from the latest touch.
        if (handler.hasMessages(21)) {
            handler.removeMessages(21);
        }
        handler.sendEmptyMessageDelayed(21, 4000);
    }

    private void startTimers() {
        // Posts a tick only while the video plays, so the handler does no progress work for a
        // paused video.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // 更新UI
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };

        // 记录学习时间
        recordTask = new TimerTask() {
            @Override
            public void run() {
                // 数据库保存学习进度
                if (videoView != null) {
                    // Counts playing seconds only, and each new total is written straight to the
                    // database.
                    if (videoView.isPlaying()) {
                        studyTime++;
                        databaseManager.updateScormSessionTime(scorm.getCourse_sco_id(), studyTime,
                                userCourseId);
                    }
                }
            }
        };
        // 定时更新
        recordTimer.schedule(recordTask, 1000, 1000);

        // 定时同步播放器进度
        playbackTimer.scheduleAtFixedRate(progressTask, 0, 1000);
    }

    /**
     * 根据视频时间同步目录选中
     * 
     * @param currentPos
     */
    private void syncOutlineSelection(int currentPos) {
        // Groups span from their start to the next group's start; with groups at 0, 60 and 120 s
        // and group 1's children at 60, 80 and 100 s, position 95 picks group 1, child 1, and 130
        // picks group 2 through the final-pair branch with child -1.
        for (int i = 0; i < menuList.size() - 1; i++) { // 遍历所有组
            int start = DateUtils.parseToSeconds(menuList.get(i).getPos());
            int end = DateUtils.parseToSeconds(menuList.get(i + 1).getPos());
            if (currentPos >= start && currentPos < end) {
                if (StudyActivity.currentGroup != i) {
                    StudyActivity.currentGroup = i;
                }
                List<CourseMenuChild> menuList1 = menuList.get(
                        StudyActivity.currentGroup).getMenu();
                if (menuList1 != null && menuList1.size() > 0) { // 遍历该组所有子目录
                    // With a single child the loop below does not run, so this default decides: 0
                    // once the child's start is reached, else -1.
                    StudyActivity.currentChild = currentPos >= DateUtils
                            .parseToSeconds(menuList1.get(0).getPos()) ? 0 : -1;
                    for (int j = 0; j < menuList1.size() - 1; j++) {
                        int start1 = DateUtils.parseToSeconds(menuList1.get(j)
                                .getPos());
                        int end1 = DateUtils.parseToSeconds(menuList1
                                .get(j + 1).getPos());
                        if (currentPos >= start1 && currentPos < end1) {
                            StudyActivity.currentChild = j;
                            break;
                        } else if (j == menuList1.size() - 2
                                && currentPos >= end1) {
                            StudyActivity.currentChild = menuList1.size() - 1;
                            break;
                        }
                    }
                } else {
                    StudyActivity.currentChild = -1;
                }
                break;
            } else if (i == menuList.size() - 2 && currentPos >= end) {
                if (StudyActivity.currentGroup != i + 1) {
                    StudyActivity.currentGroup = i + 1;
                }
                StudyActivity.currentChild = -1;
                break;
            }
        }
        // The group is expanded only when a child is selected; the adapter is refreshed either
        // way.
        if (StudyActivity.currentChild >= 0) {
            outlineView.expandGroup(StudyActivity.currentGroup);
        }
        outlineAdapter.notifyDataSetChanged();
    }

    /**
     * 根据影片播放的时间，跳转到对应的PDF页面
     * 
     * @param pageIndex
     */
    private void goToPage(int pageIndex) {
        // scrollState 0 is ViewPager's idle state; when any check fails the tick leaves the page
        // to the user.
        if (pageIndex != viewPager.getCurrentItem() && scrollState == 0
                && !pageFlipping) {
            viewPager.setCurrentItem(pageIndex, true);
        }
    }

    // 拖动进度条后待播放的位置（秒），-1 表示没有
    private int seekPosition = -1;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only user drags act, which keeps the tick's own setProgress calls from seeking.
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_video_progress:
                    // A drag clears the outline selection and sets chapterStart to 0 so automatic
                    // paging can pick any page again.
                    StudyActivity.currentGroup = -1;
                    StudyActivity.currentChild = -1;
                    // Remembered so the play button can seek here again before starting.
                    seekPosition = progress;
                    chapterStart = 0;
                    // Same split as the tick: progress 3725 gives 01:02:05.
                    int video_timeM = progress / 60;
                    int video_timeH = video_timeM / 60;
                    int video_timeS = progress % 60;
                    int video_timeM2 = video_timeM % 60;
                    tvVideoProgress.setText(String.format("%02d:%02d:%02d",
                            video_timeH, video_timeM2, video_timeS));
                    videoView.seekTo(progress * 1000);
                    break;

                case R.id.sb_volume:
                    updateVolume(progress);

                    sbVolume.setProgress(progress);
                    // Flag 0 changes the stream without asking for the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            progress, 0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * 上传学习进度
     */
    private class UploadTask extends AsyncTask<String, Object, Object> {
        String result = null;

        @Override
        protected String doInBackground(String... params) {
            // The sync runs on the background thread with sessionKey and userId; the returned
            // result is passed on to onPostExecute.
            return uploadProgress(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFinished((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String uploadProgress(String... params) {
            httpHelper.syncStudy(databaseManager,
                    sessionKey, userId);
            return result;
        }

        protected void onFinished(String results) {
            super.onPostExecute(results);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys refresh the bar and icon to one step below or above the current level, while
        // the stream is set to the level it already has; the method returns false for every key.
        int currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (currentVolume >= 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentVolume, 0);
                    updateVolume(currentVolume - 1);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (currentVolume <= maxVolume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentVolume, 0);
                    updateVolume(currentVolume + 1);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back leaves PDF fullscreen first, then video fullscreen, and finishes the
                // activity only when neither is active.
                if (pdfFullscreen) {
                    pdfFullscreen = false;
                    restorePdfLayout();
                    ivEnterFull.setImageResource(R.drawable.full_screen);
                } else if(videoFullscreen){
                    videoFullscreen = false;
                    exitVideoFullscreen();
                    ivVideoEnterFull.setImageResource(R.drawable.btn_fullsrc_blue);
                }else {
                    finish();
                }
                break;
        }
        return false;
    }

    /**
     * 改变音量图标
     * 
     * @param currentVolume
     */
    private void updateVolume(int currentVolume) {
        // Shows the minimum icon at 0 or below and refreshes the bar's maximum from the stream on
        // each call.
        if (currentVolume <= 0) {
            ivVolume.setImageResource(R.drawable.btn_volumemin);
        } else {
            ivVolume.setImageResource(R.drawable.btn_volumemax);
        }

        sbVolume.setProgress(currentVolume);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        sbVolume.setMax(maxVolume);
    }

    @OnClick({ R.id.play, R.id.iv_back, R.id.iv_enter_full, R.id.iv_pre,
            R.id.iv_next, R.id.iv_volume, R.id.ll_resolution, R.id.tv_resolution,
            R.id.iv_play, R.id.video_back, R.id.iv_video_enter_full })
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.video_back:
                videoFullscreen = false;
                exitVideoFullscreen();
                ivVideoEnterFull.setImageResource(R.drawable.btn_fullsrc_blue);
                break;
            case R.id.iv_video_enter_full:
                if (videoFullscreen) {
                    videoFullscreen = false;
                    exitVideoFullscreen();
                    ivVideoEnterFull.setImageResource(R.drawable.btn_fullsrc_blue);
                } else {
                    int quality = preferences.getInt("key", 2);
                    int definition = course.getDefinition();
                    // The listener is removed while the radio buttons are set to the saved
                    // quality, so setting them does not reload the video; setupResolution attaches
                    // it again.
                    resolutionGroup.setOnCheckedChangeListener(null);
                    if (definition == 1) {
                        if (quality == 1) {
                            tvResolution.setText(rbLowResolution.getText().toString());
                            rbLowResolution.setChecked(true);
                        } else if (quality == 2) {
                            tvResolution.setText(rbMediumResolution.getText().toString());
                            rbMediumResolution.setChecked(true);
                        } else if (quality == 3) {
                            tvResolution.setText(rbHighResolution.getText().toString());
                            rbHighResolution.setChecked(true);
                        }
                    }
                    setupResolution();
                    videoFullscreen = true;
                    // Sizes are saved before entering fullscreen; exitVideoFullscreen restores
                    // from them.
                    savedLeftWidth = leftFragment.getWidth();
                    savedLeftHeight = leftFragment.getHeight();
                    savedVideoWidth = videoLayout.getWidth();
                    savedVideoHeight = videoLayout.getHeight();
                    savedVideoLayoutWidth = rlVideoLayout.getWidth();
                    savedVideoLayoutHeight = rlVideoLayout.getHeight();
                    enterVideoFullscreen();
                    ivVideoEnterFull.setImageResource(R.drawable.btn_closesrc_blue);
                }
                break;
            case R.id.iv_play:
            case R.id.play:
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    // Applies a pending drag position first, then starts only on network type 1.
                    if (seekPosition != -1) {
                        videoView.seekTo(seekPosition * 1000);
                        seekPosition = -1;
                    }
                    if (httpHelper.getNetworkType() == 1) {
                        videoView.start();
                    }
                }
                updatePlayIcons();
                break;
            case R.id.iv_back:
                if (pdfFullscreen) {
                    pdfFullscreen = false;
                    restorePdfLayout();
                    ivEnterFull.setImageResource(R.drawable.full_screen);
                }else if(videoFullscreen){
                    videoFullscreen = false;
                    exitVideoFullscreen();
                    ivVideoEnterFull.setImageResource(R.drawable.btn_fullsrc_blue);
                }else {
                    finish();
                }
                break;
            case R.id.iv_enter_full:
                if (pdfFullscreen) {
                    pdfFullscreen = false;
                    restorePdfLayout();
                    ivEnterFull.setImageResource(R.drawable.full_screen);
                } else {
                    enterPdfFullscreen();
                    pdfFullscreen = true;
                    ivEnterFull.setImageResource(R.drawable.quit_screen);
                }
                break;
            case R.id.iv_pre:
                // Marks a manual flip so onPageSelected seeks the video to the new page's time.
                pageFlipping = true;
                if (viewPager.getCurrentItem() >= 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }
                break;
            case R.id.iv_next:
                pageFlipping = true;
                if (viewPager.getCurrentItem() + 1 <= pdfPagerAdapter.getCount()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                break;
            case R.id.iv_volume:
                // Muting saves the level so a second tap restores it.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                    // 静音
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0, 0);
                    updateVolume(0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume, 0);
                    updateVolume(savedVolume);
                }
                break;
            case R.id.tv_resolution:
                llResolution.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_resolution:
                llResolution.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 退出全屏PDF
     */
    private void restorePdfLayout() {
        // Puts back the sizes from setupLayout and from the first layouts of pdfLayout and the
        // document list, and points the page adapter at pdfLayout again.
        titleBar.setVisibility(View.VISIBLE);
        llNav.setVisibility(View.VISIBLE);
        leftFragment.setVisibility(View.VISIBLE);

        LayoutParams lp = new LinearLayout.LayoutParams(normalWidth,
                normalHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        rlContainer.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                pdfWidth, pdfHeight);
        lp1.addRule(RelativeLayout.ALIGN_TOP, leftFragment.getId());
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp1.rightMargin = 30;
        lp1.topMargin = 5;
        pdfLayout.setLayoutParams(lp1);

        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(listWidth,
                listHeight);
        otherPdfList.setLayoutParams(lp3);
        pdfListAdapter.setContainer(pdfLayout);

    }

    /**
     * 全屏显示PDF
     */
    private void enterPdfFullscreen() {
        // Hides the title, nav bar and left pane and gives container, pdfLayout and list the full
        // screen size.
        titleBar.setVisibility(View.GONE);
        llNav.setVisibility(View.GONE);
        leftFragment.setVisibility(View.GONE);
        LayoutParams lp = new LinearLayout.LayoutParams(
                MyApplication.getScreenWidth(),
                MyApplication.getScreenHeight());
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        rlContainer.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                MyApplication.getScreenWidth(),
                MyApplication.getScreenHeight());
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pdfLayout.setLayoutParams(lp1);

        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                MyApplication.getScreenWidth(),
                MyApplication.getScreenHeight());
        otherPdfList.setLayoutParams(lp3);
        pdfListAdapter.setContainer(pdfLayout);
    }

    /**
     * 全屏视频播放
     */
    private void enterVideoFullscreen() {
        controlerTitle.setVisibility(View.VISIBLE);
        pdfLayout.setVisibility(View.INVISIBLE);
        llBottom.setVisibility(View.INVISIBLE);
        titleBar.setVisibility(View.GONE);
        coverImage.setVisibility(View.INVISIBLE);
        llNav.setVisibility(View.INVISIBLE);
        outlineView.setVisibility(View.INVISIBLE);
        // The resolution picker is hidden for downloaded lessons and for courses with definition
        // 0.
        if (databaseManager.isDownloadCompleted(scorm.getCourse_sco_id())
                || course.getDefinition() == 0) {
            tvResolution.setVisibility(View.GONE);
        } else {
            tvResolution.setVisibility(View.VISIBLE);
        }

        // Container and video layout take the full screen size, and the left pane is aligned right
        // at full size.
        LayoutParams lp = new LayoutParams(
                MyApplication.getScreenWidth(),
                MyApplication.getScreenHeight());
        lp.gravity = Gravity.CENTER;
        rlContainer.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                MyApplication.getScreenWidth(),
                MyApplication.getScreenHeight());
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        leftFragment.setLayoutParams(lp1);

        videoLayout.setLayoutParams(lp);
        videoLayout.setBackgroundColor(getResources().getColor(R.color.black));

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                MyApplication.getScreenWidth(),
                MyApplication.getScreenHeight());
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlVideoLayout.setLayoutParams(lp2);
    }

    /**
     * 退出全屏视频播放
     */
    private void exitVideoFullscreen() {
        controlerTitle.setVisibility(View.GONE);
        pdfLayout.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        llNav.setVisibility(View.VISIBLE);
        outlineView.setVisibility(View.VISIBLE);
        tvResolution.setVisibility(View.GONE);

        LayoutParams lp = new LinearLayout.LayoutParams(normalWidth,
                normalHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        rlContainer.setLayoutParams(lp);

        // Relies on the sizes saved when entering fullscreen; the margins come from dimension
        // resources.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                savedLeftWidth, savedLeftHeight);
        lp1.setMargins(
                getResources().getDimensionPixelSize(R.dimen.left_fragment_margin_left),
                getResources().getDimensionPixelSize(R.dimen.left_fragment_margin_top), 0,
                getResources().getDimensionPixelSize(R.dimen.left_fragment_margin_bottom));

        leftFragment.setLayoutParams(lp1);

        LayoutParams lp2 = new LayoutParams(savedVideoWidth, savedVideoHeight);
        videoLayout.setLayoutParams(lp2);
        videoLayout.setBackgroundResource(R.drawable.gray);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                savedVideoLayoutWidth, savedVideoLayoutHeight);
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlVideoLayout.setLayoutParams(lp3);
    }

    /**
     * 设置清晰度
     */
    public void setupResolution() {
        resolutionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The position is saved in milliseconds before reloading; onPrepared seeks to it
                // again once the new source is ready.
                if (videoView.isShown()) {
                    playPosition = videoView.getCurrentPosition();
                } else if (videoViewFull.isShown()) {
                    playPosition = videoViewFull.getCurrentPosition();
                }
                switch (checkedId) {
                    case R.id.rb01:
                        tvResolution.setText(rbLowResolution.getText().toString());
                        llResolution.setVisibility(View.GONE);
                        prefsEditor.putInt("key", 1);
                        prefsEditor.commit();
                        // Each choice stores the quality and rebuilds the streamed URL from the
                        // course URL, course number and lesson folder.
                        videoUrl = course.getCourse_url()
                                + course.getCourse_no() + "/" + scoDir + "/1_L.mp4";
                        break;
                    case R.id.rb02:
                        tvResolution.setText(rbMediumResolution.getText().toString());
                        llResolution.setVisibility(View.GONE);
                        prefsEditor.putInt("key", 2);
                        prefsEditor.commit();
                        videoUrl = course.getCourse_url() + course.getCourse_no()
                                + "/" + scoDir + "/1.mp4";
                        break;
                    case R.id.rb03:
                        tvResolution.setText(rbHighResolution.getText().toString());
                        llResolution.setVisibility(View.GONE);
                        prefsEditor.putInt("key", 3);
                        prefsEditor.commit();
                        videoUrl = course.getCourse_url() + course.getCourse_no()
                                + "/" + scoDir + "/1_H.mp4";
                        break;
                }
                // The cache indicator stays visible until onPrepared hides it.
                llVideoCache.setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.parse(videoUrl));
                videoView.seekTo(playPosition);
            }
        });
    }

    /**
     * 根据网络状态开始播放
     * 
     * @param newPosition
     *            为0时回到暂存位置，否则优先用暂存位置，没有时取学习记录
     */
    public void startPlayback(final int newPosition) {
        // Pauses and shows play icons first, so any branch that does not start playback leaves the
        // controls in the paused state.
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_play_blue);
        ivPlay.setImageResource(R.drawable.btn_play);
        // Network type 1 plays directly, type 2 asks for confirmation, and any other type plays
        // only a lesson whose download status is 5.
        if (httpHelper.getNetworkType() == 1) {
            if (newPosition == 0) {
                videoView.seekTo(playPosition);
            } else {
                // 继续上次播放的位置
                if (playPosition != 0) {
                    videoView.seekTo(playPosition);
                } else {
                    // 没有暂存位置时取学习记录
                    int recordPlaytime = databaseManager.getScormLessonLocation(userCourseId,
                            scorm.getCourse_sco_id());
                    videoView.seekTo(recordPlaytime * 1000);
                }
            }
            videoView.start();
            playButton
            .setImageResource(R.drawable.btn_pause_blue);
            ivPlay.setImageResource(R.drawable.btn_pause);
        } else if (httpHelper.getNetworkType() == 2) {
            // The positive button repeats the seek and start of the direct case; the negative one
            // keeps the video paused.
            final CustomDialog mDialog = new CustomDialog(context);
            mDialog.setTitle(R.string.Customdialog_title);
            mDialog.setMessage(R.string.Customdialog_play);
            mDialog.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (newPosition == 0) {
                                videoView.seekTo(playPosition);
                            } else {
                                // 继续上次播放的位置
                                if (playPosition != 0) {
                                    videoView.seekTo(playPosition);
                                } else {
                                    // 没有暂存位置时取学习记录
                                    int recordPlaytime = databaseManager
                                            .getScormLessonLocation(userCourseId,
                                                    scorm.getCourse_sco_id());
                                    videoView.seekTo(recordPlaytime * 1000);
                                }
                            }
                            videoView.start();
                            playButton
                                    .setImageResource(R.drawable.btn_pause_blue);
                            ivPlay.setImageResource(R.drawable.btn_pause);
                            dialog.dismiss();
                        }
                    });
            mDialog.setNegativeButton(R.string.Customdialog_left,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            videoView.pause();
                            playButton.setImageResource(R.drawable.btn_play_blue);
                            ivPlay.setImageResource(R.drawable.btn_play);
                            dialog.dismiss();
                        }
                    });
            mDialog.create().show();
        } else {// 网络不可用
            // 看离线文件夹下有没有
            if (databaseManager.getDownloadStatus(scorm.getCourse_sco_id()) != 5) {
                DialogUtil.showToast(activity,
                        R.string.network_not_available, Toast.LENGTH_SHORT);
            } else {// 离线视频直接播放
                if (newPosition == 0) {
                    videoView.seekTo(playPosition);
                } else {
                    // 继续上次播放的位置
                    if (playPosition != 0) {
                        videoView.seekTo(playPosition);
                    } else {
                        // 没有暂存位置时取学习记录
                        int recordPlaytime = databaseManager.getScormLessonLocation(userCourseId,
                                scorm.getCourse_sco_id());
                        videoView.seekTo(recordPlaytime * 1000);
                    }
                }
                videoView.start();
                playButton.setImageResource(R.drawable.btn_pause_blue);
                ivPlay.setImageResource(R.drawable.btn_pause);
            }
        }
    }
}
