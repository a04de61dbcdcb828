/*
 * Drives a class screen under Robolectric, opened through HomeScreens.myClass before each test,
 * and follows the activities its list rows, grid cells and icons start. Each test checks the rows
 * and texts the server fixtures produce, then the screen or Intent each tap leads to. The tests
 * cover unit courses and the unit exam, the notice list and one notice in full, and the classmates
 * list with its search. They also start a person screen to check its dial, SMS and add-contact
 * actions. The last test builds a screen for a different class directly while offline and checks
 * that it shows nothing but stays open.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.Serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A class's units, unit courses and exam, notices, classmates. */
@RunWith(RobolectricTestRunner.class)
public class ClassActivityTest {
    private ClassActivity classScreen;

    @Before
    public void openClassFromMyClassTab() throws Exception {
        // Each test starts from its own class screen reached through the My Class tab; the offline
        // test builds its other class screen itself.
        classScreen = HomeScreens.myClass();
    }

    /** Units list; a closed unit is refused; an open one lists its courses and opens its exam. */
    @Test
    public void unitsCoursesAndUnitExam() throws Exception {
        ListView units = classScreen.findViewById(R.id.list);
        // Three children, but the units sit at positions 1 and 2, so the row at position 0 is not
        // a unit; that is why the offline test below sees a count of one.
        assertTrue(Screens.waitFor(() -> units.getChildCount() == 3));
        assertEquals("第一单元 理论", Screens.text(units.getChildAt(1), R.id.tv_unit));
        assertEquals("第二单元 实务", Screens.text(units.getChildAt(2), R.id.tv_unit));

        // Position 2 is the second unit; tapping it before the first unit is done only shows a
        // toast and starts no activity.
        units.performItemClick(units.getChildAt(2), 2, 0);
        assertEquals("请先完成第一单元", Screens.toast());
        assertEquals(null, shadowOf(classScreen).peekNextStartedActivity());

        // Position 1 is the first unit, which is open and leads to its course list.
        units.performItemClick(units.getChildAt(1), 1, 0);
        ClassCourseActivity unit = Screens.follow(classScreen, ClassCourseActivity.class);
        ListView courses = unit.findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> courses.getChildCount() == 2));
        assertEquals("新时代理论要义", Screens.text(courses.getChildAt(0), R.id.course_name));
        assertEquals("依法行政实务", Screens.text(courses.getChildAt(1), R.id.course_name));
        // The second course row leads to the course detail with course id 102 and courseType 2 in
        // its extras.
        courses.performItemClick(courses.getChildAt(1), 1, 0);
        Intent detail = shadowOf(unit).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("course_id", 0));
        assertEquals(2, detail.getIntExtra("courseType", 0));

        // The exam icon opens the unit exam in LocalWebActivity; its URL carries class id 1 and
        // unit id 11, the unit tapped above.
        unit.findViewById(R.id.iv_exam).performClick();
        LocalWebActivity exam = Screens.follow(unit, LocalWebActivity.class);
        assertEquals("https://www.training-portal.example/tm/device/clazz_unit_exam!start.do?class_id=1&unit_id=11",
                shadowOf((WebView) exam.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    /** The class's notices, newest first, and one notice in full. */
    @Test
    public void classNotices() throws Exception {
        classScreen.findViewById(R.id.iv_message).performClick();
        ClassNoticeActivity notices = Screens.follow(classScreen, ClassNoticeActivity.class);
        ListView list = notices.findViewById(R.id.mListView);
        // Two notices listed newest first, so the older one sits at position 1 and is the one
        // opened in full below.
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 2));
        assertEquals("课表调整", Screens.text(list.getChildAt(0), R.id.tv_notificationName));
        list.performItemClick(list.getChildAt(1), 1, 0);
        ClassNoticeDetailActivity detail = Screens.follow(notices, ClassNoticeDetailActivity.class);
        assertEquals("开班通知", Screens.text(detail.getWindow().getDecorView(), R.id.tv_notice_title));
        assertEquals("请全体学员按时报到。", Screens.text(detail.getWindow().getDecorView(), R.id.tv_detail));
    }

    /** Classmates with a detail panel and a search; a person's dial, SMS and add-contact actions. */
    @Test
    public void classmatesAndContactActions() throws Exception {
        GridView grid = classScreen.findViewById(R.id.gridview);
        // Grid cell 0 is the classmates entry; the chat tests use cell 2 and the album test cell
        // 1.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        GroupListActivity mates = Screens.follow(classScreen, GroupListActivity.class);
        ListView list = mates.findViewById(R.id.mList);
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 2));
        // Before any row is tapped, the detail panel already shows the first classmate.
        assertEquals("张明", Screens.text(mates.getWindow().getDecorView(), R.id.name));
        // Tapping the second row refills the same panel in place, so the decor view now shows her
        // name, sex with ethnicity, and phone.
        list.performItemClick(list.getChildAt(1), 1, 0);
        View panel = mates.getWindow().getDecorView();
        assertEquals("王芳", Screens.text(panel, R.id.name));
        assertEquals("女,汉族", Screens.text(panel, R.id.sex));
        assertEquals("13800000003", Screens.text(panel, R.id.tel));

        ((SearchView) mates.findViewById(R.id.search)).setQuery("王", false);
        // The query narrows the list to the one name containing that character; the filtered
        // adapter's item is kept and handed to the person screen.
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 1));
        Object wang = list.getAdapter().getItem(0);
        assertEquals("王芳", Screens.text(list.getChildAt(0), R.id.tv_name));

        // Nothing in the code opens the person screen: started with the extra it reads.
        PersonDetailActivity person = Screens.start(PersonDetailActivity.class,
                new Intent().putExtra("Serializable", (Serializable) wang));
        assertEquals("王芳", Screens.text(person.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("女,汉族", Screens.text(person.getWindow().getDecorView(), R.id.tv_sex_folk));
        // Each action builds its Intent from the person's phone number: ACTION_DIAL with a tel
        // URI, then an smsto URI.
        person.findViewById(R.id.btn_phone).performClick();
        Intent dial = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel://13800000003"), dial.getData());
        person.findViewById(R.id.btn_message).performClick();
        assertEquals(Uri.parse("smsto:13800000003"), shadowOf(person).getNextStartedActivity().getData());
        // Adding the contact issues three inserts through the content resolver, the third carrying
        // the phone number in its data1 column, and reports success in a toast.
        person.findViewById(R.id.btn_addContact).performClick();
        ShadowContentResolver contacts = shadowOf(person.getContentResolver());
        assertEquals("添加联系人成功", Screens.toast());
        assertEquals(3, contacts.getInsertStatements().size());
        assertEquals("13800000003", contacts.getInsertStatements().get(2).getContentValues().getAsString("data1"));
    }

    /** Offline, a class never opened online shows no units and no notices, and stays open. */
    @Test
    public void classNeverOpenedOnlineShowsNothingOffline() throws Exception {
        // Switched offline before the screen is built, so class 2 can only use what was stored for
        // it, and nothing was.
        Screens.network(-1);
        ClassActivity offline = Screens.start(ClassActivity.class, new Intent()
                .putExtra("class_id", "2").putExtra("uuid", "2").putExtra("name", "处级干部进修班"));
        // One row and no units: only the single non-unit row that held position 0 online.
        assertEquals(1, ((ListView) offline.findViewById(R.id.list)).getAdapter().getCount());
        offline.findViewById(R.id.iv_message).performClick();
        ClassNoticeActivity notices = Screens.follow(offline, ClassNoticeActivity.class);
        // The notices screen opened offline for this class has no rows, yet it still opens.
        assertEquals(0, ((ListView) notices.findViewById(R.id.mListView)).getAdapter().getCount());
    }
}
