/*
 * Walks one lesson of course 102 through repeated taps on the second ll_View row of its detail
 * screen. Before joining, the tap is refused with a toast. After joining, it starts a download,
 * and once CourseDatabase reports status 5 for 102_r1 the next tap opens PDFActivity from the
 * Intent the detail screen started. The reader's page adapter is checked before and after the
 * reader is destroyed.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A PDF lesson (courseware type 2) is downloaded on the first tap and read in PDFActivity on the next. */
@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest {
    @Before
    public void fresh() {
        Screens.fresh();
    }

    @Test
    public void pdfLessonNeedsJoiningThenDownloadsThenOpensInTheReader() throws Exception {
        CourseDetailActivity detail = HomeScreens.courseDetail(102);
        Screens.views(detail, R.id.ll_View).get(1).performClick();
        assertEquals("请先加入课程", Screens.toast());

        HomeScreens.join(detail);
        Screens.views(detail, R.id.ll_View).get(1).performClick();
        // After joining, the first tap starts no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
        CourseDatabase db = CourseDatabase.getInstance(detail);
        // A second tap while it downloads leaves the download running.
        Screens.views(detail, R.id.ll_View).get(1).performClick();
        // The poll ends on status 5, the value both this test and the logout test wait for before
        // using a download.
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus("102_r1") == 5));

        Screens.views(detail, R.id.ll_View).get(1).performClick();
        // setup() takes the reader through create, start and resume, so its title and page views
        // are filled before the asserts.
        ActivityController<PDFActivity> reader = Robolectric.buildActivity(PDFActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        PDFActivity pdf = reader.get();
        assertEquals("第一节 课程导入", ((TextView) pdf.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1/1", ((TextView) pdf.findViewById(R.id.tv_pdf_page)).getText().toString());
        android.widget.Adapter pages = ((android.widget.ListView) pdf.findViewById(R.id.lv_pdf)).getAdapter();
        assertEquals(1, pages.getCount());
        // Leaving the reader releases the document.
        reader.pause().stop().destroy();
        // The adapter was fetched before destroy, so its count falling to 0 shows the pages were
        // cleared on that same adapter.
        assertEquals(0, pages.getCount());
    }
}
