/*
 * Logs a user in, opens the fourth tab of MainActivity, and checks its class list: switching
 * between my classes and all classes, applying to an open class, and the exam page a joined class
 * opens. The last test opens the fifth tab's exam list instead. The list field is set in setup
 * once exactly one row is shown. The page helper fetches an address with java.net.URL, so a test
 * can check that the address a WebView loaded really serves the expected content.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.ui.ClassActivity;
import com.callerix.cloudclassroom_xjgb.ui.HomeScreens;
import com.callerix.cloudclassroom_xjgb.ui.LocalWebActivity;
import com.callerix.cloudclassroom_xjgb.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My Class tab and the My Test tab. */
@RunWith(RobolectricTestRunner.class)
public class MyClassFragmentTest {
    private Activity main;
    private ListView list;

    @Before
    public void logInAndOpenMyClass() throws Exception {
        Screens.fresh();
        main = Screens.loggedIn();
        HomeScreens.tab(main, 3);
        list = main.findViewById(R.id.list);
        // Both the adapter and exactly one row are awaited, because the default view lists only
        // the user's own class.
        Screens.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
    }

    /**
     * Reads the whole response as UTF-8 text; try-with-resources closes the stream even if reading
     * throws.
     */
    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** My classes by default, all classes on tab 3; the teacher tab stays hidden while no token could be stored. */
    @Test
    public void myClassesListedAndOpened() throws Exception {
        assertEquals("处级干部进修班", Screens.text(list.getChildAt(0), R.id.tv_title));
        assertEquals("脱产培训", ((TextView) list.getChildAt(0).findViewById(R.id.tv_trainingtype)).getText());
        // Only the separator 至 is checked, not the dates around it, so the assertion does not
        // depend on when the test runs.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_date)).getText().toString().contains("至"));
        // The DES key is empty, so the login could not store its token and is_class_teacher is unread.
        assertNull(PrefsStore.getInfo(main));
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayout01).getVisibility());

        main.findViewById(R.id.relativeLayout03).performClick();
        // relativeLayout03 lists all classes, and the second row is the class the user has not
        // joined.
        Screens.waitFor(() -> list.getChildCount() == 2);
        assertEquals("青年干部培训班", Screens.text(list.getChildAt(1), R.id.tv_title));
        TextView allLabel = main.findViewById(R.id.relativeLayout03).findViewById(R.id.tv_allstudyclasses);
        // The all-classes label turns blue once selected, and the teacher tab stays hidden here
        // too.
        assertEquals(main.getResources().getColor(R.color.blue), allLabel.getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayout01).getVisibility());

        main.findViewById(R.id.relativeLayout02).performClick();
        // relativeLayout02 returns to the single own class, whose row then opens ClassActivity.
        Screens.waitFor(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassActivity.class.getName(), next.getComponent().getClassName());
        // class_id and uuid travel as strings, not ints.
        assertEquals("1", next.getStringExtra("class_id"));
        assertEquals("1", next.getStringExtra("uuid"));
        assertEquals("处级干部进修班", next.getStringExtra("name"));
    }

    /** Applying with a double tap: one application is stored, the second is refused; a joined class has no button. */
    @Test
    public void signUpForAnOpenClass() throws Exception {
        main.findViewById(R.id.relativeLayout03).performClick();
        Screens.waitFor(() -> list.getChildCount() == 2);
        Button joined = list.getChildAt(0).findViewById(R.id.btn_apply);
        assertFalse(joined.isClickable());
        // The joined class's button cannot be clicked and is drawn from btn_pass, while the open
        // class shows a visible button drawn from btn_enroll.
        assertEquals(R.drawable.btn_pass, shadowOf(joined.getBackground()).getCreatedFromResId());
        Button apply = list.getChildAt(1).findViewById(R.id.btn_apply);
        assertEquals(View.VISIBLE, apply.getVisibility());
        assertEquals(R.drawable.btn_enroll, shadowOf(apply.getBackground()).getCreatedFromResId());

        apply.performClick();
        // Two taps go in before either reply, so two applications reach the server.
        apply.performClick();
        assertTrue(Screens.waitFor(() -> "报名失败!".equals(Screens.toast())));
        // Each poll finds the button again through the list rather than reusing apply, and waits
        // until it can no longer be clicked.
        assertTrue(Screens.waitFor(() -> !list.getChildAt(1).findViewById(R.id.btn_apply).isClickable()));
        Button pending = list.getChildAt(1).findViewById(R.id.btn_apply);
        // After applying, the row's button is drawn from btn_pending.
        assertEquals(R.drawable.btn_pending, shadowOf(pending.getBackground()).getCreatedFromResId());
    }

    /** The exam button of a class opens its exam page. */
    @Test
    public void classExamOpensItsPage() throws Exception {
        // On the joined class's row, btn_apply starts an exam page titled with the fm_test string
        // instead of applying.
        list.getChildAt(0).findViewById(R.id.btn_apply).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.fm_test), next.getStringExtra("name"));
        LocalWebActivity web = Screens.start(LocalWebActivity.class, next);
        String url = shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals("https://www.training-portal.example/tm/device/clazz_unit_exam!start.do?class_id=1&user_id=1", url);
        // Fetching the address checks that it serves the opened exam unit, not just that the
        // WebView was given it.
        assertTrue(page(url).contains("第一单元 理论 — 考试已开放"));
    }

    /** The My Test tab loads the user's exam list. */
    @Test
    public void myTestTabLoadsExamList() throws Exception {
        // Tab 4 loads the user's exam list straight into its WebView, and the page fetched from
        // that address must name the user's class.
        HomeScreens.tab(main, 4);
        WebView web = main.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.learning-portal.example/tm/device/exam_user!getExamList.do?user_id=1", url);
        assertTrue(page(url).contains("处级干部进修班"));
    }
}
