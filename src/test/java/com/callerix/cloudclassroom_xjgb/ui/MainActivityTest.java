/*
 * Starts MainActivity logged in and checks what its start-up work leaves behind. Each test polls
 * with Screens.waitFor and reads the activity's own fields (dbUtils, preferences) or Robolectric
 * shadows for dialogs, toasts and started activities. olderVersionInstalled lowers the installed
 * versionName before the start so the version check finds an update, and updateDialog picks that
 * dialog out by its title. One test edits the StubServer's private static db map by reflection to
 * blank the update notes.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.User_Course;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks that run at each start (in the background): account refresh, silent version check, first-run cleanup. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void freshServer() {
        Screens.fresh();
    }

    /**
     * Counts User_Course rows, giving 0 when findAll returns null and -1 when the query throws, so
     * a poll waiting for 3 keeps waiting instead of failing.
     */
    private static int userCourses(MainActivity main) {
        try {
            List<User_Course> rows = main.dbUtils.findAll(User_Course.class);
            return rows == null ? 0 : rows.size();
        } catch (Exception e) {
            return -1;
        }
    }

    private static void olderVersionInstalled() {
        // Sets the installed versionName to 0.9 through the shadow package manager; tests call it
        // before the main screen starts so the start-up check sees the older version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
    }

    /** Waits for the update dialog. The shared loading dialog is an AlertDialog too: the wait is for the update dialog itself. */
    private static AlertDialog updateDialog() throws InterruptedException {
        // The assertTrue makes a wait that times out fail here rather than return some other
        // dialog.
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startRefreshesTheAccountAndStoresItsCourses() throws Exception {
        MainActivity main = (MainActivity) Screens.loggedIn();
        // user_status.do, login.do again, then user_course!all.do into the database (user 1 has three).
        assertTrue(Screens.waitFor(() -> userCourses(main) == 3));
        // The account is still valid, so the screen does not finish as it does for a disabled
        // account.
        assertFalse(main.isFinishing());
        // The silent version check found this version current: no update dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null dialog also passes: with no newer version there may be no AlertDialog at all.
        assertTrue(dialog == null || !"更新".equals(shadowOf(dialog).getTitle().toString()));
    }

    @Test
    public void disabledAccountIsSentBackToLogin() throws Exception {
        Activity login = Screens.launch();
        // A session stored earlier for the account the server has since disabled (user 2).
        login.getSharedPreferences("config", 0).edit().putString("user_id", "2").commit();
        MainActivity main = Screens.start(MainActivity.class, new Intent(login, MainActivity.class));
        // The wait's result is not asserted; the toast and started-activity checks below show
        // whether the screen finished.
        Screens.waitFor(main::isFinishing);
        assertEquals(main.getString(R.string.accounts_disable), Screens.toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void silentVersionCheckOffersAnUpdateAtScreenStart() throws Exception {
        olderVersionInstalled();
        Screens.loggedIn();
        AlertDialog update = updateDialog();
        assertEquals("更新", shadowOf(update).getTitle().toString());
        // The message is the update notes the server returns.
        assertEquals("新版本修复了若干问题", shadowOf(update).getMessage().toString());
    }

    /** An update offered with empty notes ("1:") is shown; a screen left before the check answers shows nothing. */
    @Test
    @SuppressWarnings("unchecked")
    public void updateWithoutNotesAndAnAnswerAfterLeaving() throws Exception {
        olderVersionInstalled();
        // The map is private and static, so it is reached by reflection and get(null) reads the
        // static field.
        Field db = StubServer.class.getDeclaredField("db");
        db.setAccessible(true);
        ((Map<String, Map<String, Object>>) db.get(null)).get("app").put("notes", "");
        Activity main = Screens.loggedIn();
        AlertDialog update = updateDialog();
        assertEquals("", shadowOf(update).getMessage().toString());
        assertTrue(Screens.waitFor(Screens::quiet));

        // The settings screen is created, started and finished at once.
        SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(main, SetActivity.class)).create().start().get();
        set.finish();
        assertTrue(Screens.waitFor(Screens::quiet));
        // assertSame shows no new dialog appeared once everything had settled: the latest is still
        // the first update dialog.
        assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void firstRunDeletesOldDataOnce() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "CloudClassRoom/old.txt");
        // mkdirs and createNewFile return true only when they create something, so this also
        // checks the folder was not already there.
        assertTrue(old.getParentFile().mkdirs() && old.createNewFile());
        MainActivity main = (MainActivity) Screens.loggedIn();
        assertFalse(old.exists());
        // isStoreIn records that the first-run cleanup has been done.
        assertTrue(main.preferences.getBoolean("isStoreIn", false));

        // The file is made again; the second start, with isStoreIn set, leaves it in place.
        assertTrue(old.getParentFile().mkdirs() && old.createNewFile());
        Screens.start(MainActivity.class, new Intent(main, MainActivity.class));
        assertTrue(old.exists());
    }
}
