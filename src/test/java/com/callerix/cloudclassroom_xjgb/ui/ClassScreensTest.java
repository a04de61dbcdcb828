/*
 * Starts ClassDetailActivity, TeachResActivity and TeachSchdeulActivity directly with the extras
 * their code reads, after a reset and a login before each test. Each test checks what its screen
 * lists from the server fixtures, then the Intents its taps start. From the class detail these are
 * a course detail and the classmates list. From the resources screen they are a downloaded file
 * opened in PDFActivity or MuPDFActivity, and then deleted. Download state is read back through
 * CourseDatabase, and the schedule tests check day switching and that an offline schedule comes
 * only from the cache of its own class.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.Course1;
import com.callerix.cloudclassroom_xjgb.bean.Resource;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ClassDetailActivity, TeachResActivity and TeachSchdeulActivity, started by the Intents their code reads. */
@RunWith(RobolectricTestRunner.class)
public class ClassScreensTest {

    @Before
    public void fresh() throws Exception {
        // Both run before each test, the reset first and the login second.
        Screens.fresh();
        Screens.loggedIn();
    }

    @Test
    public void classDetailListsTheClassCoursesAndOpensTheClassmates() throws Exception {
        ClassDetailActivity detail = Screens.start(ClassDetailActivity.class, new Intent()
                .putExtra("class_id", "1").putExtra("uuid", "1").putExtra("name", "处级干部进修班"));
        ListView list = detail.findViewById(R.id.list);
        // The grid read below sits inside this list, so a count above one means more than that has
        // loaded; the course name is then searched for in a dump of the whole view tree, which
        // also serves as the failure message.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() > 1));
        assertTrue(Screens.dump(detail), Screens.dump(detail).contains("新时代理论要义"));
        // An item click at position 1 with no view is enough to start the course detail, whose
        // extras carry courseType 2.
        list.performItemClick(null, 1, 1);
        Intent course = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(2, course.getIntExtra("courseType", 0));

        // Looked up inside the list: the three-cell grid of class entries is part of it, and cell
        // 0 opens the classmates list.
        GridView grid = list.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // the classmates list it opens is the one ClassActivityTest#classmatesAndContactActions follows
        Intent mates = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), mates.getComponent().getClassName());
        // The extras arrive in a Bundle under bun, naming the list and giving its group id 1.
        assertEquals("同学名单", mates.getBundleExtra("bun").getString("name"));
        assertEquals(1, mates.getBundleExtra("bun").getInt("group_id"));
    }

    /** The resources screen of a class or group (its uuid), once it lists its one resource. */
    private static TeachResActivity teachRes(String uuid) throws InterruptedException {
        // TeachResActivity reads its uuid from a Bundle under bun, not from a plain extra.
        Bundle bun = new Bundle();
        bun.putString("uuid", uuid);
        TeachResActivity res = Screens.start(TeachResActivity.class, new Intent().putExtra("bun", bun));
        ListView list = res.findViewById(R.id.mList);
        // Returns only once the one fixture resource is listed, so callers can read row 0 straight
        // away.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1));
        return res;
    }

    @Test
    public void teachResDownloadsAResourceOpensItAndDeletesIt() throws Exception {
        TeachResActivity res = teachRes("1");
        ListView list = res.findViewById(R.id.mList);
        Resource guide = (Resource) list.getAdapter().getItem(0);
        assertEquals("学习指南", guide.getTitle());
        CourseDatabase db = CourseDatabase.getInstance(RuntimeEnvironment.getApplication());
        File file = new File(MyApplication.getResourceDir(), "guide.pdf");
        // Any file left from earlier is removed first, so the length check below shows that this
        // download wrote it.
        file.delete();

        // A row view built fresh from the adapter; on an unfinished resource its rl_pb button
        // starts the download.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.rl_pb).performClick();
        // Status 3 is the finished state the rest of this test relies on; the wait returns once
        // the download is recorded with it.
        assertTrue(Screens.waitFor(() -> db.getDownloadResourceStatus("1") == 3));
        assertTrue(file.length() > 0);
        ((RadioButton) res.findViewById(R.id.offline)).setChecked(true);
        assertEquals(1, list.getAdapter().getCount());

        // a finished PDF opens in PDFActivity by its file name, which shows its pages
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ll_views).performClick();
        Intent open = shadowOf(res).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("guide.pdf", open.getStringExtra("name"));
        // Started with the captured Intent, PDFActivity lists at least one page of the downloaded
        // file.
        PDFActivity pdf = Screens.start(PDFActivity.class, open);
        assertTrue(((ListView) pdf.findViewById(R.id.lv_pdf)).getAdapter().getCount() > 0);

        // the finished row's button asks, then deletes the row and the file
        row.findViewById(R.id.rl_pb).performClick();
        // Accepting the dialog removes the file and resets the stored status to 0.
        Screens.confirm();
        assertFalse(file.exists());
        assertEquals(0, db.getDownloadResourceStatus("1"));
    }

    @Test
    public void teachResOpensAFinishedPptInMuPdfActivity() throws Exception {
        // A second fixture resource, id 2, reached through a group uuid instead of a class id.
        TeachResActivity res = teachRes("g-3f9a");
        ListView list = res.findViewById(R.id.mList);
        CourseDatabase db = CourseDatabase.getInstance(RuntimeEnvironment.getApplication());
        // On a resource not yet downloaded, tapping ll_views starts the download; once status 3 is
        // stored, the same tap on a freshly built row opens the file.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_views).performClick();
        assertTrue(Screens.waitFor(() -> db.getDownloadResourceStatus("2") == 3));
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_views).performClick();
        Intent open = shadowOf(res).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
        // MuPDFActivity gets the file path in the resource directory as the Intent's data, where
        // PDFActivity got a name extra.
        assertEquals(MyApplication.getResourceDir() + "/brief.pdf", open.getData().toString());
        // Only checks that MuPDFActivity starts with this Intent.
        Screens.start(MuPDFActivity.class, open);
    }

    @Test
    public void teachScheduleShowsTheComingDayAndSwitchesDays() throws Exception {
        TeachSchdeulActivity schedule = Screens.start(TeachSchdeulActivity.class, new Intent().putExtra("class_id", "1"));
        ListView list = schedule.findViewById(R.id.mList);
        // The adapter is set only after the schedule loads, so the wait checks for null before
        // counting; the first day holds two courses.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("新时代理论要义", ((Course1) list.getAdapter().getItem(0)).getCourse_name());
        LinearLayout days = schedule.findViewById(R.id.hsv_content);
        // One view per schedule day; tapping the second replaces the list with that day's single
        // course.
        assertEquals(2, days.getChildCount());
        days.getChildAt(1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("全球治理前沿", ((Course1) list.getAdapter().getItem(0)).getCourse_name());

        // a class without a schedule leaves the screen empty
        TeachSchdeulActivity none = Screens.start(TeachSchdeulActivity.class, new Intent().putExtra("class_id", "2"));
        ListView empty = none.findViewById(R.id.mList);
        // For class 2 the test waits until the loading dialog closes, then finds no adapter and no
        // day views.
        assertTrue(Screens.waitFor(() -> !none.loadingDialog.isShowing()));
        assertNull(empty.getAdapter());
        assertEquals(0, ((LinearLayout) none.findViewById(R.id.hsv_content)).getChildCount());
    }

    @Test
    public void teachScheduleOfflineShowsOnlyTheClassesOwnCache() throws Exception {
        TeachSchdeulActivity schedule = Screens.start(TeachSchdeulActivity.class, new Intent().putExtra("class_id", "1"));
        ListView list = schedule.findViewById(R.id.mList);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // offline, a class whose schedule was never fetched shows nothing, not class 1's days
        Screens.network(-1);
        TeachSchdeulActivity other = Screens.start(TeachSchdeulActivity.class, new Intent().putExtra("class_id", "2"));
        // Class 2 was never fetched, so offline it gets no adapter at all instead of class 1's
        // days.
        assertNull(((ListView) other.findViewById(R.id.mList)).getAdapter());
        TeachSchdeulActivity again = Screens.start(TeachSchdeulActivity.class, new Intent().putExtra("class_id", "1"));
        // Class 1 still lists its two courses from its own cache.
        assertEquals(2, ((ListView) again.findViewById(R.id.mList)).getAdapter().getCount());
    }
}
