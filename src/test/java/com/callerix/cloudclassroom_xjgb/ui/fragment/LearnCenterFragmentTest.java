/*
 * Logs a user in, opens the third tab of MainActivity, and drives its course lists (unstudied
 * required, required, elective, completed), the batch picker, and swipe-to-drop. It also covers
 * the download tab with pause, start and delete, the older DownloadManagerActivity, and the
 * study-record and external site links. Tests share main, db and the course field. course chooses
 * the course that requiredCourseDetail, lessons and download work on: 101 by default, 103 when a
 * test sets it. It must be set before download is called. Download progress is read straight from
 * CourseDatabase, and allDownloaded counts a lesson as done only at status 5. Several tests call
 * Screens.network(-1) to check what is read from storage.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.DownCourse;
import com.callerix.cloudclassroom_xjgb.bean.DownloadManager;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_xjgb.ui.HomeScreens;
import com.callerix.cloudclassroom_xjgb.ui.LocalCelaWebActivity;
import com.callerix.cloudclassroom_xjgb.ui.SingleVideoActivity;
import com.callerix.cloudclassroom_xjgb.ui.StudyCourseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Learn Center tab (third tab of MainActivity) and the download screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LearnCenterFragmentTest {
    private Activity main;
    private CourseDatabase db;

    @Before
    public void learnCenter() throws Exception {
        Screens.fresh();
        main = Screens.loggedIn();
        db = CourseDatabase.getInstance(main);
        HomeScreens.tab(main, 2);
        // Every test reads the first list rows, so setup waits until the default list has
        // answered.
        Screens.waitFor(() -> list().getCount() > 0);
    }

    private ListView list() {
        return main.findViewById(R.id.delListView);
    }

    /**
     * Both download lists use this one view; completed() picks the finished list by clicking
     * rbCompleted before returning it.
     */
    private ExpandableListView downloads() {
        return main.findViewById(R.id.elv_list);
    }

    private List<String> shown() {
        return HomeScreens.labels(list(), DownCourse::getCourse_name);
    }

    private List<String> tab(int id) throws InterruptedException {
        // The list requests share the host's dialog, and one still running would show its own tab's rows when it
        // answers: every request has answered before the tab is tapped, and again before its rows are read.
        Screens.waitFor(Screens::quiet);
        main.findViewById(id).performClick();
        Screens.waitFor(Screens::quiet);
        return shown();
    }

    /** Drags a row sideways across the list, as a finger does. */
    private void swipe(int row) {
        View item = list().getChildAt(row);
        // The gesture runs along the row's vertical middle, so every event lands on that row.
        float y = item.getTop() + item.getHeight() / 2f;
        // Starting 5 px inside the right edge keeps the down event within the list's bounds.
        float right = list().getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        float[] xs = {right, right - 30, right / 2, 5};
        // The loop runs xs.length + 1 times: i = 0 sends DOWN at xs[0], i = 1..3 send MOVE to
        // xs[1], xs[2] and xs[3], and i = 4 sends UP at xs[min(4, 3)] = 5, each event 20 ms after
        // the last.
        for (int i = 0; i < xs.length + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[Math.min(i, xs.length - 1)], y, 0);
            list().dispatchTouchEvent(e);
            // Events from MotionEvent.obtain come from a pool and are returned once dispatched.
            e.recycle();
        }
        // Lets whatever the swipe posted, such as a confirm dialog, run before the test inspects
        // it.
        Screens.idle();
    }

    private int course = 101;

    /** Opens the required course 101 (or the elective 103) from its tab, as a tap on its row does. */
    private CourseDetailActivity requiredCourseDetail() throws Exception {
        // Course 101 is reached through the rl_bixiu tab; any other value goes through rl_xuanxiu.
        tab(course == 101 ? R.id.rl_bixiu : R.id.rl_xuanxiu);
        list().performItemClick(list().getChildAt(0), 0, 0);
        CourseDetailActivity detail = Screens.follow(main, CourseDetailActivity.class);
        // Also waits for tv_downAll to be non-null and shown, because download() and other callers
        // click it immediately.
        Screens.waitFor(() -> lessons().size() > 0 && detail.findViewById(R.id.tv_downAll) != null
                && detail.findViewById(R.id.tv_downAll).isShown());
        return detail;
    }

    /** The lessons of the course, as its directory stored them. */
    private List<Scorm> lessons() {
        List<Scorm> out = new ArrayList<>();
        for (Scorm s : db.findScormsOfCourse(course, 0)) {
            // Rows of type 1 are left out, so lessons().get(0) and get(1) index only the remaining
            // rows.
            if (s.getType() != 1) {
                out.add(s);
            }
        }
        return out;
    }

    private boolean allDownloaded() {
        for (Scorm s : lessons()) {
            // An empty lesson list would return true, but download() first waits in
            // requiredCourseDetail for at least one lesson, so its wait here is never vacuous.
            if (db.getDownloadStatus(s.getCourse_sco_id()) != 5) {
                return false;
            }
        }
        return true;
    }

    /** Downloads every lesson of the course through its detail page's "download all". */
    private void download() throws Exception {
        CourseDetailActivity detail = requiredCourseDetail();
        detail.findViewById(R.id.tv_downAll).performClick();
        // The result of waitFor is asserted, so a download that never finishes fails the test
        // rather than letting it go on.
        assertTrue(Screens.waitFor(this::allDownloaded));
    }

    /** Shows the download tab's completed list. */
    private ExpandableListView completed() {
        main.findViewById(R.id.rl_xiazai).performClick();
        main.findViewById(R.id.rbCompleted).performClick();
        // Lets the list refresh after the radio click before the adapter is read.
        Screens.idle();
        return downloads();
    }

    @Test
    public void unstudiedRequiredCoursesAreListedByBatch() throws Exception {
        // Course 101 of the batch is already studied by user 1, so only 102 is left.
        assertEquals(List.of("依法行政实务"), shown());
        // A row in the unstudied list shows no progress bar.
        assertFalse(list().getChildAt(0).findViewById(R.id.progressBar1).isShown());
        main.findViewById(R.id.tv_pici).performClick();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView batches = popup.getContentView().findViewById(R.id.assign_list);
        assertEquals(1, batches.getCount());
        // Builds a row from the adapter with no recycled view, which lets the batch name be read
        // whether or not the popup list has been laid out.
        View row = batches.getAdapter().getView(0, null, batches);
        assertEquals("年度必修课程", ((TextView) row.findViewById(R.id.tv_assign_name)).getText().toString());
        batches.performItemClick(row, 0, 0);
        // Choosing the one batch closes the popup and leaves the list unchanged, with exactly one
        // batch stored.
        assertFalse(popup.isShowing());
        assertEquals(List.of("依法行政实务"), shown());
        assertEquals(1, db.findAllAssigns().size());
    }

    // Without a network on a fresh install nothing is stored, so there is no batch to pick.
    @Test
    public void noBatchOfflineShowsItsDialog() throws Exception {
        // Clearing the stored batches before going offline means nothing can be read back.
        db.clearAssigns();
        Screens.network(-1);
        main.findViewById(R.id.rl_unstudiedbixiu).performClick();
        Screens.idle();
        // Offline with no stored batch, the unstudied list is empty and the batch picker shows the
        // alert instead of a popup.
        assertEquals(0, list().getCount());
        main.findViewById(R.id.tv_pici).performClick();
        Screens.idle();
        assertEquals("您本年度没有未学的必修课！", Screens.alert());
    }

    // The offline read of what the last reply stored, too.
    @Test
    public void requiredElectiveAndCompletedCourses() throws Exception {
        assertEquals(List.of("新时代理论要义"), tab(R.id.rl_bixiu));
        Screens.idle();
        TextView progress = list().getChildAt(0).findViewById(R.id.tv_progress);
        assertTrue(progress.isShown());
        // The progress text carries one decimal place.
        assertEquals("20.0%", progress.getText().toString());
        assertEquals(List.of("全球治理前沿"), tab(R.id.rl_xuanxiu));
        List<String> done = tab(R.id.rl_yiwancheng);
        // The expected row is from yesterday's year. Only when yesterday falls in the previous
        // year, on the first day of a year, does the test have to pick that year's tab; otherwise
        // the default view already shows it.
        int year = LocalDate.now().minusDays(1).getYear();
        if (year != LocalDate.now().getYear()) {
            ViewGroup years = main.findViewById(R.id.hsv_content);
            for (int i = 0; i < years.getChildCount(); i++) {
                // There is no break, so every tab whose tv label matches is clicked.
                if (((TextView) years.getChildAt(i).findViewById(R.id.tv)).getText().toString().equals(year + "年")) {
                    years.getChildAt(i).performClick();
                }
            }
            done = shown();
        }
        assertEquals(List.of("十分钟读懂预算法"), done);
        Screens.network(-1);
        // Offline, the elective tab must come back from what the earlier online reply stored.
        assertEquals(List.of("全球治理前沿"), tab(R.id.rl_xuanxiu));
    }

    // A required course can't be swiped away.
    @Test
    public void electiveIsDroppedBySwipeButRequiredIsNot() throws Exception {
        tab(R.id.rl_bixiu);
        Screens.idle();
        // A required row shows no delete_action.
        assertFalse(list().getChildAt(0).findViewById(R.id.delete_action).isShown());
        Dialog before = ShadowDialog.getLatestDialog();
        swipe(0);
        // The same latest dialog before and after the swipe proves no confirm dialog opened.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(1, list().getCount());

        tab(R.id.rl_xuanxiu);
        swipe(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        String ok = main.getString(R.string.confirm);
        // The confirm button is found as a clickable TextView carrying the confirm string.
        // performClick returns true only when a click listener ran, so the assertion also checks
        // the button did something.
        assertTrue(Screens.views(confirm.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isClickable() && ok.equals(Screens.text(v))).get(0).performClick());
        // The toast appears only after the drop request answers, so it is polled.
        assertTrue(Screens.waitFor(() -> "退选成功".equals(Screens.toast())));
        assertEquals(0, list().getCount());
        // The local enrolment went too: offline the elective tab reads the database only.
        Screens.network(-1);
        assertEquals(List.of(), tab(R.id.rl_xuanxiu));
        assertEquals(-1, db.findUserCourseIdByAssign(103, 0));
    }

    // Nothing downloaded; pause all, start all, then delete the completed lessons.
    @Test
    public void downloadsArePausedResumedAndDeleted() throws Exception {
        main.findViewById(R.id.rl_xiazai).performClick();
        Screens.idle();
        // Nothing has been downloaded yet, so the download list has no groups.
        assertEquals(0, downloads().getExpandableListAdapter().getGroupCount());
        main.findViewById(R.id.btn_start_download).performClick();
        // With a network, starting all must not show the no-network toast; offline, it must.
        assertFalse(main.getString(R.string.network_not_available).equals(Screens.toast()));
        Screens.network(-1);
        main.findViewById(R.id.btn_start_download).performClick();
        assertEquals(main.getString(R.string.network_not_available), Screens.toast());

        // Wi-Fi is chosen explicitly before starting the downloads that the rest of this test
        // pauses.
        Screens.network(ConnectivityManager.TYPE_WIFI);
        CourseDetailActivity detail = requiredCourseDetail();
        detail.findViewById(R.id.tv_downAll).performClick();
        // On Wi-Fi the first lesson is fetched, the second waits in the queue; pause all stops both at once.
        main.findViewById(R.id.rl_xiazai).performClick();
        main.findViewById(R.id.btn_pause_download).performClick();
        Scorm first = lessons().get(0), second = lessons().get(1);
        // The two lessons keep different statuses after pause, 4 and 6, matching the states the
        // comment above gives them at the time of the pause.
        assertEquals(4, db.getDownloadStatus(first.getCourse_sco_id()));
        assertEquals(6, db.getDownloadStatus(second.getCourse_sco_id()));
        Screens.idle();
        ExpandableListView list = downloads();
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // One course group holds both lesson rows.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        main.findViewById(R.id.btn_start_download).performClick();
        // Start-all must carry the second lesson to 5 and move the first off 3.
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus(second.getCourse_sco_id()) == 5
                && db.getDownloadStatus(first.getCourse_sco_id()) != 3));

        list = completed();
        assertEquals("新时代理论要义", ((DownloadManager) list.getExpandableListAdapter().getGroup(0))
                .getmCourse().getCourse_name());
        // The folder is named from the first path segment of the lesson's sco_url; for example, a
        // sco_url "a/b.mp4" gives folder "a" under the C101 directory.
        File folder = new File(MyApplication.getNestedDir("C101",
                second.getSco_url().split("/")[0]));
        assertTrue(folder.exists());
        main.findViewById(R.id.tv_edit).performClick();
        main.findViewById(R.id.btn_selete_all).performClick();
        // Edit mode, select all and delete together queue the removal, and Screens.confirm accepts
        // the dialog that follows.
        main.findViewById(R.id.btn_detele).performClick();
        Screens.idle();
        Screens.confirm();
        assertEquals(0, downloads().getExpandableListAdapter().getGroupCount());
        // After deletion the lesson's status reads -1 and its folder is gone from storage.
        assertEquals(-1, db.getDownloadStatus(second.getCourse_sco_id()));
        assertFalse(folder.exists());
    }

    // A downloaded video lesson plays from its local file in SingleVideoActivity, with no network.
    @Test
    public void downloadedLessonOpensOfflineFromLocalFiles() throws Exception {
        download();
        Screens.network(-1);
        ExpandableListView list = completed();
        // Flat position 1 is the first lesson row under the course group at position 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("DownloadType", false));
        assertEquals(1001, play.getIntExtra("user_course_id", 0));
        SingleVideoActivity player = Screens.start(SingleVideoActivity.class, play);
        VideoView video = player.findViewById(R.id.mvideo);
        String path = shadowOf(video).getVideoURIString();
        // The path is passed as the failure message, so a mismatch shows which file was used.
        assertTrue(path, path.endsWith("/1.mp4") && new File(path).isFile());
        assertEquals(db.findDownloadCourse("101_r1").getPath(), path);
        assertTrue(video.isPlaying());
        // Opening the lesson records one learn for user course 1001.
        assertEquals(1, db.getScormLearnTimes(1001, "101_r1"));
        // The quality chosen while the next lesson plays streams that lesson.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        ((RadioButton) player.findViewById(R.id.rb03)).setChecked(true);
        // After the completion callback moves playback to the next lesson, choosing rb03 must
        // switch that lesson to its high-quality stream address rather than a local file.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/sco2/1_H.mp4"));
    }

    // A packaged lesson whose data.xml is gone from storage is not opened; its download record is dropped.
    @Test
    public void packagedLessonWithoutItsDataIsDroppedNotOpened() throws Exception {
        // Selects the elective course 103 before download() reads the course field.
        course = 103;
        download();
        Scorm lesson = lessons().get(0);
        File data = new File(MyApplication.getNestedDir("C103", lesson.getSco_url().split("/")[0]), "data.xml");
        // Asserting delete's result proves data.xml existed after the download.
        assertTrue(data.delete());
        ExpandableListView list = completed();
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Tapping the lesson starts no activity and sets its status to -1.
        assertEquals(-1, db.getDownloadStatus(lesson.getCourse_sco_id()));
    }

    // One record opens the course detail; with an elective record beside the assigned one, a chooser asks.
    @Test
    public void groupRowOpensTheCourseDetail() throws Exception {
        download();
        ExpandableListView list = completed();
        list.getChildAt(0).findViewById(R.id.rl_item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("course_id", 0));
        assertEquals(1001, next.getIntExtra("user_course_id", 0));
        assertEquals(1, next.getIntExtra("assign_id", 0));
        // The default -9 tells a missing extra apart from the 0 expected here and the 1 expected
        // for the elective record below.
        assertEquals(0, next.getIntExtra("courseType", -9));

        HomeScreens.tab(main, 0);
        // Joining course 101 as an elective from the home tab adds a second record, user course
        // 1005, beside the assigned one.
        HomeScreens.join(HomeScreens.courseDetail(main, 101));
        HomeScreens.tab(main, 2);
        completed().getChildAt(0).findViewById(R.id.rl_item).performClick();
        ListView chooser = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mListview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < chooser.getCount(); i++) {
            rows.add(Screens.text(chooser.getAdapter().getView(i, null, chooser), R.id.name));
        }
        assertEquals(List.of("年度必修课程(必修课)", "选修"), rows);
        // The second chooser row opens the elective record, with assign_id 0 and courseType 1.
        HomeScreens.click(chooser, 1);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(101, next.getIntExtra("course_id", 0));
        assertEquals(1005, next.getIntExtra("user_course_id", 0));
        assertEquals(0, next.getIntExtra("assign_id", -9));
        assertEquals(1, next.getIntExtra("courseType", -9));
    }

    // The older download screen, which nothing in the code opens, started by its Intent.
    @Test
    public void olderDownloadManagerScreenListsAndOpensDownloads() throws Exception {
        download();
        DownloadManagerActivity screen = Screens.start(DownloadManagerActivity.class,
                new Intent(main, DownloadManagerActivity.class));
        assertEquals("下载管理", Screens.text(screen.findViewById(R.id.tv_title)));
        // It opens on the downloading tab, where nothing is left.
        ExpandableListView list = screen.findViewById(R.id.elv_list);
        // After download() every lesson is finished, so the downloading list that shows first is
        // empty.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        screen.findViewById(R.id.rbCompleted).performClick();
        Screens.idle();
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // A lesson row opens SingleVideoActivity, and the group row opens the course detail for
        // course 101.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(SingleVideoActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(0).findViewById(R.id.rl_item).performClick();
        assertEquals(101, shadowOf(screen).getNextStartedActivity().getIntExtra("course_id", 0));
    }

    // From the older download screen a downloaded packaged lesson plays the file its download recorded.
    @Test
    public void olderDownloadManagerScreenStudiesADownloadedPackagedLessonFromItsFile() throws Exception {
        // Course 103 gives a packaged lesson, which opens in StudyCourseActivity rather than
        // SingleVideoActivity.
        course = 103;
        download();
        DownloadManagerActivity screen = Screens.start(DownloadManagerActivity.class,
                new Intent(main, DownloadManagerActivity.class));
        screen.findViewById(R.id.rbCompleted).performClick();
        Screens.idle();
        ExpandableListView list = screen.findViewById(R.id.elv_list);
        list.performItemClick(list.getChildAt(1), 1, 0);
        StudyCourseActivity study = Screens.follow(screen, StudyCourseActivity.class);
        // The player's video address must be exactly the path recorded for the downloaded lesson.
        assertEquals(db.findDownloadCourse(lessons().get(0).getCourse_sco_id()).getPath(),
                shadowOf((VideoView) study.findViewById(R.id.mvideo)).getVideoURIString());
    }

    // Deleting the running download starts the one queued after it.
    @Test
    public void deletingTheRunningDownloadStartsTheNextQueued() throws Exception {
        Screens.network(ConnectivityManager.TYPE_WIFI);
        requiredCourseDetail().findViewById(R.id.tv_downAll).performClick();
        main.findViewById(R.id.rl_xiazai).performClick();
        // Pausing stops the loopback transfers, so the statuses written below are the only ones in
        // place when the delete happens.
        main.findViewById(R.id.btn_pause_download).performClick();
        // One in flight (3), one queued (1): the loopback server ends a real transfer before the tap.
        Scorm first = lessons().get(0), second = lessons().get(1);
        db.updateDownloadCourseStatus(first.getCourse_sco_id(), 3);
        db.updateDownloadCourseStatus(second.getCourse_sco_id(), 1);
        main.findViewById(R.id.tv_edit).performClick();
        Screens.idle();
        // In edit mode, this tap on the first lesson row picks it for the delete that follows.
        downloads().performItemClick(downloads().getChildAt(1), 1, 0);
        main.findViewById(R.id.btn_detele).performClick();
        Screens.confirm();
        assertEquals(-1, db.getDownloadStatus(first.getCourse_sco_id()));
        // Removing the running lesson must let the queued one run through to 5.
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus(second.getCourse_sco_id()) == 5));
    }

    @Test
    public void studyRecordsPageLoadsInTheWebView() {
        main.findViewById(R.id.rl_studyfiles).performClick();
        // The study-records panel loads its page on the tap, and idling lets the WebView call go
        // through.
        Screens.idle();
        assertTrue(main.findViewById(R.id.ll_studyfiles).isShown());
        WebView web = main.findViewById(R.id.ll_studyfiles).findViewById(R.id.mWebView);
        assertEquals("https://training.example/tm/device/user_record.do?user_id=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void academySiteOpensWithItsSignOnAddress() throws Exception {
        main.findViewById(R.id.rl_cela).performClick();
        // peek leaves the intent queued, so the getNextStartedActivity call below still receives
        // it.
        assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("中国干部网络学院", next.getStringExtra("name"));
        String url = next.getStringExtra("url");
        assertEquals("https://www.learning-center.example/zwy/sso?ticket=u7f3a1c90", url);
        LocalCelaWebActivity site = Screens.start(LocalCelaWebActivity.class, next);
        assertEquals(url, shadowOf((WebView) site.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertEquals("中国干部网络学院", ((TextView) site.findViewById(R.id.tv_bar_name)).getText().toString());
        site.findViewById(R.id.tv_right).performClick();
        // tv_right closes the site screen without starting another activity.
        assertTrue(site.isFinishing());
        assertNull(shadowOf(site).getNextStartedActivity());
    }

    // Leaving the download tab in edit mode, then coming back, leaves both lists open to a tap.
    @Test
    public void editModeLeftForAnotherTabDoesNotLockTheLists() throws Exception {
        main.findViewById(R.id.rl_xiazai).performClick();
        main.findViewById(R.id.tv_edit).performClick();
        tab(R.id.rl_bixiu);
        main.findViewById(R.id.rl_xiazai).performClick();
        // Both radio buttons must be enabled again after the round trip through another tab.
        assertTrue(main.findViewById(R.id.rbCompleted).isEnabled());
        assertTrue(main.findViewById(R.id.rbDownload).isEnabled());
    }
}
