/*
 * Builds the recommendation screen shown inside MainActivity: a swipeable banner with dot
 * indicators, one block of course grids per category, and a grid of recommended teachers. On
 * creation or pull-down refresh, when a network is available, it POSTs for the recommendation JSON
 * and downloads it into a per-user cache file. Whether that download succeeds or fails,
 * loadUserInfo reads the file, parses it with Gson and hands the lists to showContent, which
 * builds the banner and the category blocks. Without a network the cached file is read directly. A
 * java.util.Timer task posts message 500 to a UI-thread handler every 5 seconds to advance the
 * banner; onResume starts it, while onPause and touches on the banner stop it.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CourseGridAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.TeacherAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.RecommendPagerAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Recommend;
import com.callerix.cloudclassroom_xjgb.bean.RecommendBig;
import com.callerix.cloudclassroom_xjgb.bean.RecommendCourse;
import com.callerix.cloudclassroom_xjgb.bean.RecommendSmall;
import com.callerix.cloudclassroom_xjgb.bean.RecommendTeacher;
import com.callerix.cloudclassroom_xjgb.bean.Teacher;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.ui.CourseListActivity;
import com.callerix.cloudclassroom_xjgb.ui.MainActivity;
import com.callerix.cloudclassroom_xjgb.ui.MicroActivity;
import com.callerix.cloudclassroom_xjgb.ui.NotificationActivity;
import com.callerix.cloudclassroom_xjgb.ui.SetActivity;
import com.callerix.cloudclassroom_xjgb.ui.TeacherMoreActivity;
import com.callerix.cloudclassroom_xjgb.view.BadgeView;
import com.callerix.cloudclassroom_xjgb.view.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 推荐课程
 */
public class RecommendFragment extends BaseFragment {

    @ViewInject(R.id.vp)
    ViewPager bannerPager;

    @ViewInject(R.id.ll_dot)
    LinearLayout dotLayout;

    @ViewInject(R.id.iv_more)
    ImageView moreIcon;

    @ViewInject(R.id.ll_view)
    LinearLayout categoryLayout;

    @ViewInject(R.id.tv_category)
    TextView categoryNameText;

    @ViewInject(R.id.gv_course)
    MyGridView courseGrid;

    @ViewInject(R.id.fl_notice)
    FrameLayout noticeLayout;

    @ViewInject(R.id.badgeView)
    BadgeView badgeView;

    @ViewInject(R.id.gview)
    MyGridView teacherGrid; // 推荐教师

    @ViewInject(R.id.tv_teacher)
    TextView teacherCategoryText; // 推荐教师分类名称

    @ViewInject(R.id.rl_teacher)
    RelativeLayout teacherLayout; // 推荐教师布局

    private TeacherAdapter teacherAdapter;

    /**
     * Sized to bigBanners in setupBanner and filled by setupBannerDots, so index i is the dot for
     * banner i.
     */
    private ImageView[] dotImages; // Banner滚动的小圆点
    /**
     * Written by the page-change listener and by the handler before it advances the pager.
     */
    private int currentBannerPage; // banner当前页

    /**
     * Used as the Context for intents, adapters, inflation and toasts.
     */
    private Activity hostActivity;
    @ViewInject(R.id.tv_bar_name)
    TextView titleText;

    @ViewInject(R.id.iv_back)
    ImageView backIcon;

    @ViewInject(R.id.iv_set)
    ImageView setIcon;

    @ViewInject(R.id.pull_refresh_scrollview)
    PullToRefreshScrollView refreshScrollView;

    @ViewInject(R.id.page_view)
    FrameLayout pageView;

    /**
     * Replaced wholesale by loadUserInfo on each successful parse, so setupBanner must run after
     * it to pick up the new list.
     */
    private List<RecommendBig> bigBanners = new ArrayList<>(); // 大分类Banner

    /**
     * Holds only the categories whose course list is non-empty, as filtered in loadUserInfo.
     */
    private List<RecommendSmall> smallCategories = new ArrayList<>(); // 小分类

