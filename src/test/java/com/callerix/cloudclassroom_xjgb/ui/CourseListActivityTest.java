/*
 * Checks the course lists reached from the home screen, each a CourseListActivity whose content is
 * chosen by its "type" extra. Every test logs in fresh. more() taps a home row's iv_more and
 * starts the requested screen through HomeScreens.next, which waits for its loading dialog to
 * close. Course order is compared by name against the stub server's data. Some tests also check
 * what the screen stored through dbUtils, or which Intent a tap started.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.Channel;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {
    // The server's courses, newest first, with their age in days (data.json).
    private static final String[] NAMES = {"十分钟读懂预算法", "新时代理论要义", "依法行政实务", "全球治理前沿"};
    /**
     * AGES[i] is the age of NAMES[i]. The month test derives its expected list from these and
     * today's date; for example, on the 5th only the 3-day-old course falls in the current month.
     */
    private static final int[] AGES = {3, 10, 40, 120};

    /**
     * Set again before every test; more() and the teacher tests tap its views.
     */
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = HomeScreens.home();
    }

    /** Opens the "more" list of the given home row. */
    private CourseListActivity more(int row) throws Exception {
        // Home rows follow the home page order: row 0 gives type 5, row 1 type 6 and row 2 type 7,
        // as the tests below check.
        LinearLayout rows = main.findViewById(R.id.ll_view);
        rows.getChildAt(row).findViewById(R.id.iv_more).performClick();
        Screens.idle();
        return HomeScreens.next(main, CourseListActivity.class);
    }

    /**
     * Names come from the adapter's Course items, so rows that are not yet drawn still count.
     */
    private static List<String> names(CourseListActivity list) {
        return HomeScreens.courseNames(list.findViewById(R.id.delListView));
    }

    /** Newest courses of the last 30 days, then of a year, then of this month on the calendar strip. */
    @Test
    public void newestCoursesByPeriodAndMonth() throws Exception {
        CourseListActivity list = more(0);
        assertEquals(5, list.getIntent().getIntExtra("type", 0));
        // The default period is the last 30 days, so only the 3- and 10-day-old courses appear.
        assertEquals(Arrays.asList(NAMES[0], NAMES[1]), names(list));

        // Position 4 of the times_riqi strip selects the year, which includes all four courses, up
        // to 120 days old.
        HomeScreens.click(list.findViewById(R.id.times_riqi), 4);
        HomeScreens.loaded(list);
        assertEquals(Arrays.asList(NAMES), names(list));

        list.findViewById(R.id.btn_select).performClick();
        Screens.idle();
        HomeScreens.loaded(list);
        // Each course's date is matched by its yyyy-MM prefix, so the expected list depends on
        // today's date. On a 15th, courses 3 and 10 days old are in the month; those 40 and 120
        // days old are not.
        String month = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM"));
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            if (LocalDate.now().minusDays(AGES[i]).toString().startsWith(month)) {
                expected.add(NAMES[i]);
            }
        }
        assertEquals(expected, names(list));
    }

    /** The hottest courses, stored locally as they arrive. */
    @Test
    public void hottestCoursesAreListedAndStored() throws Exception {
        CourseListActivity list = more(1);
        assertEquals(6, list.getIntent().getIntExtra("type", 0));
        // The hottest order differs from the newest: the 3-day-old course comes last.
        assertEquals(Arrays.asList(NAMES[1], NAMES[2], NAMES[3], NAMES[0]), names(list));
        // Course 102 must be in the screen's own database once the list loads.
        assertNotNull(list.dbUtils.findFirst(Selector.from(Course.class).where("id", "=", 102)));
    }

    /** Boutique courses in channel order; channel 3's rows are stored; a row opens the course detail. */
    @Test
    public void boutiqueCoursesOpenTheirDetail() throws Exception {
        CourseListActivity list = more(2);
        assertEquals(7, list.getIntent().getIntExtra("type", 0));
        assertEquals(Arrays.asList(NAMES[3], NAMES[1]), names(list));
        // Channel 3's stored rows are sorted by sn, and course 103 comes first.
        List<Channel> stored = list.dbUtils.findAll(Selector.from(Channel.class).where("channel_id", "=", 3).orderBy("sn"));
        assertEquals(2, stored.size());
        assertEquals(103, stored.get(0).getCourse_id());

        // Row 1 is course 101. The detail Intent carries assign_id 0, user_course_id -1 and
        // courseType 1.
        HomeScreens.click(list.findViewById(R.id.delListView), 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("course_id", 0));
        assertEquals(0, detail.getIntExtra("assign_id", -9));
        assertEquals(-1, detail.getIntExtra("user_course_id", 0));
        assertEquals(1, detail.getIntExtra("courseType", 0));
    }

    /** A recommended teacher opens that teacher's courses. */
    @Test
    public void teacherOpensHisCourses() throws Exception {
        HomeScreens.click(main.findViewById(R.id.gview), 1);
        CourseListActivity list = HomeScreens.next(main, CourseListActivity.class);
        // The teacher's list is type 11, and the teacher's name travels on the Intent.
        assertEquals(11, list.getIntent().getIntExtra("type", 0));
        assertEquals("刘研究员", list.getIntent().getStringExtra("name"));
        assertEquals(Arrays.asList(NAMES[2], NAMES[0]), names(list));
    }

    /** Offline, a list opened before is read from its cached file; one never fetched stays empty. */
    @Test
    public void offlineListsReadTheirCache() throws Exception {
        // The Intent is copied, so the offline start below reuses it.
        Intent hot = new Intent(more(1).getIntent());
        HomeScreens.click(main.findViewById(R.id.gview), 2);
        // Teacher 2's list is only requested here, never started, so nothing is cached for it.
        Intent teacher = shadowOf(main).getNextStartedActivity();

        Screens.network(-1);
        CourseListActivity again = Screens.start(CourseListActivity.class, hot);
        assertEquals(Arrays.asList(NAMES[1], NAMES[2], NAMES[3], NAMES[0]), names(again));
        CourseListActivity never = Screens.start(CourseListActivity.class, teacher);
        // The list that was never loaded online shows no rows.
        assertEquals(0, names(never).size());
    }

    /**
     * Where nothing opens it: the more-subjects screen, started by its Intent, lists the category's subjects; one
     * opens its course list (which CategoryFragmentTest follows).
     */
    @Test
    public void recommendSubjectsOpenASubjectsCourses() throws Exception {
        // The category id is passed as the String "2", not as an int.
        Intent intent = new Intent(main, RecommendSubjectActivity.class)
                .putExtra("category_id", "2").putExtra("name", "高层讲坛");
        RecommendSubjectActivity subjects = Screens.start(RecommendSubjectActivity.class, intent);
        HomeScreens.loaded(subjects);
        AdapterView<?> grid = subjects.findViewById(R.id.listView);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(Screens.dump(subjects).contains("名家讲坛"));
        HomeScreens.click(grid, 0);
        Intent list = shadowOf(subjects).getNextStartedActivity();
        assertEquals(CourseListActivity.class.getName(), list.getComponent().getClassName());
        // A subject opens the course list with type 8 and that subject's subject_id.
        assertEquals(8, list.getIntExtra("type", 0));
        assertEquals(3, list.getIntExtra("subject_id", 0));
    }
}
