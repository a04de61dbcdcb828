/*
 * Robolectric tests of the home screen's recommendation page, each starting from the MainActivity
 * that HomeScreens.home() returns before every test. They read the page through its views: the
 * ll_view rows, the vp banner pager with its ll_dot indicator, and the rl_teacher block with its
 * gview grid. They check navigation through the intents that the activity's shadow records. rows()
 * turns each row into plain strings so that whole rows can be compared at once. The last test is
 * order-dependent: it removes the cache, refreshes online to rewrite it, goes offline, rebuilds
 * the page from the cache, and finally removes the cache again.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.RecommendCourse;
import com.callerix.cloudclassroom_xjgb.bean.Teacher;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.ui.CourseListActivity;
import com.callerix.cloudclassroom_xjgb.ui.HomeScreens;
import com.callerix.cloudclassroom_xjgb.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = HomeScreens.home();
    }

    /**
     * Each inner list is one row, holding its tv_category text followed by the names of its
     * gv_course grid in grid order, so the first row reads 最新, 十分钟读懂预算法, 新时代理论要义.
     */
    private List<List<String>> rows() {
        List<List<String>> out = new ArrayList<>();
        LinearLayout rows = main.findViewById(R.id.ll_view);
        for (int r = 0; r < rows.getChildCount(); r++) {
            View row = rows.getChildAt(r);
            List<String> names = new ArrayList<>();
            names.add(((TextView) row.findViewById(R.id.tv_category)).getText().toString());
            names.addAll(HomeScreens.labels(row.findViewById(R.id.gv_course), RecommendCourse::getCourse_name));
            out.add(names);
        }
        return out;
    }

    /** Banners, the three channel rows and the recommended teachers, as the server holds them. */
    @Test
    public void homeShowsTheServersRecommendations() {
        // There are three rows of two courses each, and one course may sit in several rows, as
        // 新时代理论要义 does in all three.
        assertEquals(Arrays.asList(
                Arrays.asList("最新", "十分钟读懂预算法", "新时代理论要义"),
                Arrays.asList("最热", "新时代理论要义", "依法行政实务"),
                Arrays.asList("精品", "全球治理前沿", "新时代理论要义")), rows());
        // Three indicator children are expected, matching the three banner pages that
        // bannersOpenByTheirType clicks.
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.ll_dot)).getChildCount());

        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_teacher).getVisibility());
        assertEquals(Arrays.asList("陈教授", "刘研究员", "Smith"),
                HomeScreens.labels(main.findViewById(R.id.gview), Teacher::getTeacher_name));
    }

    /** A banner opens a course, a subject's course list, or its address in the browser. */
    @Test
    public void bannersOpenByTheirType() throws Exception {
        ViewPager pager = main.findViewById(R.id.vp);
        List<Intent> started = new ArrayList<>();
        for (int k = 0; k < 3; k++) {
            // instantiateItem builds each page's view without scrolling the pager, and
            // getNextStartedActivity consumes one recorded start per click, so started.get(k)
            // belongs to page k.
            View page = (View) pager.getAdapter().instantiateItem(pager, k);
            page.findViewById(R.id.iv_hotinfo).performClick();
            started.add(shadowOf(main).getNextStartedActivity());
        }
        // Page 0 opens course 101 as courseType 1, page 1 opens the list for subject 3 named 名家讲坛
        // with type 8, and page 2 opens the portal address with ACTION_VIEW.
        assertEquals(CourseDetailActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(101, started.get(0).getIntExtra("course_id", 0));
        assertEquals(1, started.get(0).getIntExtra("courseType", 0));
        assertEquals(CourseListActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(8, started.get(1).getIntExtra("type", 0));
        assertEquals(3, started.get(1).getIntExtra("subject_id", 0));
        assertEquals("名家讲坛", started.get(1).getStringExtra("name"));
        assertEquals(Intent.ACTION_VIEW, started.get(2).getAction());
        assertEquals("https://www.portal.example/", started.get(2).getDataString());
    }

    /** A recommended course opens its detail. */
    @Test
    public void recommendedCourseOpensItsDetail() {
        LinearLayout rows = main.findViewById(R.id.ll_view);
        // Row 2 is the 精品 row, so the click lands on 全球治理前沿, which is expected to open course 103.
        HomeScreens.click(rows.getChildAt(2).findViewById(R.id.gv_course), 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("course_id", 0));
        assertEquals(1, detail.getIntExtra("courseType", 0));
    }

    /**
     * Pull to refresh downloads the page again; offline it only says so, and the page is rebuilt from its cached
     * file; with no cached file nothing is shown.
     */
    @Test
    public void pullToRefreshAndOfflineCache() throws Exception {
        File cache = new File(MyApplication.getUserJsonDir(), "recommendJson.json");
        // The assertion on the delete proves that the home screen had already written the file, so
        // the exists() check below can only pass if the refresh writes it again.
        assertTrue(cache.delete());
        LinearLayout rows = main.findViewById(R.id.ll_view);
        // The old first row is kept so that the wait ends only once the rows have been rebuilt,
        // not merely while they are still present.
        View before = rows.getChildAt(0);
        Screens.pullDown(main.findViewById(R.id.pull_refresh_scrollview));
        Screens.waitFor(() -> rows.getChildAt(0) != before && rows.getChildCount() == 3);
        assertTrue(cache.exists());
        assertEquals(3, rows().size());

        // Once Screens.network(-1) has been called, a refresh is expected only to toast
        // network_not_available and not to clear the page.
        Screens.network(-1);
        Screens.pullDown(main.findViewById(R.id.pull_refresh_scrollview));
        assertEquals(main.getString(R.string.network_not_available), Screens.toast());
        // Switching to tab 1 and back rebuilds the page, and while offline its content can only
        // come from the cached file written above.
        HomeScreens.tab(main, 1);
        HomeScreens.tab(main, 0);
        assertEquals("十分钟读懂预算法", rows().get(0).get(1));
        assertEquals(3, rows().size());

        // With the cache gone as well, the rebuilt page is expected to be empty: it shows no rows
        // and hides the teacher block.
        assertTrue(cache.delete());
        HomeScreens.tab(main, 1);
        HomeScreens.tab(main, 0);
        assertEquals(0, rows().size());
        assertEquals(View.GONE, main.findViewById(R.id.rl_teacher).getVisibility());
    }
}
