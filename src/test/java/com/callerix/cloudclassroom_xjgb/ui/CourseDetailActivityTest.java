/*
 * Opens course details through HomeScreens.courseDetail for the fixture courses 101, 102 and 103,
 * and checks what each shows and does. The tests cover manifest lessons stored as Scorm rows,
 * electing and dropping a course, playing lessons while study seconds are counted, comments with
 * ratings, and notes. They also cover the exam gate on full progress, a truncated manifest read
 * offline, and the progress arithmetic in CourseDatabase. Screens are read through the Screens
 * helpers and stored state through CourseDatabase, while the sync result is read from
 * SyncManager's private lastResult by reflection. Actions that need enrolment show the TV_JOIN
 * toast until HomeScreens.join has run.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course detail reached from a home-page course, and the study sync it starts. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {
    /**
     * The toast shown by each action that needs enrolment: playing, rating from the header and
     * saving notes.
     */
    private static final String TV_JOIN = "请先加入课程";

    @Before
    public void fresh() {
        Screens.fresh();
    }

    /**
     * Lesson titles in screen order, one for each ll_View row, taken from each row's tv_name.
     */
    private static List<String> names(CourseDetailActivity d) {
        List<String> out = new java.util.ArrayList<>();
        for (View row : Screens.views(d, R.id.ll_View)) out.add(Screens.text(row.findViewById(R.id.tv_name)));
        return out;
    }

    @Test
    public void courseFromHomeShowsItsDetailAndManifestLessons() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(101);
        assertEquals("新时代理论要义", Screens.text(d.findViewById(R.id.tv_other_course_name)));
        // Course 101 starts with one learner and is not joined, so the button offers to join.
        assertEquals("1人在学", Screens.text(d.findViewById(R.id.person_other_num)));
        assertEquals("参加该课程", Screens.text(d.findViewById(R.id.tv)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_exam).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_top).getVisibility());
        // The manifest is parsed into Scorm rows: the chapter (type 1) and its two items under it.
        List<Scorm> scorms = CourseDatabase.getInstance(d).findScorms(101, d.userCourseId);
        assertEquals(3, scorms.size());
        assertEquals(1, scorms.get(0).getType());
        assertEquals("sco2/index.html", scorms.get(2).getSco_url());
        // The lesson list on screen matches the three Scorm rows in order, chapter first.
        assertEquals(List.of("第一章 概述", "第一节 课程导入", "第二节 要点讲解"), names(d));
        assertEquals("系统讲解理论要点。", Screens.text(Screens.views(d, R.id.tv_intro).get(0)));
        assertEquals("陈教授", Screens.text(Screens.views(d, R.id.tv_introduce_name).get(0)));
        // The notes tab moves the pager to page index 3, and tapping rl_detail finishes the
        // screen.
        d.findViewById(R.id.id_notes_tv).performClick();
        Screens.idle();
        assertEquals(3, ((android.support.v4.view.ViewPager) d.findViewById(R.id.id_page_vp)).getCurrentItem());
        d.findViewById(R.id.rl_detail).performClick();
        assertTrue(d.isFinishing());
    }

    @Test
    public void electThenDropTheCourse() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(102);
        // Courseware type 2 without an exam: the info shows, the video frame and the exam icon don't.
        assertTrue(d.findViewById(R.id.tv_other_course_name).isShown());
        assertFalse(d.findViewById(R.id.ll_video).isShown());
        assertFalse(d.findViewById(R.id.iv_exam).isShown());
        CourseDatabase db = CourseDatabase.getInstance(d);
        // Joining raises the learner count from one to two and stores a user course under the new
        // userCourseId.
        d.findViewById(R.id.tv).performClick();
        assertTrue(Screens.waitFor(() -> "选课成功".equals(Screens.toast())));
        assertEquals("退选该课程", Screens.text(d.findViewById(R.id.tv)));
        assertEquals("2人在学", Screens.text(d.findViewById(R.id.person_other_num)));
        assertTrue(db.hasUserCourse(102, d.userCourseId, 0));
        // Kept because dropping resets userCourseId to -1, and the check below needs the id the
        // enrolment had.
        int enrolled = d.userCourseId;

        d.findViewById(R.id.tv).performClick();
        // Dropping asks first; the asserted text is the confirm dialog's message.
        assertEquals("是否退选该课程", Screens.confirm());
        assertTrue(Screens.waitFor(() -> "退选成功".equals(Screens.toast())));
        assertEquals("参加该课程", Screens.text(d.findViewById(R.id.tv)));
        assertFalse(db.hasUserCourse(102, enrolled, 0));
        assertEquals(-1, d.userCourseId);
    }

    @Test
    public void videoPlaysTheFirstLessonCountsStudyTimeAndSyncsOnLeaving() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(101);
        // Before joining, the play button only shows the join toast.
        d.findViewById(R.id.bg_play).performClick();
        assertEquals(TV_JOIN, Screens.toast());

        HomeScreens.join(d);
        // On mobile data the lesson plays only once the user agrees.
        Screens.network(ConnectivityManager.TYPE_MOBILE);
        // The dialog's play button is found by the text of R.string.Customdialog_rightPlay and
        // clicked.
        d.findViewById(R.id.bg_play).performClick();
        String play = d.getString(R.string.Customdialog_rightPlay);
        Screens.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && play.equals(Screens.text(v))).get(0).performClick();
        Screens.network(ConnectivityManager.TYPE_WIFI);
        VideoView video = d.findViewById(R.id.mvideo);
        // The first lesson plays from the course's sco1 folder, and starting it records one learn
        // time for scorm 101_r1.
        assertEquals("https://learning.example:8080/course/C101/sco1/1.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        CourseDatabase db = CourseDatabase.getInstance(d);
        assertEquals(1, db.getScormLearnTimes(d.userCourseId, "101_r1"));

        // Prepared: the progress timer counts a watched second each second while the video plays.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // The id is read once and reused after the screen is destroyed below, in both waits and
        // the final check.
        int uc = d.userCourseId;
        assertTrue(Screens.waitFor(() -> db.getScormSessionTime(uc, "101_r1") >= 2));
        // iv_play pauses the playing video; tv_full_speech then switches to the second lesson's
        // sco2 video.
        d.findViewById(R.id.iv_play).performClick();
        assertFalse(video.isPlaying());
        d.findViewById(R.id.tv_full_speech).performClick();
        assertEquals("https://learning.example:8080/course/C101/sco2/1.mp4", shadowOf(video).getVideoURIString());

        // Leaving the page syncs: datetime.do, then study_sync.do with the payload the empty DES key leaves empty;
        // the server can't read it (status 0), so the local study time is kept for a later sync.
        HomeScreens.controller.pause().stop().destroy();
        // lastResult is private, so it is read by reflection while polling for the study_sync
        // reply.
        Field last = SyncManager.class.getDeclaredField("lastResult");
        last.setAccessible(true);
        SyncManager sync = SyncManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(Screens.waitFor(() -> {
            try {
                return String.valueOf(last.get(sync)).contains("\"status\":0");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
        assertTrue(db.getScormSessionTime(uc, "101_r1") >= 2);
    }

    @Test
    public void commentsListAndARatingIsSent() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(101);
        // Opening the evaluation tab loads the comments and caches them as 101comment.json in the
        // user JSON directory.
        d.findViewById(R.id.id_evaluate_tv).performClick();
        Screens.idle();
        assertEquals("讲得很透彻。", Screens.text(Screens.views(d, R.id.tv_detail).get(0)));
        assertTrue(new File(MyApplication.getUserJsonDir(), "101comment.json").isFile());
        // With no own comment the header's own-score bar stays hidden with its block: only the rows show a score.
        assertEquals(Screens.views(d, R.id.tv_detail).size(), Screens.views(d, R.id.rb).size());
        // Not joined: a star on the header only asks to join first.
        ((RatingBar) Screens.views(d, R.id.rb_t).get(0)).setRating(3);
        assertEquals(TV_JOIN, Screens.toast());

        HomeScreens.join(d);
        // After joining, tv_edit opens the comment popup; a rating of 4 sets its title to the
        // eva_four string.
        Screens.views(d, R.id.tv_edit).get(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ((RatingBar) content.findViewById(R.id.rb_pop)).setRating(4);
        assertEquals(d.getString(R.string.eva_four), Screens.text(content.findViewById(R.id.tv_title)));
        ((EditText) content.findViewById(R.id.et_comment)).setText("案例丰富");
        // Submitting sends the rating with the text; the reopened detail then lists this comment
        // first and the count rises to (2).
        content.findViewById(R.id.iv_sub).performClick();
        assertTrue(Screens.waitFor(() -> "提交评论成功！".equals(Screens.toast())));

        CourseDetailActivity again = HomeScreens.courseDetail(101);
        again.findViewById(R.id.id_evaluate_tv).performClick();
        Screens.idle();
        assertEquals("案例丰富", Screens.text(Screens.views(again, R.id.tv_detail).get(0)));
        assertEquals("(2)", Screens.text(again.findViewById(R.id.tv_other_num)));
    }

    @Test
    public void notesLoadAndSaveForAJoinedCourseOnly() throws Exception {
        // Course 103 is already joined, so its notes box starts empty and a save succeeds without
        // a join step.
        CourseDetailActivity d = HomeScreens.courseDetail(103);
        d.findViewById(R.id.id_notes_tv).performClick();
        Screens.idle();
        EditText box = (EditText) Screens.views(d, R.id.et_advise).get(0);
        assertEquals("", box.getText().toString());
        box.setText("第二节要复习");
        Screens.views(d, R.id.tv_save).get(0).performClick();
        assertTrue(Screens.waitFor(() -> "笔记保存成功".equals(Screens.toast())));

        CourseDetailActivity again = HomeScreens.courseDetail(103);
        again.findViewById(R.id.id_notes_tv).performClick();
        // The note comes with the server's reply.
        assertTrue(Screens.waitFor(() -> "第二节要复习".equals(Screens.text(Screens.views(again, R.id.et_advise).get(0)))));

        // Course 102 is not joined, so saving only asks to join.
        CourseDetailActivity notJoined = HomeScreens.courseDetail(102);
        notJoined.findViewById(R.id.id_notes_tv).performClick();
        Screens.idle();
        Screens.views(notJoined, R.id.tv_save).get(0).performClick();
        assertEquals(TV_JOIN, Screens.toast());
    }

    @Test
    public void examOpensOnlyAtFullProgress() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(103);
        // Below full progress the exam only shows a toast.
        d.findViewById(R.id.iv_exam).performClick();
        assertEquals("如需考试，请学完本课程！", Screens.toast());

        // Full progress, as a study-sync reply stores it.
        CourseDatabase.getInstance(d).updateUserCourseProgress(103, 1.0, d.userCourseId);
        d.findViewById(R.id.iv_exam).performClick();
        LocalWebActivity exam = Screens.follow(d, LocalWebActivity.class);
        WebView web = exam.findViewById(R.id.mWebView);
        // The exam URL carries course 103's user course id 1002 and user id 1.
        assertEquals("https://www.training-portal.example/tm/device/course_exam!start.do?user_course_id=1002&user_id=1",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void controlsOfACourseNotJoinedNorPlayedKeepTheScreen() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(101);
        assertEquals("参加该课程", Screens.text(d.findViewById(R.id.tv)));
        // Nothing has played yet: the play button has nothing to resume and loads no lesson.
        d.findViewById(R.id.iv_play).performClick();
        // No URI was ever set on the video, so the play button has started nothing.
        assertNull(shadowOf((VideoView) d.findViewById(R.id.mvideo)).getVideoURIString());
        // No enrolment means no progress: the exam asks to finish the course first.
        d.findViewById(R.id.iv_exam).performClick();
        assertEquals("如需考试，请学完本课程！", Screens.toast());
        assertFalse(d.isFinishing());
    }

    @Test
    public void aManifestCutShortKeepsTheLessonsSavedBefore() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(101);
        // Course 101's manifest lies in the C101 JSON folder; only its first half is written back.
        File manifest = new File(MyApplication.getNamedJsonDir("C101"), "imsmanifest.xml");
        byte[] whole = Files.readAllBytes(manifest.toPath());
        Files.write(manifest.toPath(), Arrays.copyOf(whole, whole.length / 2));
        // Offline the detail reads the half-written manifest: the lessons saved before stay.
        Screens.network(-1);
        // A second detail is built from the same Intent and set up fully while offline.
        CourseDetailActivity offline = Robolectric.buildActivity(CourseDetailActivity.class, d.getIntent()).setup().get();
        Screens.idle();
        assertEquals(List.of("第一章 概述", "第一节 课程导入", "第二节 要点讲解"), names(offline));
    }

    @Test
    public void studyTimeAddsWholeMinutesPerLessonToTheStoredProgress() throws Exception {
        CourseDetailActivity d = HomeScreens.courseDetail(103);
        CourseDatabase db = CourseDatabase.getInstance(d);
        // A bare DownCourse supplies only the user course id and the 60-minute period that
        // computeProgress uses.
        com.callerix.cloudclassroom_xjgb.bean.DownCourse row = new com.callerix.cloudclassroom_xjgb.bean.DownCourse();
        row.setUser_course_id(1002);
        row.setPeriod(60);
        // 29 min 59 s and 59 s: each lesson counts whole minutes (29 + 0) of the 60-minute course.
        db.updateScormSessionTimeByUser(29 * 60 + 59, "103_r1", 1002);
        db.updateScormSessionTimeByUser(59, "103_r2", 1002);
        // 1799 s gives 29 whole minutes and 59 s gives 0; 29 of 60 minutes is 48.33 percent,
        // rounded to one decimal as 48.3.
        assertEquals(48.3, db.computeProgress(103, row, 1002), 0.0);
        // Added to the progress the server last reported, and never above 100.
        db.updateUserCourseProgress(103, 0.6, 1002);
        assertEquals(100.0, db.computeProgress(103, row, 1002), 0.0);
        db.updateUserCourseProgress(103, 0.1, 1002);
        // With 0.1 stored, the result is 10 + 48.3 = 58.3.
        assertEquals(58.3, db.computeProgress(103, row, 1002), 0.0);
    }
}
