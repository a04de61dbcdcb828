/*
 * Exercises lesson downloads under Robolectric. Each test opens a course detail through
 * HomeScreens on Wi-Fi, then taps a lesson's progress control or the download-all button. It then
 * polls CourseDatabase for each lesson's status, keyed "courseId_rN", until the expected value
 * appears. Downloaded files are compared with the sample course under stubs/server. The network
 * tests start NetworkStateService from the Intent that MainActivity recorded, then send
 * connectivity broadcasts to it.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.receiver.NetworkStateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading lessons and the download engine: DownloadManager2 through DownloadCourseService, its queue, and the network reactions. */
@RunWith(RobolectricTestRunner.class)
public class CourseDownloadTest {
    /**
     * The path is relative to the working directory. Downloaded videos must equal the files under
     * it byte for byte, such as sco1/1.mp4.
     */
    private static final File SAMPLE = new File("stubs/server/files/course/sample");

    @Before
    public void fresh() {
        Screens.fresh();
    }

    /**
     * The rl_pb views are taken in layout order, so lesson 0 is the first lesson row. The same tap
     * starts, pauses, resumes, or (at status 5) asks to delete, depending on the lesson's current
     * status.
     */
    private static void tapDownload(CourseDetailActivity d, int lesson) {
        Screens.views(d, R.id.rl_pb).get(lesson).performClick();
    }

