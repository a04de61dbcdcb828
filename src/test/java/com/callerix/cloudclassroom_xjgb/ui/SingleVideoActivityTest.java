package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 46: a downloaded video lesson plays from its local file in SingleVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class SingleVideoActivityTest {
    @Before
    public void freshProcess() throws Exception {
        Detail.freshProcess();
    }

    @Test
    public void job46_downloadedLessonPlaysItsLocalFile() throws Exception {
        CourseDetailActivity detail = Detail.open(101);
        detail.findViewById(R.id.tv).performClick();
        Screens.waitFor(() -> "选课成功".equals(Screens.toast()));
        Detail.views(detail, R.id.rl_pb).get(0).performClick();
        CourseDatabase db = CourseDatabase.getInstance(detail);
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus("101_r1") == 5));

        // The Intent of the learning centre's completed-download row (LearnCenterFragment.openSingleVideo).
        Intent intent = new Intent(detail, SingleVideoActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("scrom", db.findScormByScoId("101_r1"));
        extras.putSerializable("course", db.findActiveCourse(101));
        intent.putExtra("user_course_id", detail.userCourseId);
        intent.putExtra("DownloadType", true);
        intent.putExtras(extras);
        SingleVideoActivity player = Screens.start(SingleVideoActivity.class, intent);

        VideoView video = player.findViewById(R.id.mvideo);
        assertEquals(db.findDownloadCourse("101_r1").getPath(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals(1, db.getScormLearnTimes(detail.userCourseId, "101_r1"));
    }
}
