package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.RecommendCourse;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper of the screen tests: the ways into the app's screens as the program joins them, and their lists. */
public final class HomeScreens {
    private HomeScreens() {
    }

    /** Fresh server data, logs in and waits until the home tab shows the server's recommendations. */
    public static MainActivity home() throws Exception {
        Screens.fresh();
        MainActivity main = (MainActivity) Screens.loggedIn();
        LinearLayout rows = main.findViewById(R.id.ll_view);
        Screens.waitFor(() -> rows.getChildCount() > 0 && !main.loadingDialog.isShowing());
        return main;
    }

    public static void tab(Activity main, int index) throws InterruptedException {
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
        Screens.idle();
        loaded((BaseActivity) main);
    }

    /** Fresh server data, logs in and opens the user's class from the My Class tab. */
    static ClassActivity myClass() throws Exception {
        Screens.fresh();
        Activity main = Screens.loggedIn();
        tab(main, 3);
        ListView classes = main.findViewById(R.id.list);
        Screens.waitFor(() -> classes.getChildCount() == 1);
        classes.performItemClick(classes.getChildAt(0), 0, 0);
        return Screens.follow(main, ClassActivity.class);
    }

    /** Fresh server data, logs in, then opens the settings from the Recommend tab's iv_set. */
    static SetActivity settings() throws Exception {
        Screens.fresh();
        Activity main = Screens.loggedIn();
        main.findViewById(R.id.iv_set).performClick();
        return Screens.follow(main, SetActivity.class);
    }

    /** The controller of the last course detail opened, to run its lifecycle on. */
    static ActivityController<CourseDetailActivity> controller;

    /** Logs in on Wi-Fi, waits for the home page and the user's courses, taps the course in a home course grid. */
    static CourseDetailActivity courseDetail(int courseId) throws Exception {
        Screens.network(ConnectivityManager.TYPE_WIFI);
        return courseDetail(Screens.loggedIn(), courseId);
    }

    /** The same from a MainActivity already open on its home tab. */
    public static CourseDetailActivity courseDetail(Activity main, int courseId) throws Exception {
        Screens.waitFor(() -> CourseDatabase.getInstance(main).findUserCourseIdByAssign(103, 0) != -1);
        return openFromHome(main, courseId);
    }

    /** Taps the course in a home course grid once the grids show, whoever is logged in. */
    static CourseDetailActivity openFromHome(Activity main, int courseId) throws Exception {
        Screens.waitFor(() -> !Screens.views(main, R.id.gv_course).isEmpty());
        for (View v : Screens.views(main, R.id.gv_course)) {
            GridView grid = (GridView) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((RecommendCourse) grid.getAdapter().getItem(i)).getCourse_id() == courseId) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    Intent next = shadowOf(main).getNextStartedActivity();
                    StubServer.start();
                    controller = Robolectric.buildActivity(CourseDetailActivity.class, next).setup();
                    CourseDetailActivity detail = controller.get();
                    Screens.waitFor(() -> !Screens.views(detail, R.id.ll_View).isEmpty());
                    return detail;
                }
            }
        }
        throw new AssertionError("course " + courseId + " is not on the home page");
    }

    /** Joins the course shown (the detail's tv), as the user's tap does, and waits for the server's answer. */
    public static void join(CourseDetailActivity detail) throws InterruptedException {
        detail.findViewById(R.id.tv).performClick();
        Screens.waitFor(() -> "选课成功".equals(Screens.toast()));
    }

    /** Starts the screen the given one asked for, as the program would, and waits for its requests. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        T started = Screens.follow(from, screen);
        if (started instanceof BaseActivity) {
            loaded((BaseActivity) started);
        }
        return started;
    }

    /** Waits until the screen's loading dialog is gone (its requests answered). */
    public static void loaded(BaseActivity screen) throws InterruptedException {
        Screens.waitFor(() -> !screen.loadingDialog.isShowing());
    }

    public static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.idle();
    }

    /** The label of each item of a list's adapter. */
    @SuppressWarnings("unchecked")
    public static <T> List<String> labels(AdapterView<?> list, Function<T, String> label) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(label.apply((T) list.getAdapter().getItem(i)));
        }
        return out;
    }

    public static List<String> courseNames(AdapterView<?> list) {
        return labels(list, Course::getCourse_name);
    }
}