    /**
     * Cleared by touch down or move and set again on release; the timer task and the handler both
     * check it, so a queued switch is dropped while a finger is on the banner.
     */
    private boolean autoScrollEnabled = true; // banner自动滚动开关
    /**
     * One Timer serves the whole fragment lifetime; each start creates a new TimerTask on it, and
     * onDestroy cancels the timer itself.
     */
    private Timer timer = new Timer();
    private TimerTask autoScrollTask;
    private MainActivity mainActivity;

    /**
     * 推荐数据的本地缓存文件路径
     */
    private String jsonPath;
    /**
     * 课程分类（类型）
     */
    private int categoryType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        // The cast requires the host to be MainActivity, otherwise a ClassCastException is thrown
        // here; its loadingDialog is shared by the load and hide steps below.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's own layout params from XML are
        // not applied.
        View rootView = inflater
                .inflate(R.layout.fragment_main, null);
        // Binds every @ViewInject field and the @OnClick handler to views of the inflated root;
        // the fields are null until this runs.
        ViewUtils.inject(this, rootView);

        setIcon.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        noticeLayout.setVisibility(View.GONE);// 隐藏通知的Icon
        titleText.setText(R.string.fm_recommend);

        // Banner height scales with screen width at a fixed 664:2048 ratio using integer math; for
        // a 1080 px wide screen, 1080 * 664 / 2048 = 350 px.
        int viewPageHeight = MyApplication.getScreenWidth() * 664 / 2048;
        LinearLayout.LayoutParams PageViewlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewPageHeight);
        pageView.setLayoutParams(PageViewlp);

        // The cache file lives under the per-user JSON directory, so each user keeps a separate
        // copy of the recommendation data.
        jsonPath = MyApplication.getUserJsonDir() + "/recommendJson.json";

        refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 设置下拉刷新
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (networkState.isNetworkAvailable()) {
                    mainActivity.loadingDialog.show();
                    requestRecommendData();
                } else {
                    DialogUtil.showToast(hostActivity,
                            R.string.network_not_available, 0);
                }
                // The pull indicator is closed straight away rather than when the request ends;
                // the new content appears later, when the download callback runs loadUserInfo.
                refreshScrollView.onRefreshComplete();
            }
        });

        // Initial load: online, the download is started and the view fills in from its callback;
        // offline, whatever was cached earlier is shown at once.
        if (networkState.isNetworkAvailable()) {
            mainActivity.loadingDialog.show();
            requestRecommendData();
        } else {
            loadUserInfo();
            DialogUtil.showToast(hostActivity, R.string.network_not_available, 0);
        }
        return rootView;
    }

    /**
     * xUtils download writes the response body straight to jsonPath instead of returning it as a
     * string, which is what lets loadUserInfo later work from the same file online and offline.
     */
    private void requestRecommendData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("device", "4");
        networkState.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://www.learning-center.example/tm/device/recommend.do", jsonPath, params,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        // On both outcomes the dialog is hidden and the cached file is re-read, so
                        // a failed request still shows the previous data if the file holds valid
                        // JSON.
                        hideLoadingDialog();
                        loadUserInfo();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        hideLoadingDialog();
                        loadUserInfo();
                    }
                });
    }

    /**
     * 读取本地数据
     */
    public void loadUserInfo() {
        // An empty or non-JSON file takes the final else branch and only shows the data error
        // toast, leaving the screen as it was.
        String jsonString = FileUtil.readFile(jsonPath);
        if (!TextUtils.isEmpty(jsonString) && FileUtil.isJson(jsonString)) {
            Gson gson = new Gson();
            Recommend recommend = gson.fromJson(jsonString, Recommend.class);
            // Only status 1 counts as success; any other value shows an error toast and keeps the
            // current content.
            if (recommend.getStatus() != 1) {
                DialogUtil.showToast(hostActivity,
                        R.string.getdata_err, Toast.LENGTH_SHORT);
            } else {
                bigBanners = new ArrayList<>();
                smallCategories = new ArrayList<>();

                bigBanners = recommend.getRecommend_big(); // 获取轮转图
                List<RecommendSmall> recommendSmalls = recommend
                        .getRecommend_small();

                RecommendTeacher newRecommendTeacher = recommend.getRecommend_teacher(); // 推荐老师

                List<Teacher> recommendTeacherList = newRecommendTeacher.getTeacher();

                // Categories whose course list is null or empty are dropped here, so
                // setupCategories never builds a block without courses.
                for (int i = 0; i < recommendSmalls.size(); i++) {
                    if (recommendSmalls.get(i).getCourse() != null
                            && recommendSmalls.get(i).getCourse().size() > 0) {
                        smallCategories.add(recommendSmalls.get(i));
                    }
                }

                // Called before the teacher section is filled, so the banner and categories appear
                // even when the teacher list is empty.
                showContent(); // 轮播图、最新课程、最热课程、精品课程加载

                // When the teacher list is null or empty, teacherLayout's visibility is not
                // touched, keeping whatever the layout or an earlier load set.
                if (recommendTeacherList != null
                        && recommendTeacherList.size() > 0) {
                    teacherLayout.setVisibility(View.VISIBLE);
                    teacherCategoryText.setText(newRecommendTeacher.getCategory_name());
                    teacherAdapter = new TeacherAdapter(
                            hostActivity, recommendTeacherList, 1);
                    teacherGrid.setAdapter(teacherAdapter);

                    // 老师列表点击事件
                    teacherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            Teacher teacher = (Teacher) teacherAdapter
                                    .getItem(position);
                            Intent intent = new Intent(hostActivity,
                                    CourseListActivity.class);
                            // Type 11 tells CourseListActivity to list courses for one teacher;
                            // the teacher name is sent under both teacher_name and name.
                            intent.putExtra("type", 11);
                            intent.putExtra("teacher_id", teacher.getId());
                            intent.putExtra("teacher_name", teacher.getTeacher_name());
                            intent.putExtra("name", teacher.getTeacher_name());
                            hostActivity.startActivity(intent);
                        }
                    });
                }
            }
        } else {
            DialogUtil.showToast(hostActivity, R.string.getdata_err,
                    Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Run in onStart so the unread count is refreshed each time the fragment becomes visible
        // again, for example after returning from the notice screen.
        updateBadge();
    }

    public void showContent() {
        // jsonPath is set in onCreateView, so the error toast is shown only if this runs before
        // the view has been created.
        if (jsonPath != null) {
            setupBanner();
            setupCategories();

            bannerPager.setFocusable(true);
            bannerPager.setFocusableInTouchMode(true);
            bannerPager.requestFocus();
            bannerPager.requestFocusFromTouch();

        } else {
            DialogUtil.showToast(hostActivity, R.string.dialog_updating_err,
                    Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 开启定时器，自动切换图片
        autoScrollTask = new TimerTask() {
            @Override
            public void run() {
                autoScrollBanner();
            }
        };
        timer.scheduleAtFixedRate(autoScrollTask, 5000, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 关闭定时任务
        if (autoScrollTask != null) {
            // Cancelling the task only stops future runs; a message 500 already queued can still
            // be handled, but the banner stops advancing while paused.
            autoScrollTask.cancel();
        }
    }

    /**
     * xUtils routes clicks on these four ids, bound by ViewUtils.inject, to this method.
     */
    @OnClick({R.id.iv_set, R.id.fl_notice, R.id.iv_micro, R.id.iv_more1})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.iv_set:
                startActivity(new Intent(hostActivity, SetActivity.class));
                break;
            case R.id.iv_more1:
                // 跳转到推荐教师
                Intent teacherIntent = new Intent(hostActivity,
                        TeacherMoreActivity.class);
                startActivity(teacherIntent);
                break;

            case R.id.fl_notice:
                // 通知
                Intent noticeIntent = new Intent(hostActivity,
                        NotificationActivity.class);
                // The notice screen receives the login name as relation_id, the same key
                // updateBadge uses to count unread notices.
                noticeIntent.putExtra("relation_id", loginName);
                startActivity(noticeIntent);
                break;

            case R.id.iv_micro:
                // 微课
                Intent microIntent = new Intent(hostActivity, MicroActivity.class);
                // The micro-course screen needs the current user's id.
                microIntent.putExtra("user_id", userId);
                startActivity(microIntent);
                break;
        }
    }

    /**
     * 处理自动循环、轮播图
     */
    private void setupBanner() {
        // Clears the pager before it is rebuilt from the newly parsed bigBanners.
        bannerPager.removeAllViews();
        // Captured once per setup; the page listener below uses this value for its modulo, so a
        // later load must call setupBanner again.
        final int count = bigBanners.size();
        dotImages = new ImageView[count]; // 定义小点数量
        setupBannerDots();

        // With no banners the dot array is empty and no adapter is set, so the pager shows
        // nothing.
        if (count > 0) {
            final RecommendPagerAdapter bannerAdapter = new RecommendPagerAdapter(
                    hostActivity, bigBanners);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setCurrentItem(0);
        }

        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentBannerPage = position;

                for (int i = 0; i < dotImages.length; i++) {
                    // Pages map to dots by position modulo count, so with 3 banners page 4 lights
                    // dot 1 and greys dots 0 and 2.
                    dotImages[position % count]
                            .setImageResource(R.drawable.bg_dot_green);

                    if (position % count != i) {
                        dotImages[i].setImageResource(R.drawable.bg_dot_gray);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Returning false leaves swipes to the ViewPager. Down and move stop auto-scroll; up or
        // cancel schedules a new task, so the next automatic switch comes 5 s after release.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        autoScrollEnabled = false;
                        if (autoScrollTask != null) {
                            autoScrollTask.cancel();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        autoScrollEnabled = false;
                        if (autoScrollTask != null) {
                            autoScrollTask.cancel();
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        autoScrollEnabled = true;
                        // A fresh task is created because the one cancelled on touch down cannot
                        // be rescheduled.
                        autoScrollTask = new TimerTask() {
                            @Override
                            public void run() {
                                autoScrollBanner();
                            }
                        };
                        timer.scheduleAtFixedRate(autoScrollTask, 5000, 5000);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Adds one dot per banner to dotLayout, with the first green and the rest grey, matching page
     * 0 selected by setupBanner.
     */
    private void setupBannerDots() {
        dotLayout.removeAllViews();
        for (int i = 0; i < bigBanners.size(); i++) {
            ImageView iv = new ImageView(hostActivity);
            iv.setImageResource(R.drawable.bg_dot_gray);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixel values, so the spacing is not scaled by screen density.
            params.setMargins(5, 0, 5, 0);// 设置小圆点左右之间的间隔
            iv.setLayoutParams(params);
            dotImages[i] = iv;

            if (i == 0) {
                dotImages[i].setImageResource(R.drawable.bg_dot_green);
            } else {
                dotImages[i].setImageResource(R.drawable.bg_dot_gray);
            }
            dotLayout.addView(dotImages[i]);
        }
    }

    /**
     * A Handler created without a Looper binds to the thread that builds the fragment, normally
     * the UI thread, so pager changes made here run on it.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 500: // 切换到下一张轮播图
                    // Advances from the page actually shown, so a manual swipe is followed by
                    // the page after it.
                    if (autoScrollEnabled) {
                        // The page is read from the pager and not from the field, so after a swipe
                        // the next automatic switch goes to the page after the one on screen.
                        currentBannerPage = bannerPager.getCurrentItem();
                        currentBannerPage++;
                        bannerPager.setCurrentItem(currentBannerPage);
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's background thread and only posts a message, because the ViewPager may be
     * changed only on the UI thread.
     */
    private void autoScrollBanner() {
        if (autoScrollEnabled) {
            // The switch itself runs on the UI thread in the handler. Removing a pending 500
            // keeps at most one switch queued.
            if (handler.hasMessages(500)) {
                handler.removeMessages(500);
            }
            handler.sendEmptyMessage(500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread and drops any pending switch so the handler no longer touches the
        // destroyed view.
        timer.cancel();
        handler.removeMessages(500);
    }

    // ------------------------------ 处理分类

    /**
     * 处理最新、最热、精品课程
     */
    private void setupCategories() {
        // Rebuilds every category block from scratch, so calling this again after a refresh does
        // not duplicate blocks.
        categoryLayout.removeAllViews();
        for (int j = 0; j < smallCategories.size(); j++) {
            View convertView = LayoutInflater.from(hostActivity).inflate(
                    R.layout.recommend_category_item, null);
            // Re-injecting into the fragment with the item view points categoryNameText,
            // courseGrid and moreIcon at this item's views, which is why each block is set up
            // right after this call and before the next item is inflated.
            ViewUtils.inject(this, convertView);

            categoryNameText.setText(smallCategories.get(j).getChannel_name());
            categoryNameText.setText(smallCategories.get(j).getCategory_name());
            // 课程分类设置类型
            if (smallCategories.get(j).getCategory_name().equals(getResources().getString(R.string.newCourse))) {
                categoryType = 1;
            } else if (smallCategories.get(j).getCategory_name().equals(getResources().getString(R.string.hotCourse))) {
                categoryType = 2;
            } else if (smallCategories.get(j).getCategory_name().equals(getResources().getString(R.string.bestCourse))) {
                categoryType = 3;
            }

            List<RecommendCourse> courses = smallCategories.get(j).getCourse();

            // The adapter is final so the click listener below reads items from this block's own
            // adapter.
            final CourseGridAdapter courseAdapter = new CourseGridAdapter(hostActivity, courses, categoryType);

            courseGrid.setAdapter(courseAdapter);
            // 课程列表点击事件
            courseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    RecommendCourse courseGrade = (RecommendCourse) courseAdapter
                            .getItem(position);
                    Intent courseDetailIntent = new Intent(hostActivity,
                            CourseDetailActivity.class);
                    courseDetailIntent.putExtra("course_id",
                            courseGrade.getCourse_id());
                    // Courses opened from the recommendation grids always pass courseType 1.
                    courseDetailIntent.putExtra("courseType", 1);
                    hostActivity.startActivity(courseDetailIntent);
                }
            });

            // 课程分类的点击事件
            final int position = j;
            moreIcon.setVisibility(View.VISIBLE);
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到最新、最热、精品
                    Intent intent = new Intent();
                    intent = new Intent(hostActivity, CourseListActivity.class);
                    // 处理最新、最热、精品课程跳转
                    if (smallCategories.get(position).getCategory_name().equals(getResources().getString(R.string.newCourse))) {
                        intent.putExtra("type", 5); // 最新课程
                        intent.putExtra("name", smallCategories.get(position).getCategory_name());
                    } else if (smallCategories.get(position).getCategory_name().equals(getResources().getString(R.string.hotCourse))) {
                        intent.putExtra("type", 6); // 最热课程
                        intent.putExtra("name", smallCategories.get(position).getCategory_name());
                    } else if (smallCategories.get(position).getCategory_name().equals(getResources().getString(R.string.bestCourse))) {
                        intent.putExtra("type", 7);// 精品课程
                        intent.putExtra("name", smallCategories.get(position).getCategory_name());
                    }
                    startActivity(intent);
                }
            });
            // Each block is appended in category order beneath the earlier ones.
            categoryLayout.addView(convertView);
        }
    }

    private void updateBadge() {
        // A count of zero or less hides the badge; a positive count is shown as text, for example
        // 3 displays "3".
        int count = userCache.countUnreadNotices(loginName);
        if (count > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(count + "");
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    private void hideLoadingDialog() {
        // Dismisses only when showing, because the success and failure callbacks both call this
        // even if the dialog was never shown or was already closed.
        if (mainActivity.loadingDialog.isShowing()) {
            mainActivity.loadingDialog.dismiss();
        }
    }
}
