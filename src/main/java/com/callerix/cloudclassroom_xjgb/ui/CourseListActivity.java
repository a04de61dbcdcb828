/*
 * Lists courses for one listing type chosen by the launching intent, such as a channel, subject,
 * teacher, hot list or new-course list. buildRequest picks the endpoint, POST parameters and a
 * per-type JSON cache file. downloadCourses writes the server response into that file; on success
 * loadUserInfo copies the courses into the local database, and showCourses then reads the same
 * file into the adapter. Offline or after a failed download, the file from an earlier run is
 * shown. For type 5, a range bar or a year/month calendar re-requests new courses through
 * downloadCalendarCourses and loadCalendarCourses, which only refresh the list. The fields
 * cachePath and requestUrl hold the current target and are rewritten before every request.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CourseAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.YearAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.MonthAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Channel;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.CourseBean;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.view.HorizontalListViewdate;
import com.callerix.cloudclassroom_xjgb.widget.DelSlideListView;
import com.callerix.cloudclassroom_xjgb.widget.CourseActionListener;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 课程列表页
 *
 */
public class CourseListActivity extends BaseActivity implements
        CourseActionListener, DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Intent extra "type"; buildRequest, loadUserInfo and showCourses each switch on it to choose
     * the endpoint, the save method and how the list is filled.
     */
    private int listType;
    /**
     * Intent extra "subject_id", with 0 when absent; types 8, 10 and 12 use it for the request,
     * the cache file name and the database category.
     */
    private int subjectId;
    private int teacherId;
    /**
     * Position of the chosen year in the calendar's year list, written by the year listener and
     * read by the month listener to build "year-month" dates.
     */
    protected int yearIndex;

    private ImageView backButton;
    private TextView titleText;
    private ImageView emptyImage;
    private View newInclude;
    private DelSlideListView courseListView;
    private ImageView selectButton;

    private LinearLayout contentLayout;
    private HorizontalScrollView scrollView;
    private HorizontalListViewdate dayList;
    private HorizontalListViewdate yearList;
    private HorizontalListViewdate monthList;

    private RelativeLayout dateLayout;
    private YearAdapter rangeAdapter;

    /**
     * False while the day-range bar is shown and true while the year/month calendar is shown;
     * onClick flips it.
     */
    private boolean calendarMode = false;

    /**
     * The list the adapter shows. Most loads replace it, but types 5 and 6 in showCourses append
     * to it.
     */
    private List<Course> courses;
    private CourseAdapter adapter;

    /**
     * File that the next download writes to and the next read takes JSON from; each selector
     * rewrites it before it requests.
     */
    private String cachePath;
    private String requestUrl;
    /**
     * Month strings for the year that is selected now; the month listener indexes it with the
     * clicked position.
     */
    private String[] dateValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_course);
        initViews();
        // Read the type before buildRequest and before the adapter is built, because both depend
        // on it.
        listType = this.getIntent().getIntExtra("type", 0);
        subjectId = this.getIntent().getIntExtra("subject_id", 0);
        teacherId = this.getIntent().getIntExtra("teacher_id", 0);
        String title = this.getIntent().getStringExtra("name");
        titleText.setText(title);
        adjustTitleWidth();
        courses = new ArrayList<Course>();
        adapter = new CourseAdapter(activity, courses, listType);
        courseListView.setAdapter(adapter);
        courseListView.setDeleteListioner(this);
        adapter.setListener(this);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opening a course always passes assign_id 0, user_course_id -1 and courseType 1,
                // with only course_id taken from the row.
                Course course = (Course) adapter.getItem(position);
                Intent intent = new Intent(activity, CourseDetailActivity.class);
                intent.putExtra("course_id", course.getId());
                intent.putExtra("assign_id", 0);
                intent.putExtra("user_course_id", -1);
                intent.putExtra("courseType", 1);
                activity.startActivity(intent);
            }
        });
        // Starts the first load; rows appear only after the download finishes or the cached file
        // is read.
        buildRequest();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows when the screen returns to the front, for example after a course detail
        // screen closes.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.iv_back);
        titleText = (TextView) this.findViewById(R.id.tv_title);
        emptyImage = (ImageView) this.findViewById(R.id.iv_null);
        newInclude = this.findViewById(R.id.include_new);
        courseListView = (DelSlideListView) this
                .findViewById(R.id.delListView);
        contentLayout = (LinearLayout) this.findViewById(R.id.hsv_content);
        scrollView = (HorizontalScrollView) this.findViewById(R.id.hsv_view);
        selectButton = (ImageView) this.findViewById(R.id.btn_select);
        dayList = (HorizontalListViewdate) this.findViewById(R.id.times_riqi);
        yearList = (HorizontalListViewdate) this.findViewById(R.id.times_year);
        monthList = (HorizontalListViewdate) this
                .findViewById(R.id.times_month);
        dateLayout = (RelativeLayout) this.findViewById(R.id.times_date);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
    }

    /**
     * Lets the title fill the width left beside the back button and the icon. Both are measured
     * with UNSPECIFIED specs, which gives their natural width before layout. For example, on a
     * 1080 px screen with two 96 px icons the minimum width is 1080 - 96 - 96 = 888 px.
     */
    private void adjustTitleWidth() {
        int w = View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        backButton.measure(w, h);
        int backWidth = backButton.getMeasuredWidth();
        emptyImage.measure(w, h);
        int flagWidth = emptyImage.getMeasuredWidth();
        titleText.setMinWidth(MyApplication.getScreenWidth() - backWidth
                - flagWidth);
    }

    /**
     * Chooses the request per listing type. Every type sends user_id. Types 8, 10 and 12 share one
     * endpoint and the cache name "<subjectId>course.json", so those types share a cache file for
     * the same subject.
     */
    private void buildRequest() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        switch (this.listType) {
            case 5:
                // Only the new-course list shows the range header. Its first request asks for type
                // "1" with a 30-day window, which matches the first entry of the range bar.
                newInclude.setVisibility(View.VISIBLE);
                params.addBodyParameter("type", "1");
                params.addBodyParameter("date", "30");
                cachePath = MyApplication.getUserJsonDir()
                        + "/30_newcourse.json";
                requestUrl = "https://www.training-portal.example/tm/device/channel!newCourse.do";
                setupRangeSelector();
                break;
            case 7:
                // Channel id "3" matches listType - 4 for type 7, which saveChannelCourses uses as
                // the channel key in the database.
                params.addBodyParameter("channel_id", "3");
                cachePath = MyApplication.getUserJsonDir()
                        + "/testcourse.json";
                requestUrl = "https://www.training-portal.example/tm/device/channel!course.do";
                break;
            case 8:
                params.addBodyParameter("subject_id", subjectId + "");
                cachePath = MyApplication.getUserJsonDir() + "/" + subjectId
                        + "course.json";
                requestUrl = "https://www.training-portal.example/tm/device/course!list.do";
                break;
            case 12:
                params.addBodyParameter("subject_id", subjectId + "");
                cachePath = MyApplication.getUserJsonDir() + "/" + subjectId
                        + "course.json";
                requestUrl = "https://www.training-portal.example/tm/device/course!list.do";
                break;
            case 11:
                params.addBodyParameter("teacher_id", teacherId + "");
                cachePath = MyApplication.getUserJsonDir() + "/" + teacherId + "teacher.json";
                requestUrl = "https://www.training-portal.example/tm/device/teacher!course.do";
                break;
            case 6:
                cachePath = MyApplication.getUserJsonDir()
                        + "/hostcourse.json";
                requestUrl = "https://www.training-portal.example/tm/device/channel!hot.do";
                break;
            case 10:
                params.addBodyParameter("subject_id", subjectId + "");
                cachePath = MyApplication.getUserJsonDir() + "/" + subjectId
                        + "course.json";
                requestUrl = "https://www.training-portal.example/tm/device/course!list.do";
                break;
        }
        // Runs after the switch so that requestUrl and cachePath are already set for the chosen
        // type.
        downloadCourses(params);
    }

    /**
     * With a network, the POST response is saved to cachePath. On success the file is parsed and
     * saved to the database before it is shown. On failure, or with no network, whatever file is
     * already at cachePath is shown as it stands.
     */
    private void downloadCourses(RequestParams params) {
        if (httpHelper.isNetworkAvailable()) {
            loadingDialog.show();
            httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, requestUrl,
                    cachePath, params, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> arg0) {
                            loadingDialog.dismiss();
                            // Calls showCourses itself, so the list is filled after the database
                            // writes.
                            loadUserInfo();
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            loadingDialog.dismiss();
                            showCourses();
                        }
                    });
        } else {
            showCourses();
        }
    }

    /**
     * Persists the freshly downloaded file when it is non-empty JSON, choosing the save method by
     * type. showCourses runs in every case, so the list is still filled when the file is unusable.
     */
    protected void loadUserInfo() {
        String rs = FileUtil.readFile(cachePath);
        if (!TextUtils.isEmpty(rs) && FileUtil.isJson(rs)) {
            Gson gson = new Gson();
            switch (this.listType) {
                case 7:
                    saveChannelCourses(gson, rs);
                    break;
                case 8:
                    saveSubjectCourses(gson, rs);
                    break;
                case 12:
                    saveSubjectCourses(gson, rs);
                    break;
                case 11:
                    saveTeacherCourses(gson, rs);
                    break;
                case 6:
                    saveCourses(gson, rs);
                    break;
                case 5:
                    saveCourses(gson, rs);
                    break;
                case 10:
                    saveSubjectCourses(gson, rs);
                    break;
            }
        }
        showCourses();
    }

    private void showCourses() {
        // Runs before every refill of the list.
        databaseManager.upgradeCoursewareTypes();
        Gson gson = new Gson();
        CourseBean cb;
        switch (this.listType) {
            case 10:
                // Row to scroll to for type 10, from the extra "courseid", or 1 when the extra is
                // absent.
                int curid = this.getIntent().getIntExtra("courseid", 1);
                int index = 0;
                String jsonString = FileUtil.readFile(cachePath);
                if (FileUtil.existsOrFalse(cachePath)
                        && !TextUtils.isEmpty(jsonString)
                        && FileUtil.isJson(jsonString)) {
                    cb = gson.fromJson(jsonString,
                            CourseBean.class);
                    if (null != cb && cb.getStatus() == 1)
                        courses = cb.getCourse();
                    // Scans every course, so the last matching row wins and index stays 0 when
                    // none match. For example, with ids [4, 7, 9] and courseid 7, index becomes 1.
                    for (int i = 0; i < courses.size(); i++) {
                        if (courses.get(i).getId() == curid)
                            index = i;
                    }
                    adapter.setCourses(courses);
                    courseListView.setSelection(index);
                } else {
                    courses = new ArrayList<Course>();
                    adapter.setCourses(courses);
                }
                break;
            case 7:
            case 8:
            case 9:
            case 12:
            case 11:
                jsonString = FileUtil.readFile(cachePath);
                if (FileUtil.existsOrFalse(cachePath)
                        && !TextUtils.isEmpty(jsonString)
                        && FileUtil.isJson(jsonString)) {
                    cb = gson.fromJson(jsonString, CourseBean.class);
                    // When the status is not 1, courses keeps its earlier contents and the adapter
                    // shows them again.
                    if (cb != null && cb.getStatus() == 1)
                        courses = cb.getCourse();
                    adapter.setCourses(courses);
                    courseListView.setSelection(0);
                } else {
                    courses = new ArrayList<Course>();
                    adapter.setCourses(courses);
                }
                break;
            case 5:
            case 6:
                // Types 5 and 6 add the parsed courses to the current list instead of replacing
                // it; a status other than 1 adds nothing.
                jsonString = FileUtil.readFile(cachePath);
                if (FileUtil.existsOrFalse(cachePath)
                        && !TextUtils.isEmpty(jsonString)
                        && FileUtil.isJson(jsonString)) {
                    cb = gson.fromJson(jsonString, CourseBean.class);
                    List<Course> list = new ArrayList<Course>();
                    if (cb != null && cb.getStatus() == 1)
                        list = cb.getCourse();
                    courses.addAll(list);
                    adapter.setCourses(courses);
                } else {
                    courses = new ArrayList<Course>();
                    adapter.setCourses(courses);
                }
                break;

        }
    }

    /**
     * Hands the parsed list to databaseManager, keyed by subjectId, only when the status is 1.
     */
    private void saveSubjectCourses(Gson gson, String rs) {
        CourseBean cb = gson.fromJson(rs, CourseBean.class);
        if (cb.getStatus() == 1) {
            List<Course> list = cb.getCourse();
            databaseManager.replaceCoursesInCategory(subjectId, list);
        }
    }

    /**
     * Removes each incoming course's row by id and then saves the whole list, so courses already
     * stored are written again instead of twice. A DbException is printed, and the remaining
     * deletes and the save are skipped.
     */
    private void saveTeacherCourses(Gson gson, String rs) {
        CourseBean cb = gson.fromJson(rs, CourseBean.class);
        if (cb.getStatus() == 1) {
            List<Course> list = cb.getCourse();
            try {
                dbUtils.configAllowTransaction(true);
                for (int i = 0; i < list.size(); i++) {
                    dbUtils.delete(Course.class, WhereBuilder.b("id", "=", list
                            .get(i).getId()));
                }
                dbUtils.saveAll(list);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same delete-by-id then saveAll sequence as saveTeacherCourses, used for the hot and
     * new-course lists.
     */
    private void saveCourses(Gson gson, String rs) {
        CourseBean cb = gson.fromJson(rs, CourseBean.class);
        if (cb.getStatus() == 1) {
            List<Course> list = cb.getCourse();
            dbUtils.configAllowTransaction(true);
            try {
                for (int i = 0; i < list.size(); i++) {
                    dbUtils.delete(Course.class, WhereBuilder.b("id", "=", list
                            .get(i).getId()));
                }
                dbUtils.saveAll(list);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Links courses to a channel. For each course it builds a Channel row holding the channel id,
     * course id and sn, and removes the course through databaseManager. It then clears every link
     * stored for this channel, saves the new links, and saves or updates the courses.
     */
    private void saveChannelCourses(Gson gson, String rs) {
        CourseBean cb = gson.fromJson(rs, CourseBean.class);
        if (cb.getStatus() == 1) {
            List<Course> list = cb.getCourse();
            List<Channel> channelList = new ArrayList<Channel>();
            for (int i = 0; i < list.size(); i++) {
                Channel channel = new Channel();
                // The channel id comes from the type: type 7 gives 7 - 4 = 3.
                channel.setChannel_id(listType - 4);
                channel.setCourse_id(list.get(i).getId());
                channel.setSn(list.get(i).getSn());
                channelList.add(channel);
                databaseManager.deleteCourse(list.get(i).getId());
            }
            try {
                dbUtils.configAllowTransaction(true);
                // All earlier links of this channel are deleted before the new ones are saved, so
                // courses that left the channel lose their link.
                dbUtils.delete(Channel.class,
                        WhereBuilder.b("channel_id", "=", listType - 4));
                dbUtils.saveAll(channelList);
                dbUtils.saveOrUpdateAll(list);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills the range bar with five labels that pair by position with the day counts in arrayItem.
     */
    private void setupRangeSelector() {
        String[] months = {"30天", "60天", "90天", "半年", "一年"};
        rangeAdapter = new YearAdapter(this, months);
        dayList.setAdapter(rangeAdapter);
        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dayList.setSelection(position);
                rangeAdapter.notifyDataSetInvalidated();
                rangeAdapter.setSelectedIndex(position);
                rangeAdapter.notifyDataSetChanged();
                // The day count is picked by the clicked position. For example, position 3 sends
                // "182" and caches to "182_newcourse.json", so each range keeps its own file.
                int[] arrayItem = {30, 60, 90, 182, 365};
                String date = "";
                // For positions 0 to 4 this gives arrayItem[position]; any other position leaves
                // date as "".
                for (int i = 0; i < 5; i++) {
                    if (i == position) {
                        date = arrayItem[position] + "";
                    }
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("type", "1");
                params.addBodyParameter("date", date);
                cachePath = MyApplication.getUserJsonDir() + "/" + date
                        + "_newcourse.json";
                requestUrl = "https://www.training-portal.example/tm/device/channel!newCourse.do";
                // Range clicks use the calendar download path, which refreshes the list without
                // saving to the database.
                downloadCalendarCourses(params);
            }

        });
    }

    /**
     * Builds the year and month lists, selects the first entry of each, resets yearIndex, attaches
     * listeners, and requests type "2" data for the current calendar year and the first month in
     * the list. Each "year-month" value gets its own cache file.
     */
    public void setupCalendarSelector() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        final String[] years = DateUtils.getYearsDescending();
        final String[] months = DateUtils.getMonthsDescending();
        dateValues = new String[month];
        dateValues = months;
        final MonthAdapter monthAdapter = new MonthAdapter(this, dateValues);
        monthList.setAdapter(monthAdapter);
        monthList.setSelection(0);
        monthAdapter.setSelectedIndex(0);
        final YearAdapter yearAdapter = new YearAdapter(this, years);
        yearList.setAdapter(yearAdapter);
        yearAdapter.setSelectedIndex(0);
        yearIndex = 0;
        yearAdapter.notifyDataSetChanged();
        // Picking a year reloads the month list and requests that year's first month. The first
        // year uses the DateUtils month list; any other year uses all twelve months from "12" down
        // to "01".
        yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                yearList.setSelection(position);
                yearAdapter.notifyDataSetInvalidated();
                yearIndex = position;
                yearAdapter.setSelectedIndex(position);
                yearAdapter.notifyDataSetChanged();
                String date;
                // Position 0 is treated as the year that owns the DateUtils month list; later
                // positions get the full year.
                if (position == 0) {
                    dateValues = months;
                    monthAdapter.setMonths(dateValues, 0);
                    monthAdapter.setSelectedIndex(0);
                    monthAdapter.notifyDataSetInvalidated();
                    date = years[0] + "-" + dateValues[0];
                } else {
                    dateValues = new String[]{"12", "11", "10", "09",
                            "08", "07", "06", "05", "04", "03", "02",
                            "01"};
                    monthAdapter.setMonths(dateValues, 0);
                    monthAdapter.setSelectedIndex(0);
                    monthAdapter.notifyDataSetInvalidated();
                    date = years[position] + "-" + dateValues[0];
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("type", "2");
                params.addBodyParameter("date", date);
                cachePath = MyApplication.getUserJsonDir() + "/" + date
                        + "_newcourse.json";
                requestUrl = "https://www.training-portal.example/tm/device/channel!newCourse.do";
                downloadCalendarCourses(params);
            }
        });
        // The first request uses Calendar's current year, not years[0], together with the first
        // month of the list.
        String date = year + "-" + dateValues[0];
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("type", "2");
        params.addBodyParameter("date", date);
        cachePath = MyApplication.getUserJsonDir() + "/" + date
                + "_newcourse.json";
        requestUrl = "https://www.training-portal.example/tm/device/channel!newCourse.do";
        downloadCalendarCourses(params);
        // Month clicks combine the year at yearIndex with the clicked month. yearIndex and
        // dateValues must come from the same year click, or the pair will not match.
        monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                monthAdapter.setSelectedIndex(position);
                monthAdapter.notifyDataSetChanged();
                String date = years[yearIndex] + "-" + dateValues[position];
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("type", "2");
                params.addBodyParameter("date", date);
                cachePath = MyApplication.getUserJsonDir() + "/" + date
                        + "_newcourse.json";
                requestUrl = "https://www.training-portal.example/tm/device/channel!newCourse.do";
                downloadCalendarCourses(params);
            }
        });
    }

    /**
     * Downloads to cachePath like downloadCourses, but success and failure both lead to
     * loadCalendarCourses, so no database write happens and a failure shows any older file for
     * that date.
     */
    private void downloadCalendarCourses(RequestParams params) {
        if (httpHelper.isNetworkAvailable()) {
            loadingDialog.show();
            httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, requestUrl,
                    cachePath, params, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> arg0) {
                            loadingDialog.dismiss();
                            loadCalendarCourses();
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            loadingDialog.dismiss();
                            loadCalendarCourses();
                        }
                    });
        } else {
            loadCalendarCourses();
        }
    }

    /**
     * Replaces courses with a new list on every call, so switching ranges or months never piles up
     * rows from earlier selections. A missing, empty or non-JSON file, or a status other than 1,
     * gives an empty list.
     */
    public void loadCalendarCourses() {
        Gson gson = new Gson();
        CourseBean cb;
        String jsonString = FileUtil.readFile(cachePath);
        if (FileUtil.existsOrFalse(cachePath)
                && !TextUtils.isEmpty(jsonString)
                && FileUtil.isJson(jsonString)) {
            cb = gson.fromJson(jsonString, CourseBean.class);
            List<Course> list = new ArrayList<Course>();
            if (cb != null && cb.getStatus() == 1)
                list = cb.getCourse();
            courses = new ArrayList<Course>();
            courses.addAll(list);
            adapter.setCourses(courses);
            // Scrolls back to the top only when there is at least one row.
            if (courses.size() > 0)
                courseListView.setSelection(0);
        } else {
            courses = new ArrayList<Course>();
            adapter.setCourses(courses);
            if (courses.size() > 0)
                courseListView.setSelection(0);
        }
    }

    /**
     * Handles the back icon and the toggle button, which switches between the day-range bar and
     * the year/month calendar.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_select:
                // Going back to ranges resets the bar to its first entry and requests the 30-day
                // list again. rangeAdapter must exist, and only the type 5 branch of buildRequest
                // creates it through setupRangeSelector.
                if (calendarMode) {
                    calendarMode = false;
                    selectButton.setImageResource(R.drawable.botton_qijian);
                    dateLayout.setVisibility(View.GONE);
                    dayList.setVisibility(View.VISIBLE);
                    dayList.setSelection(0);
                    rangeAdapter.setSelectedIndex(0);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("user_id", userId);
                    params.addBodyParameter("type", "1");
                    params.addBodyParameter("date", "30");
                    cachePath = MyApplication.getUserJsonDir()
                            + "/30_newcourse.json";
                    requestUrl = "https://www.training-portal.example/tm/device/channel!newCourse.do";
                    downloadCalendarCourses(params);
                } else {
                    calendarMode = true;
                    selectButton.setImageResource(R.drawable.botton_nianyue);
                    dateLayout.setVisibility(View.VISIBLE);
                    dayList.setVisibility(View.GONE);
                    // Each time the calendar opens, the year and month selection is rebuilt and a
                    // request for the first month is sent.
                    setupCalendarSelector();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Has no body, so a position click from the adapter does nothing here.
     */
    public void onClick(int position) {

    }

    /**
     * Returns false for every position, so this listener reports no course as deletable.
     */
    @Override
    public boolean canDelete(int position) {
        return false;
    }

    /**
     * Has no body; no course is removed from the list or the database here.
     */
    @Override
    public void onDelete(int position) {
    }

    /**
     * Has no body, so a cancelled dialog leaves the list and any request unchanged.
     */
    @Override
    public void onCancel(DialogInterface arg0) {
    }
}
