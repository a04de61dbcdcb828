/*
 * Opens course 104's detail screen under Robolectric, taps the second lesson row, follows the
 * WebVideoActivity it starts, and checks the page address its WebView loaded. It also checks the
 * learning records kept in CourseDatabase for user course 1003 and lesson 104_r1.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.webkit.WebView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web video lesson (courseware type 5) opens in WebVideoActivity, which counts watch time. */
@RunWith(RobolectricTestRunner.class)
public class WebVideoActivityTest {
    @Before
    public void fresh() {
        Screens.fresh();
    }

    @Test
    public void webLessonLoadsItsPageAndCountsWatchTime() throws Exception {
        // The rl_pb check comes before any tap, so it reads the rows exactly as the detail screen
        // first lays them out.
        CourseDetailActivity detail = HomeScreens.courseDetail(104);
        // A web lesson has nothing to download: its rows show no download control.
        assertTrue(Screens.views(detail, R.id.rl_pb).isEmpty());
        Screens.views(detail, R.id.ll_View).get(1).performClick();
        WebVideoActivity web = Screens.follow(detail, WebVideoActivity.class);
        WebView page = web.findViewById(R.id.video_webview);
        assertEquals("https://learning.example:8080/course/C104/sco1/index.html", shadowOf(page).getLastLoadedUrl());
        CourseDatabase db = CourseDatabase.getInstance(web);
        // The learn count must already be 1 as soon as the screen opens, while session time only
        // grows as time passes, so it is polled. The result of waitFor is asserted so that a
        // timeout fails the test.
        assertEquals(1, db.getScormLearnTimes(1003, "104_r1"));
        assertTrue(Screens.waitFor(() -> db.getScormSessionTime(1003, "104_r1") >= 1));
    }
}