    @Test
    public void packagedLessonDownloadsUnpacksAndIsDeleted() throws Exception {
        // courseDetail waits until course 103 is among the user's courses, so unlike course 101
        // below it needs no join.
        CourseDetailActivity d = HomeScreens.courseDetail(103);
        CourseDatabase db = CourseDatabase.getInstance(d);
        tapDownload(d, 0);
        // First data.zip (status 2), then the video (3), then done (5).
        assertEquals(2, db.getDownloadStatus("103_r1"));
        // waitFor returns a boolean, so assertTrue turns a condition that is never met into a
        // failure.
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus("103_r1") == 5));
        File dir = new File(MyApplication.getNestedDir("C103", "sco1"));
        assertTrue(new File(dir, "data.xml").isFile());
        assertTrue(new File(dir, "course.xml").isFile());
        assertFalse(new File(dir, "data.zip").exists());
        // The video must match the sample byte for byte, not merely exist.
        assertArrayEquals(Files.readAllBytes(new File(SAMPLE, "sco1/1.mp4").toPath()), Files.readAllBytes(new File(dir, "1.mp4").toPath()));
        // The recorded path is what the resume test below reads back to find the video.
        assertEquals(new File(dir, "1.mp4").getPath(), db.findDownloadCourse("103_r1").getPath());
        // The second lesson was never tapped, so it shows -1, the same value a deleted download
        // shows further down.
        assertEquals(-1, db.getDownloadStatus("103_r2"));
        // The open directory is refreshed by the engine: the row and the bar show the download done.
        assertTrue(Screens.views(d, R.id.tv_status).isEmpty());
        assertFalse(Screens.text(Screens.views(d, R.id.tv_downloaded).get(0)).startsWith("本课程已下载0MB"));

        // A tap on a finished lesson asks for deletion. The checks after Screens.confirm rely on
        // that dialog being accepted.
        tapDownload(d, 0);
        assertEquals("删除该下载内容", Screens.confirm());
        assertEquals(-1, db.getDownloadStatus("103_r1"));
        // Deletion removes the lesson's whole directory, not just the video.
        assertFalse(dir.exists());
    }

    @Test
    public void pauseOfAQueuedLessonAndResumeOfAPartialFile() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(101);
        // Course 101 must be joined first; join waits for the success toast.
        HomeScreens.join(d);
        CourseDatabase db = CourseDatabase.getInstance(d);
        tapDownload(d, 0);
        tapDownload(d, 1);
        // One download at a time: the second lesson waits in the queue (1); a tap on it pauses it (6).
        assertEquals(3, db.getDownloadStatus("101_r1"));
        assertEquals(1, db.getDownloadStatus("101_r2"));
        tapDownload(d, 1);
        assertEquals(6, db.getDownloadStatus("101_r2"));
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus("101_r1") == 5));
        // Idling after lesson 1 finishes shows that the paused lesson is not taken from the queue
        // when the slot frees.
        Screens.idle();
        assertEquals(6, db.getDownloadStatus("101_r2"));

        // A transfer paused half-way (status 4) resumes from where its file ends.
        File video = new File(db.findDownloadCourse("101_r1").getPath());
        byte[] whole = Files.readAllBytes(new File(SAMPLE, "sco1/1.mp4").toPath());
        // The kept half is filled with 'x' bytes, so a restart from offset 0 would overwrite them
        // and fail the comparison. For example, a 1000-byte sample keeps 500 'x' bytes, and bytes
        // 500 to 999 must come from the server.
        byte[] kept = new byte[whole.length / 2];
        java.util.Arrays.fill(kept, (byte) 'x');
        Files.write(video.toPath(), kept);
        db.updateDownloadCourseStatus("101_r1", 4);
        tapDownload(d, 0);
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus("101_r1") == 5));
        // The expected file is the 'x' prefix followed by the rest of the real video, so only the
        // missing tail was fetched.
        byte[] resumed = whole.clone();
        System.arraycopy(kept, 0, resumed, 0, kept.length);
        assertArrayEquals(resumed, Files.readAllBytes(video.toPath()));
    }

    @Test
    public void downloadAllQueuesEveryLessonThenDeleteAllRemovesThem() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(103);
        CourseDatabase db = CourseDatabase.getInstance(d);
        TextView all = (TextView) Screens.views(d, R.id.tv_downAll).get(0);
        assertEquals(d.getString(R.string.download_all), all.getText().toString());
        all.performClick();
        assertEquals(d.getString(R.string.btn_pause_download), all.getText().toString());
        // Download-all starts the first lesson (2) and queues the second (1).
        assertEquals(2, db.getDownloadStatus("103_r1"));
        assertEquals(1, db.getDownloadStatus("103_r2"));
        // Pause all: the running one stops (6) and nothing else starts.
        all.performClick();
        assertEquals(d.getString(R.string.download_all), all.getText().toString());
        assertEquals(6, db.getDownloadStatus("103_r1"));
        assertEquals(6, db.getDownloadStatus("103_r2"));

        // A third click starts both again, and they finish one after the other.
        all.performClick();
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus("103_r1") == 5 && db.getDownloadStatus("103_r2") == 5));
        assertTrue(new File(MyApplication.getNestedDir("C103", "sco2"), "1.mp4").isFile());

        // A new detail screen for the same course shows tv_delete as clickable once downloads
        // exist.
        CourseDetailActivity again = HomeScreens.courseDetail(103);
        View delete = Screens.views(again, R.id.tv_delete).get(0);
        assertTrue(delete.isClickable());
        delete.performClick();
        assertEquals("是否确定删除？", Screens.confirm());
        assertEquals(-1, db.getDownloadStatus("103_r1"));
        assertEquals(-1, db.getDownloadStatus("103_r2"));
        // The whole C103 course folder under the user JSON directory must be gone.
        assertFalse(new File(MyApplication.getUserJsonDir(), "C103").exists());
        assertTrue(((TextView) Screens.views(again, R.id.tv_downloaded).get(0)).getText().toString().startsWith("本课程已下载0MB"));
    }

    @Test
    public void networkLossRequeuesDownloadsAndWifiResumesThem() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(103);
        CourseDatabase db = CourseDatabase.getInstance(d);
        // MainActivity started the network service; run it as Android would.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services. This loop skips other started Intents until
        // it finds NetworkStateService's, then creates it and delivers onStartCommand with flags 0
        // and start id 1.
        while (service != null && !NetworkStateService.class.getName().equals(service.getComponent().getClassName()))
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(NetworkStateService.class, service).create().startCommand(0, 1);

        // A transfer in flight (3) and one queued (1), as download-all leaves them; the loopback server can't be
        // cut off, so the transfer itself is left out (download all, pause all, then the statuses).
        TextView all = (TextView) Screens.views(d, R.id.tv_downAll).get(0);
        // The two clicks (download all, then pause all) leave rows for both lessons, whose
        // statuses are then set by hand.
        all.performClick();
        all.performClick();
        db.updateDownloadCourseStatus("103_r1", 3);
        db.updateDownloadCourseStatus("103_r2", 1);
        // -1 is the offline setting of Screens.network, as in the offline list test.
        Screens.network(-1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idle();
        // Losing the network also sets the application's page index to 2.
        assertEquals(2, MyApplication.getPageIndex());
        // Both the running lesson (3) and the queued one (1) end up queued (1), so neither is
        // dropped.
        assertEquals(1, db.getDownloadStatus("103_r1"));
        assertEquals(1, db.getDownloadStatus("103_r2"));

        Screens.network(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Back on Wi-Fi, the queue restarts and both lessons finish.
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus("103_r1") == 5 && db.getDownloadStatus("103_r2") == 5));
    }

    @Test
    public void queuedDownloadsResumeWhenAScreenStartsOnWifi() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(103);
        CourseDatabase db = CourseDatabase.getInstance(d);
        Screens.views(d, R.id.tv_downAll).get(0).performClick();
        Screens.views(d, R.id.tv_downAll).get(0).performClick();
        // Paused from the queue (6): a screen start on Wi-Fi leaves them; queued ones (1) it resumes.
        db.updateDownloadCourseStatus("103_r1", 1);
        Screens.idle();
        assertEquals(1, db.getDownloadStatus("103_r1"));
        // Opening another course's detail on Wi-Fi is the screen start that resumes the queued
        // lesson.
        HomeScreens.courseDetail(104);
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus("103_r1") == 5));
        assertEquals(6, db.getDownloadStatus("103_r2"));
    }

    // A tablet with mobile data only has no Wi-Fi entry at all: its screens still start and read the network type.
    @Test
    public void aTabletWithoutWifiStartsItsScreensOnMobileData() throws Exception {
        Screens.network(ConnectivityManager.TYPE_MOBILE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is the active type and the shadow's Wi-Fi NetworkInfo is null, so any read of the
        // Wi-Fi entry gets null.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // The two-argument courseDetail keeps the mobile setting; the one-argument form would
        // switch to Wi-Fi.
        CourseDetailActivity d = HomeScreens.courseDetail(Screens.loggedIn(), 103);
        assertFalse(Screens.views(d, R.id.ll_View).isEmpty());
        assertTrue(d.httpHelper.getNetworkType() != 0);
    }
}
