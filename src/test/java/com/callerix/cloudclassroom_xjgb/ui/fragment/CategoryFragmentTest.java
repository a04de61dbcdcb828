/*
 * Opens MainActivity on its second tab and checks the category grid gv_category, the subject grid
 * gview, and the micro, all and year filters against fixed replies. Every test shares the main
 * field set in openCatalogue, which returns once the first category's subjects are shown. The
 * category helper taps a grid cell and waits for an exact subject list, and yearTab picks a year
 * tab by its label. The last two tests turn the network off with Screens.network(-1) and leave and
 * re-enter the tab, so what is shown must come from the user's stored JSON files.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.Category;
import com.callerix.cloudclassroom_xjgb.bean.Subject;
import com.callerix.cloudclassroom_xjgb.ui.CourseListActivity;
import com.callerix.cloudclassroom_xjgb.ui.HomeScreens;
import com.callerix.cloudclassroom_xjgb.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The catalogue (second tab) by category and subject, with the year and micro filters. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {
    private MainActivity main;

    @Before
    public void openCatalogue() throws Exception {
        main = HomeScreens.home();
        HomeScreens.tab(main, 1);
        // Subjects arrive only after the first request answers, and every test reads subjects()
        // straight away, so setup waits here.
        Screens.waitFor(() -> subjects().size() > 0);
    }

    private List<String> subjects() {
        // Reads each subject's name through HomeScreens.labels, in grid order, so comparisons with
        // expected lists are order sensitive.
        return HomeScreens.labels(main.findViewById(R.id.gview), Subject::getName);
    }

    /** Taps a category and waits for its subjects (the host's loading dialog is shared with other requests). */
    private void category(int position, List<String> expected) throws InterruptedException {
        HomeScreens.click(main.findViewById(R.id.gv_category), position);
        Screens.waitFor(() -> subjects().equals(expected));
        // The wait above is not asserted; if it times out, this assertion fails instead and prints
        // both lists.
        assertEquals(expected, subjects());
    }

    private void yearTab(String label) {
        LinearLayout tabs = main.findViewById(R.id.hsv_content);
        // Matches the whole tv_item text, so a label such as "2010年" can only pick its own tab,
        // and the first match wins.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (((TextView) tab.findViewById(R.id.tv_item)).getText().toString().equals(label)) {
                tab.performClick();
                return;
            }
        }
        // A missing tab must fail here, or the test would go on asserting against whatever year
        // filter was still set.
        throw new AssertionError("no year tab " + label);
    }

    @Test
    public void categoriesListTheirSubjectsAndOpenACourseList() throws Exception {
        assertEquals(Arrays.asList("政治理论", "高层讲坛", "微课"),
                HomeScreens.labels(main.findViewById(R.id.gv_category), Category::getName));
        assertEquals(Arrays.asList("理论学习", "法治建设"), subjects());

        category(1, Arrays.asList("名家讲坛"));
        category(2, Arrays.asList("十分钟微课"));

        // From the catalogue: a subject of "高层讲坛" opens list type 12 (type 8 of the other callers reads the same).
        category(1, Arrays.asList("名家讲坛"));
        HomeScreens.click(main.findViewById(R.id.gview), 0);
        CourseListActivity list = HomeScreens.next(main, CourseListActivity.class);
        assertEquals(12, list.getIntent().getIntExtra("type", 0));
        assertEquals(3, list.getIntent().getIntExtra("subject_id", 0));
        assertEquals(Arrays.asList("新时代理论要义", "全球治理前沿"), HomeScreens.courseNames(list.findViewById(R.id.delListView)));
    }

    @Test
    public void yearAndMicroFiltersNarrowTheSubjects() throws Exception {
        category(0, Arrays.asList("理论学习", "法治建设"));
        main.findViewById(R.id.tv_mic_class).performClick();
        // Category 0 has no micro courses, so the micro filter empties the grid and tv_all brings
        // both subjects back.
        assertEquals(new ArrayList<String>(), subjects());
        main.findViewById(R.id.tv_all).performClick();
        assertEquals(Arrays.asList("理论学习", "法治建设"), subjects());

        // 理论学习 was made 200 days ago, 法治建设 100 days ago.
        int year = LocalDate.now().minusDays(200).getYear();
        List<String> ofYear = new ArrayList<>(Arrays.asList("理论学习"));
        if (LocalDate.now().minusDays(100).getYear() == year) {
            ofYear.add("法治建设");
        }
        yearTab(year + "年");
        assertEquals(ofYear, subjects());
        // Both subjects are newer than 2010, so that tab shows none.
        yearTab("2010年");
        assertEquals(new ArrayList<String>(), subjects());
        yearTab("所有年份");
        assertEquals(Arrays.asList("理论学习", "法治建设"), subjects());

        category(2, Arrays.asList("十分钟微课"));
        main.findViewById(R.id.tv_mic_class).performClick();
        // Category 2's only subject passes the micro filter, unlike category 0's two.
        assertEquals(Arrays.asList("十分钟微课"), subjects());
    }

    @Test
    public void offlineCatalogueReadsItsCache() throws Exception {
        category(1, Arrays.asList("名家讲坛"));
        // Before going offline, categories 0 (in setup) and 1 have had their subjects loaded in
        // this test, but category 2 has not.
        Screens.network(-1);
        // Leaving the tab and coming back makes it read again with no network; the counts below
        // show three categories still come back.
        HomeScreens.tab(main, 0);
        HomeScreens.tab(main, 1);
        assertEquals(3, ((AdapterView<?>) main.findViewById(R.id.gv_category)).getAdapter().getCount());
        assertEquals(Arrays.asList("理论学习", "法治建设"), subjects());
        category(1, Arrays.asList("名家讲坛"));
        // Category 2 was never opened while online in this test, so offline its subject list is
        // empty.
        category(2, new ArrayList<String>());
    }

    // A category file cut off mid-download is not read: offline the catalogue keeps what it shows.
    @Test
    public void cutOffCategoryFileIsNotRead() throws Exception {
        // Overwrites category.json with a JSON prefix that stops partway through, before the
        // offline revisit. The grid must still show the three categories and first subjects loaded
        // in setup.
        Files.write(new File(MyApplication.getUserJsonDir(), "category.json").toPath(),
                "{\"status\":1,\"category_group\":[{\"category\":[{\"id\"".getBytes(StandardCharsets.UTF_8));
        Screens.network(-1);
        HomeScreens.tab(main, 0);
        HomeScreens.tab(main, 1);
        assertEquals(3, ((AdapterView<?>) main.findViewById(R.id.gv_category)).getAdapter().getCount());
        assertEquals(Arrays.asList("理论学习", "法治建设"), subjects());
    }
}
