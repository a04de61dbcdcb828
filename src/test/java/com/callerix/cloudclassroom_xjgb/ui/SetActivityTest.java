/*
 * Opens the settings screen from the home screen for each test and drives its buttons: avatar
 * upload through a picked and cropped picture, password reset and download clarity in popups,
 * version check and update download, about, cache clearing and logout. Popup contents are read
 * through popup(), and toasts, alerts and dialogs through Screens. Background work is awaited with
 * Screens.waitFor. The logout test goes on to log in a second user and download, to show that
 * user's data goes to their own database.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.receiver.NetworkStateService;
import com.callerix.cloudclassroom_xjgb.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the Recommend tab's iv_set opens it, and the screens and popups it opens;
 * ResetPasswordActivity and VideoClarityActivity, which nothing opens, are in SettingsScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup stays reachable after it closes, so isShowing decides; a null result
        // means the popup was dismissed.
        return window.isShowing() ? window.getContentView() : null;
    }

    @Test
    public void avatarFromTheAlbumIsUploaded() throws Exception {
        SetActivity set = HomeScreens.settings();
        set.findViewById(R.id.btn0).performClick();
        // The album button is in the popup that btn0 opened.
        popup().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick Intent asks for a picture cropped 300 pixels wide, so a 300 by 300 JPEG is
        // written below.
        assertEquals(300, pick.getIntExtra("outputX", 0));
        // The album writes the cropped picture where the app asked for it.
        File cropped = new File(((Uri) pick.getParcelableExtra("output")).getPath());
        try (OutputStream out = new FileOutputStream(cropped)) {
            android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK is sent with no data Intent; the picture is already in the output file.
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, null);
        // Without the DES key no user token was stored at login, so after the server's reply the avatar path
        // is written into a missing token: the job runs up to there.
        assertThrows(NullPointerException.class, () -> Screens.waitFor(() -> "上传成功".equals(Screens.toast())));
        // The success toast shown before the exception is still the latest, so the upload reached
        // the server.
        assertEquals("上传成功", Screens.toast());
    }

    @Test
    public void resetPasswordFromThePopup() throws Exception {
        SetActivity set = HomeScreens.settings();
        set.findViewById(R.id.btn_reset).performClick();
        View form = popup();
        ((TextView) form.findViewById(R.id.tv_realname)).setText("");
        ((TextView) form.findViewById(R.id.tv_identity)).setText(Screens.USER);
        form.findViewById(R.id.reset_password).performClick();
        // With an empty real name, the change_password dialog shows.
        assertEquals(set.getString(R.string.change_password), Screens.alert());

        ((TextView) form.findViewById(R.id.tv_realname)).setText("李四");
        form.findViewById(R.id.reset_password).performClick();
        // The wait's result is ignored; the assertEquals below reports the actual toast if it
        // never came.
        Screens.waitFor(() -> set.getString(R.string.reset_password_err).equals(Screens.toast()));
        assertEquals(set.getString(R.string.reset_password_err), Screens.toast());
        // A wrong real name leaves the form open for another try.
        assertTrue(popup() != null);

        ((TextView) form.findViewById(R.id.tv_realname)).setText("张明");
        form.findViewById(R.id.reset_password).performClick();
        Screens.waitFor(() -> set.getString(R.string.reset_password_ok).equals(Screens.toast()));
        assertEquals(set.getString(R.string.reset_password_ok), Screens.toast());
        // A successful reset closes the popup.
        assertNull(popup());
    }

    @Test
    public void downloadClarityIsStored() throws Exception {
        SetActivity set = HomeScreens.settings();
        set.findViewById(R.id.btn6).performClick();
        View popup = popup();
        // The tick shows in the row of the stored choice (标清 by default), then in the row tapped.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.rl_standard).findViewById(R.id.iv_tick02).getVisibility());
        popup.findViewById(R.id.rl_superb).performClick();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.rl_superb).findViewById(R.id.iv_tick03).getVisibility());
        // The earlier tick is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.iv_tick02).getVisibility());
        popup.findViewById(R.id.iv_confirm).performClick();
        assertNull(popup());
        // Confirming stores the tapped row's value; the superb row stores 3 under downkey.
        assertEquals(3, set.preferences.getInt("downkey", 0));
    }

    @Test
    public void newVersionIsDownloadedButAnApkOfOtherSignaturesIsRefused() throws Exception {
        SetActivity set = HomeScreens.settings();
        // With the installed version at 0.9, the check finds a newer one.
        shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = "0.9";
        set.findViewById(R.id.btn2).performClick();
        // The loading dialog shows at once with its checking message, before the server answers.
        assertEquals("检测中,请稍后....", ((TextView) set.loadingDialog.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(set.loadingDialog.isShowing());
        Screens.waitFor(() -> !set.loadingDialog.isShowing());
        // The confirm text is the update notes; the progress dialog checked next is the download
        // that follows.
        assertEquals("新版本修复了若干问题", Screens.confirm());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载", shadowOf(progress).getTitle().toString());
        Screens.waitFor(() -> set.getString(R.string.download_err).equals(Screens.toast()));
        // The served APK is not signed like the installed app: it is deleted, not installed.
        assertEquals(set.getString(R.string.download_err), Screens.toast());
        assertFalse(progress.isShowing());
        // A positive max equal to the progress means the whole file arrived before it was refused.
        assertTrue(progress.getMax() > 0 && progress.getProgress() == progress.getMax());
        assertFalse(new File(set.getExternalCacheDir(), "new.apk").exists());
    }

    @Test
    public void versionCheckUpToDateAndServerUnreachable() throws Exception {
        SetActivity set = HomeScreens.settings();
        set.findViewById(R.id.btn2).performClick();
        Screens.waitFor(() -> set.getString(R.string.version_is_lastest).equals(Screens.toast()));
        // The installed version is current, so the first check only toasts.
        assertEquals(set.getString(R.string.version_is_lastest), Screens.toast());

        Screens.unreachable(true);
        try {
            set.findViewById(R.id.btn2).performClick();
            Screens.waitFor(() -> !set.loadingDialog.isShowing());
        } finally {
            Screens.unreachable(false);
        }
        // An unreachable server ends in an alert dialog rather than a toast.
        assertEquals(set.getString(R.string.dialog_connect_server_err), Screens.alert());
    }

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        SetActivity set = HomeScreens.settings();
        set.findViewById(R.id.btn3).performClick();
        // The about popup shows the installed versionName, 1.0 here.
        assertEquals("1.0", ((TextView) popup().findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void clearCacheDeletesOtherUsersData() throws Exception {
        SetActivity set = HomeScreens.settings();
        File databases = new File(set.getApplicationInfo().dataDir, "databases");
        // Another user's data, for id 9, is laid out like the current user's: a database file with
        // a 9_ prefix and a folder under storageDir.
        File otherDb = new File(databases, "9_CloudClassRoom.db");
        File otherUser = new File(MyApplication.storageDir, "9");
        File strayCourse = new File(MyApplication.getUserJsonDir(), "C999");
        databases.mkdirs();
        // Chained with &&, the assert fails if any of the three already existed.
        assertTrue(otherDb.createNewFile() && otherUser.mkdirs() && strayCourse.mkdirs());

        set.findViewById(R.id.btn4).performClick();
        assertEquals("缓存清除完毕!", Screens.toast());
        assertFalse(otherDb.exists());
        assertFalse(otherUser.exists());
        // The user's own database stays, and with it their downloads.
        assertTrue(new File(databases, "1_CloudClassRoom.db").exists());
        // The extra folder under the user JSON directory is removed too.
        assertFalse(strayCourse.exists());
        assertTrue(new File(MyApplication.storageDir, "1").exists());
    }

    @Test
    public void logoutReturnsToLoginAndStopsTheNetworkService() throws Exception {
        SetActivity set = HomeScreens.settings();
        // The stored user info is cleared: the preference files go.
        PrefsStore.getPrefs(set).edit().putBoolean("seen", true).commit();
        // The default preferences file is named after the package and lives in shared_prefs.
        File prefs = new File(set.getApplicationInfo().dataDir, "shared_prefs/" + set.getPackageName() + "_preferences.xml");
        assertTrue(prefs.exists());
        set.findViewById(R.id.iv_exit).performClick();
        assertFalse(prefs.exists());
        // The device's settings stay, the first-run flag with them, or the next login would wipe the downloads.
        String config = new String(Files.readAllBytes(new File(prefs.getParentFile(), "config.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(config.contains("name=\"isStoreIn\""));
        // The user_id stored at login is gone from config.
        assertFalse(config.contains("name=\"user_id\""));
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(set.isFinishing());
        // The static database instance is reset, so the next getInstance opens the database of
        // whoever logs in next.
        assertNull(CourseDatabase.instance);
        assertEquals(NetworkStateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        LoginActivity login = Screens.start(LoginActivity.class, next);
        // The login screen still fills in the last user's name after logout.
        assertEquals(Screens.USER, login.etName.getText().toString());

        // Another user logs in: their first download goes to their own database.
        Screens.network(ConnectivityManager.TYPE_WIFI);
        login.etName.setText("110101198503030033");
        ((TextView) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.enter).performClick();
        Activity main = Screens.follow(login, Activity.class);
        CourseDetailActivity detail = HomeScreens.openFromHome(main, 101);
        HomeScreens.join(detail);
        // The first rl_pb row of the joined course is tapped to start the download.
        Screens.views(detail, R.id.rl_pb).get(0).performClick();
        CourseDatabase db = CourseDatabase.getInstance(main);
        // The status is read from the second user's database, opened after logout reset the
        // instance.
        assertTrue(Screens.waitFor(() -> db.getDownloadStatus("101_r1") == 5));
    }
}
