/*
 * Opens search from the catalogue tab's search icon, submits keywords and reads back the course
 * names listed. submit lets the looper run and waits for loading before reading listView2, so each
 * call returns the list as that keyword left it. All steps run in one test and each depends on the
 * list the previous step left, which is how an empty or offline search is shown to keep the old
 * results.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.widget.SearchView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search from the catalogue tab. */
@RunWith(RobolectricTestRunner.class)
public class SerachActivityTest {
    private SerachActivity search;

    private List<String> submit(String keyword) throws InterruptedException {
        ((SearchView) search.findViewById(R.id.search)).setQuery(keyword, true);
        Screens.idle();
        HomeScreens.loaded(search);
        return HomeScreens.courseNames(search.findViewById(R.id.listView2));
    }

    @Test
    public void keywordListsMatchingCoursesThatOpenTheirDetail() throws Exception {
        Screens.fresh();
        MainActivity main = HomeScreens.home();
        HomeScreens.tab(main, 1);
        main.findViewById(R.id.iv_search).performClick();
        Screens.idle();
        search = HomeScreens.next(main, SerachActivity.class);

        assertEquals(Arrays.asList("新时代理论要义"), submit("理论"));
        HomeScreens.click(search.findViewById(R.id.listView2), 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail Intent carries course id 101 and homeAndSearch set to 1.
        assertEquals(101, detail.getIntExtra("course_id", 0));
        assertEquals(1, detail.getIntExtra("homeAndSearch", 0));

        // An empty keyword sends nothing and keeps the results; a keyword without a match empties them.
        assertEquals(Arrays.asList("新时代理论要义"), submit(""));
        assertEquals(Arrays.asList("依法行政实务", "十分钟读懂预算法"), submit("刘研究员"));
        assertEquals(new ArrayList<String>(), submit("没有这门课"));
        // Offline, nothing is sent and the list stays as it is.
        Screens.network(-1);
        // The list is still the empty one the unmatched keyword left, not the match for this
        // keyword.
        assertEquals(new ArrayList<String>(), submit("理论"));
    }
}
