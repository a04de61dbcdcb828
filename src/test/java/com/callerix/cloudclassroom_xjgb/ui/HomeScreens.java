package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentTabHost;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.Course;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the home, catalogue and course-list jobs: follows the screens as the app joins them. */
public final class HomeScreens {
    private HomeScreens() {
    }

    /** Logs in and waits until the home tab shows the server's recommendations. */
    public static MainActivity home() throws Exception {
        MainActivity main = (MainActivity) Screens.loggedIn();
        LinearLayout rows = main.findViewById(R.id.ll_view);
        Screens.waitFor(() -> rows.getChildCount() > 0 && !main.loadingDialog.isShowing());
        return main;
    }

    public static void tab(MainActivity main, int index) throws InterruptedException {
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
        Screens.idle();
        loaded(main);
    }

    /** Starts the screen the given one asked for, as the program would, and waits for its requests. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        T started = Screens.start(screen, intent);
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

    /** Back to Robolectric's default connected network. */
    public static void online() {
        ShadowConnectivityManager.reset();
    }

    /** What SyncManager.isNetworkAvailable reads: no active network (the device's Wi-Fi is there, disconnected). */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }
}
