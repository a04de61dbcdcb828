/*
 * Robolectric tests that start six settings and document screens with hand-built Intents, click
 * their views, and check the alerts, toasts, dialogs and finishing state that follow, plus the
 * values left in the app's "config" SharedPreferences. Each test first runs Screens.fresh and then
 * Screens.loggedIn. Where a result arrives after a click, the test polls with Screens.waitFor and
 * asserts on what it returns.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ChangePasswordActivity, ResetPasswordActivity, VideoClarityActivity, DownloadLocationActivity,
 * StudyFilesActivity and PDF2Activity, started by the Intents their code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Opens the same "config" preferences file through the Robolectric application, so the
     * assertions read the values the screens stored.
     */
    private SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Before
    public void fresh() throws Exception {
        Screens.fresh();
        Screens.loggedIn();
    }

    @Test
    public void changePasswordChecksItsFieldsThenStopsAtTheCipherWithoutAKey() {
        ChangePasswordActivity change = Screens.start(ChangePasswordActivity.class, new Intent());
        // All three fields are empty, so the first check rejects the click before the passwords
        // are compared.
        change.findViewById(R.id.Change_password).performClick();
        assertEquals("请填写完整信息", Screens.alert());
        ((TextView) change.findViewById(R.id.old_password)).setText("a");
        ((TextView) change.findViewById(R.id.new_password)).setText("b");
        ((TextView) change.findViewById(R.id.again_password)).setText("c");
        // The fields are filled but the new password "b" and the repeat "c" differ, so the second
        // check raises its alert.
        change.findViewById(R.id.Change_password).performClick();
        assertEquals("两次输入的新密码不一致", Screens.alert());
        // with the fields right the request is built through DesCipher, whose key is empty in this
        // tree: it throws, the code catches it and sends nothing, so the screen stays open
        ((TextView) change.findViewById(R.id.again_password)).setText("b");
        change.findViewById(R.id.Change_password).performClick();
        // Lets posted work run, so the dialog and finishing state are settled before they are
        // asserted.
        Screens.idle();
        assertTrue(change.loadingDialog.isShowing());
        assertFalse(change.isFinishing());
    }

    @Test
    public void resetPasswordAndVideoClarityOpenAndWork() throws Exception {
        ResetPasswordActivity reset = Screens.start(ResetPasswordActivity.class, new Intent());
        ((TextView) reset.findViewById(R.id.tv_realname)).setText("张明");
        ((TextView) reset.findViewById(R.id.tv_identity)).setText(Screens.USER);
        // The real name and identity match the logged-in user, so the reset succeeds: the screen
        // finishes and shows the success toast.
        reset.findViewById(R.id.reset_password).performClick();
        // The assertion fails if waitFor returns false, that is, if the screen never reached
        // isFinishing.
        assertTrue(Screens.waitFor(reset::isFinishing));
        assertEquals("密码重置成功", Screens.toast());

        VideoClarityActivity clarity = Screens.start(VideoClarityActivity.class, new Intent());
        // With nothing stored yet, the standard row carries the tick.
        assertEquals(View.VISIBLE, clarity.findViewById(R.id.rl_standard).findViewById(R.id.iv_tick02).getVisibility());
        clarity.findViewById(R.id.rl_superb).performClick();
        clarity.findViewById(R.id.iv_confirm).performClick();
        assertTrue(clarity.isFinishing());
        // Choosing superb and confirming stores 3 under "key". The default of 2 would only come
        // back if nothing had been written.
        assertEquals(3, config().getInt("key", 2));
    }

    @Test
    public void downloadLocationKeepsOneChoice() {
        DownloadLocationActivity location = Screens.start(DownloadLocationActivity.class, new Intent());
        CheckBox sd = location.findViewById(R.id.cb);
        CheckBox internal = location.findViewById(R.id.cb2);
        // cb starts checked. A tap on cb2 clears it and stores false under isStorage.
        assertTrue(sd.isChecked());
        internal.performClick();
        assertFalse(sd.isChecked());
        assertFalse(config().getBoolean("isStorage", true));
        internal.performClick(); // tapping the chosen one keeps it chosen
        assertTrue(internal.isChecked());
        // the internal choice is restored only while storage is mounted; otherwise it falls back
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A new instance reads the stored false and, because storage is mounted, checks cb2 again.
        location = Screens.start(DownloadLocationActivity.class, new Intent());
        assertTrue(((CheckBox) location.findViewById(R.id.cb2)).isChecked());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        // With storage removed the screen falls back and writes true to isStorage, so the internal
        // choice no longer survives.
        Screens.start(DownloadLocationActivity.class, new Intent());
        assertTrue(config().getBoolean("isStorage", false));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Storage is mounted again, with true stored. Tapping cb2 and then cb must leave true
        // stored.
        location = Screens.start(DownloadLocationActivity.class, new Intent());
        ((CheckBox) location.findViewById(R.id.cb2)).performClick();
        ((CheckBox) location.findViewById(R.id.cb)).performClick();
        assertTrue(config().getBoolean("isStorage", false));
    }

    @Test
    public void studyFilesShowsTheYearsHours() throws Exception {
        StudyFilesActivity files = Screens.start(StudyFilesActivity.class, new Intent());
        TextView elective = files.findViewById(R.id.tv_xuanxiuhours);
        TextView total = files.findViewById(R.id.tv_totalhours);
        // the server's user 1 finished a 10-minute elective course yesterday
        String hours = LocalDate.now().minusDays(1).getYear() == LocalDate.now().getYear() ? "0.20" : "0.00";
        assertTrue(Screens.waitFor(() -> !files.loadingDialog.isShowing()));
        assertEquals(hours, elective.getText().toString());
        assertEquals(hours, total.getText().toString());
        // No required course was finished, so required hours read 0.00 in either case.
        assertEquals("0.00", ((TextView) files.findViewById(R.id.tv_bixiuhours)).getText().toString());
        // an earlier year
        LinearLayout years = files.findViewById(R.id.hsv_content);
        // The fourth entry of the year strip selects another year. The wait holds until the total
        // reads 0.00 and the loading dialog is closed.
        years.getChildAt(3).performClick();
        assertTrue(Screens.waitFor(() -> "0.00".equals(total.getText().toString()) && !files.loadingDialog.isShowing()));
    }

    @Test
    public void pdf2DownloadsTheHelpPdfOnceAndShowsIt() throws Exception {
        String url = "https://www.training-portal.example/tm/device/document.do?name=help";
        Intent help = new Intent().putExtra("name", "帮助中心").putExtra("path", url);
        PDF2Activity pdf = Screens.start(PDF2Activity.class, help);
        ListView pages = pdf.findViewById(R.id.lv_pdf);
        // The list fills only once the downloaded PDF is rendered into pages, so a non-empty
        // adapter means the download finished.
        assertTrue(Screens.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0));
        // The "no" default would show if the download had not recorded the file's name under
        // name_bzzx_.
        assertEquals("guide.pdf", config().getString("name_bzzx_", "no"));
        // the same name again: shown from the cached file
        PDF2Activity again = Screens.start(PDF2Activity.class, help);
        ListView cached = again.findViewById(R.id.lv_pdf);
        assertTrue(Screens.waitFor(() -> cached.getAdapter() != null && cached.getAdapter().getCount() > 0));
        // an unknown document with nothing cached: a toast
        PDF2Activity about = Screens.start(PDF2Activity.class, new Intent().putExtra("name", "关于我们")
                .putExtra("path", "https://www.training-portal.example/tm/device/nothing.do"));
        // The toast appears only when the request for this unknown document fails, so the test
        // polls for it. The loading dialog must be closed afterwards.
        assertTrue(Screens.waitFor(() -> "暂无文件！".equals(Screens.toast())));
        assertFalse(about.loadingDialog.isShowing());
    }

    @Test
    public void pdf2ShowsTheCachedCopyWhenTheServerOffersNoNewFile() throws Exception {
        String device = "https://www.training-portal.example/tm/device/";
        // This first open downloads and caches the help document, and the loop below relies on
        // that copy.
        PDF2Activity pdf = Screens.start(PDF2Activity.class, new Intent().putExtra("name", "帮助中心").putExtra("path", device + "document.do?name=help"));
        ListView pages = pdf.findViewById(R.id.lv_pdf);
        assertTrue(Screens.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0));
        // status 0 (a document the server doesn't know), then a reply that is no JSON: the cached copy shows
        for (String path : new String[] {"document.do?name=none", "user_status.do"}) {
            // The name stays the same while the path changes. Neither path yields a new file, so
            // pages must still appear, from the copy recorded under that name.
            PDF2Activity again = Screens.start(PDF2Activity.class, new Intent().putExtra("name", "帮助中心").putExtra("path", device + path));
            ListView cached = again.findViewById(R.id.lv_pdf);
            assertTrue(Screens.waitFor(() -> cached.getAdapter() != null && cached.getAdapter().getCount() > 0));
            assertFalse(again.loadingDialog.isShowing());
        }
    }
}
