/*
 * Shows the teaching schedule for one class as a row of date tabs above a course list. Data is
 * downloaded into a per-class JSON file when a network is available. On success or failure it is
 * then loaded from that file, parsed into one TCourse per date, and sorted. renderDateTabs builds
 * a tab per date and picks the first date on or after today, or the last date if all are past. It
 * scrolls that tab into view and shows its courses. Tapping a tab restyles the row and swaps the
 * adapter's list to that date.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.ScheduleAdapter;
import com.callerix.cloudclassroom_xjgb.bean.MyCourseComparator;
import com.callerix.cloudclassroom_xjgb.bean.TCourse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 教学课程表展示页面
 *
 */
public class TeachSchdeulActivity extends BaseActivity  implements View.OnClickListener {

    private String classId;
    private String courseFile;
    private ScheduleAdapter courseAdapter;
    private ArrayList<TextView> dateViews;
    private HorizontalScrollView dateScroll;
    private ListView courseList;
    private LinearLayout dateContainer;
    /**
     * Holds the full screen width in pixels.
     */
    private int screenWidth4;
    /**
     * One sixth of the width, rounded: 1080 px gives 180.0 + 0.5, which is 180, and 1081 px gives
     * 180.67 + 0.5, which is 181. It is used as the scroll step per tab.
     */
    private int columnWidth;
    /**
     * Stays 0 unless a selection rule in renderDateTabs matches. When nothing matches, the first
     * date is shown.
     */
    private int selectedIndex = 0;
    /**
     * Each element is one date with its course list; the list is sorted in loadSchedule before the
     * tabs are built.
     */
    private List<TCourse> courses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_schdeul);
        // The path includes classId, so each class keeps its own cached file and a download
        // replaces only that class's file.
        classId = getIntent().getStringExtra("class_id");
        courseFile = MyApplication.getUserJsonDir() + "/course_" + classId + ".json";
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth4 = metrics.widthPixels;
        screenHeight3 = metrics.heightPixels;
        columnWidth = (int) (screenWidth4 / 6.0 + 0.5);
        // Runs after columnWidth is set, because the tab scrolling it eventually triggers depends
        // on that value.
        loadUserInfo();
    }
    private int screenHeight3;

    private void loadUserInfo() {
        TextView textView=(TextView) findViewById(R.id.tv_title);
        ImageView imageView=(ImageView) findViewById(R.id.iv_back);
        imageView.setOnClickListener(this);
        textView.setText("教学日程");
        dateScroll = (HorizontalScrollView) findViewById(R.id.hsv_view);
        dateContainer = (LinearLayout) findViewById(R.id.hsv_content);
        courseList = (ListView) findViewById(R.id.mList);
        // With a network, the file is downloaded first and loaded in either callback. Offline, the
        // cached file is loaded directly.
        if (httpHelper.isNetworkAvailable()) {
            loadingDialog.show();
            downloadSchedule();
        } else
            loadSchedule();
    }

    /**
     * 渲染日期标签页
     */
    private void renderDateTabs(String currentDate) {

        dateViews = new ArrayList<TextView>();
        for (int i = 0; i < courses.size(); i++) {
            final TextView columnTextView = new TextView(this);
            dateViews.add(columnTextView);
            //去掉年份
            final String date = courses.get(i).getCourse_date();
            // Drops the first five characters, which for the yyyy年MM月dd日 pattern is the year and
            // 年, leaving MM月dd日. Dates shorter than five characters would throw.
            final String dateText = date.substring(5);
            columnTextView.setText(dateText);
            columnTextView.setGravity(Gravity.CENTER);
            // screenWidth4 / 6 is integer division before the 0.5f is added, so this truncates:
            // 1081 gives 180 here, while columnWidth is 181.
            int screenWidth6 = (int) (screenWidth4 / 6 + 0.5f);
            dateContainer.addView(columnTextView, screenWidth6, LinearLayout.LayoutParams.MATCH_PARENT); // -1
            // Every tab gets the plain style first; the rules below may switch it to the selected
            // style.
            columnTextView.setTextAppearance(this, R.style.Variable);
            if (i == 0) {
                // 第一个标签：其日期不早于当前日期时为选中项
                if (date.compareTo(currentDate) >= 0) {
                    columnTextView.setTextAppearance(this, R.style.VariableCheck);
                    selectedIndex = i;
                }
            } else
                // 最后一个标签：其日期不晚于当前日期时为选中项
                if (i == courses.size() - 1) {
                    if (date.compareTo(currentDate) <= 0) {
                        columnTextView.setTextAppearance(this, R.style.VariableCheck);
                        selectedIndex = courses.size() - 1;
                    }
                } else {
                    // 中间的标签：其日期不早于当前日期且前一个标签的日期早于当前日期时为选中项
                    String lastDate = courses.get(i - 1).getCourse_date();
                    if (date.compareTo(currentDate) >= 0
                            && lastDate.compareTo(currentDate) < 0) {
                        columnTextView.setTextAppearance(this, R.style.VariableCheck);
                        selectedIndex = i;
                    }
                }
            // 标签点击事件
            final int position = i;
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls so the tapped tab sits in the second column. With columnWidth 180,
                    // position 3 scrolls to 360 and position 0 asks for -180, which the scroll
                    // view clamps to the left edge.
                    dateScroll.smoothScrollTo((position - 1) * columnWidth, 0);
                    // Resets every tab before highlighting the tapped one, so only one tab looks
                    // selected.
                    for (TextView i : dateViews) {
                        i.setTextAppearance(TeachSchdeulActivity.this,R.style.Variable);
                    }
                    columnTextView.setTextAppearance(TeachSchdeulActivity.this,R.style.VariableCheck);
                    Animation mAnimation = AnimationUtils.loadAnimation(TeachSchdeulActivity.this,
                            R.anim.alpha_up);
                    courseList.startAnimation(mAnimation); // 设置补间动画
                    courseAdapter.setSchedules(courses.get(position)
                            .getmCoursesList());
                }
            });
        }

        // Posted so the scroll runs after layout, when the new tabs have widths and the scroll
        // range is known.
        dateScroll.post(new Runnable() {
            @Override
            public void run() {
                dateScroll.smoothScrollTo((selectedIndex - 1) * columnWidth, 0);
                dateScroll.scrollTo((selectedIndex - 1) * columnWidth, 0);

            }
        });
        // Switches the list from the first date, which the adapter was built with, to the selected
        // date.
        courseAdapter.setSchedules(courses.get(selectedIndex).getmCoursesList());
    }

    /**
     * 从网络上下载日程表
     */
    private void downloadSchedule() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("class_id", classId);
        httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                "https://training.example/tm/device/clazz!schedule.do", courseFile, params,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        loadingDialog.dismiss();
                        loadSchedule();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadingDialog.dismiss();
                        loadSchedule();
                    }
                });
    }

    /**
     * 从本地加载日程表
     */
    private void loadSchedule() {
        // A null or empty result (no cached file for this class yet) leaves the screen empty,
        // because get(0) follows.
        courses = chatCacheManager.parseCourseSchedule(courseFile);
        if (courses != null && !courses.isEmpty()) {
            MyCourseComparator comparator = new MyCourseComparator();
            // Sorted before the tabs are built, because the selection rules compare each date with
            // the one before it.
            Collections.sort(courses, comparator);
            // Today is formatted in the same yyyy年MM月dd日 pattern as the course dates, so plain
            // string comparison orders them correctly.
            String currentDate = new SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(
                    System.currentTimeMillis()));
            // The adapter starts on the first date; renderDateTabs then moves it to the selected
            // date.
            courseAdapter = new ScheduleAdapter(this,
                    courses.get(0).getmCoursesList());
            courseList.setAdapter(courseAdapter);
            renderDateTabs(currentDate);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;

        }
    }
}
