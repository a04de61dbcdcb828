/*
 * Robolectric tests that reach TeacherMoreActivity and MicroActivity from the home page kept in
 * main. They check each screen's grid and the type and id extras of the CourseListActivity Intent
 * that a grid click starts. Screens.network(-1) switches to offline. The teacher screen then shows
 * its groups from a cached file. The micro screen shows an empty grid with an error before any
 * online load, and the subject afterwards.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AdapterView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.Subject;
import com.callerix.cloudclassroom_xjgb.bean.Teacher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** All teachers by group, and the micro courses, both opened from the home page. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMoreActivityTest {
    /**
     * Home screen from logIn. Both tests click through it.
     */
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = HomeScreens.home();
    }

    /**
     * Teacher names shown in the gview grid, in grid order.
     */
    private static List<String> teachers(TeacherMoreActivity screen) {
        return HomeScreens.labels(screen.findViewById(R.id.gview), Teacher::getTeacher_name);
    }

    /** Each tab shows the teachers of its group; a teacher opens his course list. */
    @Test
    public void teachersByGroupOpenTheirCourses() throws Exception {
        // iv_more1 opens the teacher list, and idle lets that start settle before next picks up
        // the new screen.
        main.findViewById(R.id.iv_more1).performClick();
        Screens.idle();
        TeacherMoreActivity screen = HomeScreens.next(main, TeacherMoreActivity.class);
        assertEquals(Arrays.asList("陈教授"), teachers(screen));
        // Each group tab replaces the grid with that group's single teacher.
        screen.findViewById(R.id.retiveLayout02).performClick();
        assertEquals(Arrays.asList("刘研究员"), teachers(screen));
        screen.findViewById(R.id.retiveLayout03).performClick();
        assertEquals(Arrays.asList("Smith"), teachers(screen));

        // With the third tab selected, item 0 is its teacher. The click starts the course list
        // with type 11 and that teacher's id, 3.
        HomeScreens.click(screen.findViewById(R.id.gview), 0);
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(CourseListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(11, list.getIntExtra("type", 0));
        assertEquals(3, list.getIntExtra("teacher_id", 0));

        // Offline, the groups come from the cached file.
        Screens.network(-1);
        // The screen restarts offline with the same Intent. The first group's teacher still
        // appears, together with the network toast.
        TeacherMoreActivity again = Screens.start(TeacherMoreActivity.class, screen.getIntent());
        assertEquals(Arrays.asList("陈教授"), teachers(again));
        assertEquals(main.getString(R.string.network_not_available), Screens.toast());
    }

    /** The micro-course subjects; one opens its course list; offline without a cache the error is shown. */
    @Test
    public void microCoursesOpenASubjectsCourses() throws Exception {
        // Offline before the first visit, so no cached subjects exist yet.
        Screens.network(-1);
        main.findViewById(R.id.iv_micro).performClick();
        Screens.idle();
        Intent micro = shadowOf(main).getNextStartedActivity();
        // The home page passes the user id as a String extra, not an int.
        assertEquals("1", micro.getStringExtra("user_id"));
        MicroActivity none = Screens.start(MicroActivity.class, micro);
        assertEquals(0, ((AdapterView<?>) none.findViewById(R.id.gridView)).getAdapter().getCount());
        // The offline start with no cache shows an empty grid and the data-error toast.
        assertEquals(main.getString(R.string.getdata_err), Screens.toast());
        none.finish();

        Screens.network(ConnectivityManager.TYPE_WIFI);
        MicroActivity screen = Screens.start(MicroActivity.class, micro);
        // Waits for the screen's load to finish before the grid is read.
        HomeScreens.loaded(screen);
        AdapterView<?> grid = screen.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        Subject subject = (Subject) grid.getAdapter().getItem(0);
        assertEquals("十分钟微课", subject.getName());
        assertEquals(1, subject.getCourse_count());

        HomeScreens.click(grid, 0);
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(CourseListActivity.class.getName(), list.getComponent().getClassName());
        // A subject opens the list with type 8 and subject_id, whereas a teacher uses 11 and
        // teacher_id.
        assertEquals(8, list.getIntExtra("type", 0));
        assertEquals(subject.getId(), list.getIntExtra("subject_id", 0));

        Screens.network(-1);
        MicroActivity cached = Screens.start(MicroActivity.class, micro);
        // Offline again after the online load, the grid still shows the one subject.
        assertEquals(1, ((AdapterView<?>) cached.findViewById(R.id.gridView)).getAdapter().getCount());
    }
}
