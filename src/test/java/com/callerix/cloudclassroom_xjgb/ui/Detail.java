package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.RecommendCourse;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper of the course-detail tests: fresh process singletons, the network, and the way into a course. */
final class Detail {
    private Detail() {
    }

    /** Fresh server data and fresh process-wide singletons (a new test is a new process on a device). */
    static void freshProcess() throws Exception {
        StubServer.start();
        StubServer.reset();
        Screens.newProcess();
    }

    /** Wi-Fi up (type 1), or only mobile data (the app counts that as type 0), or no network at all. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = type == ConnectivityManager.TYPE_WIFI;
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
        NetworkInfo m = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_MOBILE ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, type == ConnectivityManager.TYPE_MOBILE);
        // A null active network clears the shadow's (static) table; a tablet with a Wi-Fi radio always has both infos.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : wifi ? w : m);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
    }

    /** Follows the screen the activity started last, as the program would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!screen.getName().equals(next.getComponent().getClassName())) throw new AssertionError("started " + next);
        return Screens.start(screen, next);
    }

    static List<View> views(Activity a, int id) {
        List<View> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** The controller of the last course detail opened, to run its lifecycle on. */
    static ActivityController<CourseDetailActivity> controller;

    /** Logs in on Wi-Fi, waits for the home page and the user's courses, taps the course in a home course grid. */
    static CourseDetailActivity open(int courseId) throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = Screens.loggedIn();
        Screens.waitFor(() -> !views(main, R.id.gv_course).isEmpty()
                && CourseDatabase.getInstance(main).findUserCourseIdByAssign(103, 0) != -1);
        for (View v : views(main, R.id.gv_course)) {
            GridView grid = (GridView) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((RecommendCourse) grid.getAdapter().getItem(i)).getCourse_id() == courseId) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    Intent next = shadowOf(main).getNextStartedActivity();
                    StubServer.start();
                    controller = Robolectric.buildActivity(CourseDetailActivity.class, next).setup();
                    CourseDetailActivity detail = controller.get();
                    Screens.waitFor(() -> !views(detail, R.id.ll_View).isEmpty());
                    return detail;
                }
            }
        }
        throw new AssertionError("course " + courseId + " is not on the home page");
    }
}
