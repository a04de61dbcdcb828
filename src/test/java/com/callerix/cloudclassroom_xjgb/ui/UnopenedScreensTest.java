/*
 * Robolectric tests that start screens with the extras their code reads, drive their buttons and
 * activity results, and check the dialogs shown by the two dialog fragments. StudyCourseActivity
 * gets a Course and a Scorm as serializable extras, after the lesson's data files have been copied
 * to the directory getNestedDir names. SelectPicActivity is checked against the camera and album
 * Intents it starts and the results fed back to it. RetryHost gives MyDialogFragment the listener
 * it needs, and ToChangePWActivity, which lacks it, shows the fragment refusing to attach.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.dialog.LoadingDialogFragment;
import com.callerix.cloudclassroom_xjgb.dialog.MyDialogFragment;
import com.callerix.cloudclassroom_xjgb.view.CoursePopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * StudyCourseActivity, SelectPicActivity, the empty screens and the two dialog fragments, each started as its code
 * reads it (RecommendSubjectActivity is in CourseListActivityTest, DownloadManagerActivity in LearnCenterFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @Before
    public void fresh() throws Exception {
        Screens.fresh();
        Screens.loggedIn();
    }

    @Test
    public void studyCourseShowsTheSlidesOfADownloadedAudioLesson() throws Exception {
        // The course number C102 and the sco1 folder of the sco url name the same directory that
        // the files below are copied into.
        Course course = new Course();
        course.setCourse_no("C102");
        course.setCourse_url("https://learning.example:8080/course/");
        Scorm scorm = new Scorm();
        scorm.setCourse_sco_id("102_1");
        scorm.setSco_name("第一节 课程导入");
        scorm.setSco_url("sco1/index.html");
        // the package's data files where the download unpacks them
        File from = new File("stubs/server/files/course/sample/sco1/data");
        for (String name : new String[] {"data.xml", "course.xml", "slides.pdf"}) {
            // REPLACE_EXISTING lets the copy run over files already in place instead of failing.
            Files.copy(new File(from, name).toPath(), new File(MyApplication.getNestedDir("C102", "sco1"), name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Bundle extras = new Bundle();
        extras.putSerializable("course", course);
        extras.putSerializable("scrom", scorm);
        // The Course and Scorm go under the exact keys the screen reads, and 1004 goes as an int
        // extra.
        StudyCourseActivity study = Screens.start(StudyCourseActivity.class, new Intent().putExtras(extras).putExtra("user_course_id", 1004));
        assertFalse(study.isFinishing());
        assertEquals("第一节 课程导入", ((TextView) study.findViewById(R.id.tv_courseName)).getText().toString());
        // The page label reads "1/" followed by the page count, so only the prefix is checked.
        assertTrue(((TextView) study.findViewById(R.id.tv_pdf)).getText().toString().startsWith("1/"));
    }

    @Test
    public void selectPicReturnsTheAlbumPicksOrOpensTheCamera() {
        SelectPicActivity select = Screens.start(SelectPicActivity.class, new Intent().putExtra("set", 1));
        select.findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(select).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture Intent must carry an output Uri for the photo file.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        select.findViewById(R.id.btn_pick_photo).performClick();
        Intent album = shadowOf(select).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add("/sdcard/DCIM/a.jpg");
        // A cancelled result leaves the screen open.
        shadowOf(select).receiveResult(album, Activity.RESULT_CANCELED, null);
        assertFalse(select.isFinishing());
        // RESULT_OK with an empty list also leaves the screen open. Only a non-empty list finishes
        // it.
        shadowOf(select).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image", new ArrayList<>()));
        assertFalse(select.isFinishing());
        shadowOf(select).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image", picked));
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The picked paths come back unchanged under photo_path.
        assertEquals(picked, shadowOf(select).getResultIntent().getStringArrayListExtra("photo_path"));
    }

    @Test
    public void emptyScreensOpen() {
        // Both screens only need to open without finishing.
        assertFalse(Screens.start(MuPDFActivity.class, new Intent()).isFinishing());
        assertFalse(Screens.start(CoursePopupWindow.class, new Intent()).isFinishing());
    }

    /** A host for MyDialogFragment, which requires its Activity to take the retry. */
    public static class RetryHost extends FragmentActivity implements MyDialogFragment.RetryListener {
        /**
         * Holds -1 until onRetry runs, then the dialog id passed to it.
         */
        int retried = -1;

        @Override
        public void onRetry(int dialogId) {
            retried = dialogId;
        }
    }

    @Test
    public void dialogFragmentsShowTheirDialogs() {
        // setup takes the host through create, start and resume, so fragments can be shown on it.
        RetryHost host = Robolectric.buildActivity(RetryHost.class).setup().get();
        MyDialogFragment retry = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", "连接失败");
        args.putInt("id", 7);
        retry.setArguments(args);
        retry.show(host.getSupportFragmentManager(), "retry");
        // Runs the show transaction now, so getDialog returns the built AlertDialog.
        host.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) retry.getDialog();
        assertEquals("连接失败", shadowOf(dialog).getMessage().toString());
        // The negative button calls onRetry with the id 7 from the arguments. idle lets that call
        // run before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals(7, host.retried);

        LoadingDialogFragment loading = new LoadingDialogFragment();
        loading.show(host.getSupportFragmentManager(), "loading");
        host.getSupportFragmentManager().executePendingTransactions();
        // The loading fragment's dialog is reached as the latest shown dialog, and it must contain
        // tv_content.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertNotNull(shown.findViewById(R.id.tv_content));

        // a host without the listener (an empty screen) is refused
        ToChangePWActivity plain = Screens.start(ToChangePWActivity.class, new Intent());
        assertFalse(plain.isFinishing());
        // Showing the fragment on this host must throw ClassCastException. If it attaches, the
        // AssertionError fails the test.
        try {
            new MyDialogFragment().show(plain.getSupportFragmentManager(), "bad");
            plain.getSupportFragmentManager().executePendingTransactions();
            throw new AssertionError("attached");
        } catch (ClassCastException expected) {
            // Only the end of the exception message is checked.
            assertTrue(expected.getMessage().endsWith("must implement NoticeDialogListener"));
        }
    }
}
