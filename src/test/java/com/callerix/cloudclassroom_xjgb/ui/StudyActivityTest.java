/*
 * Robolectric tests that open course 103 through HomeScreens, click its second lesson row and
 * follow the StudyActivity it starts. The first test checks that the lesson's data.zip ends up
 * unpacked to data.xml, then checks the study screen's title, outline, tabs, page count, video URI
 * and recorded study time. The second test first writes the first half of the same archive,
 * fetched straight from its URL, to the download path, and then expects the lesson to be unpacked
 * and the loading dialog to be closed.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A packaged lesson (courseware type 3) from the directory fetches its data.zip, then StudyActivity plays it. */
@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {
    @Before
    public void fresh() {
        Screens.fresh();
    }

    @Test
    public void packagedLessonIsUnpackedThenStudiedWithItsOutlineSlidesAndStudyTime() throws Exception {
        CourseDetailActivity detail = HomeScreens.courseDetail(103);
        // Row index 1 is the packaged lesson. follow returns the StudyActivity that this click
        // starts.
        Screens.views(detail, R.id.ll_View).get(1).performClick();
        StudyActivity study = Screens.follow(detail, StudyActivity.class);
        // data.xml under the C103/sco1 directory exists only after the archive has been fetched
        // and unpacked.
        assertTrue(new File(MyApplication.getNestedDir("C103", "sco1"), "data.xml").isFile());

        assertEquals("第一节 课程导入", ((TextView) study.findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals("第1节 开篇", ((TextView) Screens.views(study, R.id.tv_group).get(0)).getText().toString());
        assertEquals("资料", ((TextView) Screens.views(study, R.id.nav_name).get(1)).getText().toString());
        // The slides' fullscreen icon waits for 资料 to be opened.
        assertFalse(study.findViewById(R.id.iv_enter_full).isShown());
        // The slides come through the MuPDF stand-in: one page.
        assertEquals("1", ((TextView) study.findViewById(R.id.tv_Total_PageNum)).getText().toString());

        VideoView video = study.findViewById(R.id.mVideoView);
        assertEquals("https://learning.example:8080/course/C103/sco1/1.mp4", shadowOf(video).getVideoURIString());
        // Nothing in the test environment prepares the video, so the test calls the prepared
        // listener itself with null, and that call starts playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        CourseDatabase db = CourseDatabase.getInstance(study);
        // Session time for user course 1002 and sco 103_r1 grows while the video plays. The wait
        // ends at a value of at least 1, and this first session counts one learn time.
        assertTrue(Screens.waitFor(() -> db.getScormSessionTime(1002, "103_r1") >= 1));
        assertEquals(1, db.getScormLearnTimes(1002, "103_r1"));
    }

    @Test
    public void dataZipLeftHalfDownloadedIsResumedThenStudied() throws Exception {
        CourseDetailActivity detail = HomeScreens.courseDetail(103);
        // An earlier fetch broke off halfway; the rest comes as a 206 reply to the Range request.
        byte[] zip;
        // Reads the whole archive through the test network, so that exactly its first half can be
        // written below.
        try (InputStream in = new URL("https://learning.example:8080/course/C103/sco1/data.zip").openStream()) {
            zip = in.readAllBytes();
        }
        // zip.length / 2 rounds down when the length is odd. The truncated file sits at the path
        // getDataZipPath gives, where the download continues from.
        Files.write(new File(MyApplication.getDataZipPath("C103", "sco1")).toPath(), Arrays.copyOf(zip, zip.length / 2));
        Screens.views(detail, R.id.ll_View).get(1).performClick();
        Screens.follow(detail, StudyActivity.class);
        assertTrue(new File(MyApplication.getNestedDir("C103", "sco1"), "data.xml").isFile());
        // The loading dialog must be closed once the resumed download has been unpacked.
        assertFalse(detail.loadingDialog.isShowing());
    }
}
