/*
 * Runs the manifest's network service and the push and package receivers through Robolectric after
 * a login, and checks what each leaves behind. These are the page index for each network state,
 * the receiver dropped on destroy, a paused video with a dialog on a Wi-Fi to mobile switch,
 * notices saved to a file and the database, and log lines for package events. broadcast runs the
 * main looper after each send, so the receivers have run before the asserts.
 */
package com.callerix.cloudclassroom_xjgb.receiver;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.VideoView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_xjgb.ui.HomeScreens;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receivers and the service the manifest registers, run as Android runs them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        Screens.fresh();
    }

    /** Sends the broadcast to the receivers the manifest or a registration gives it, as the system would. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; running the main looper calls the receivers before
        // the caller checks anything.
        Screens.idle();
    }

    @Test
    public void networkStateServiceStartsWithMainFollowsTheNetworkAndUnregistersWhenDestroyed() throws Exception {
        Screens.loggedIn();
        // Robolectric records started services without running them. The test therefore builds the
        // service from the recorded intent, with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NetworkStateService.class.getName(), started.getComponent().getClassName());
        ServiceController<NetworkStateService> service = Robolectric.buildService(NetworkStateService.class, started).create().startCommand(0, 1);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The running service must have registered for connectivity changes; the check after
        // destroy expects that registration gone.
        assertTrue(shadowOf(app).hasReceiverForIntent(change));

        // Each network state is set before its broadcast. The asserted page index is 2 with no
        // network, 1 on mobile data and 0 on Wi-Fi.
        Screens.network(-1);
        broadcast(change);
        assertEquals(2, MyApplication.getPageIndex());
        Screens.network(ConnectivityManager.TYPE_MOBILE);
        broadcast(change);
        assertEquals(1, MyApplication.getPageIndex());
        Screens.network(ConnectivityManager.TYPE_WIFI);
        broadcast(change);
        assertEquals(0, MyApplication.getPageIndex());

        // logout stops it (SetActivityTest#logoutReturnsToLoginAndStopsTheNetworkService); destroyed, its receiver goes
        service.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(change));
    }

    @Test
    public void networkLossWhileADownloadScreenIsOnTopDoesNotCrashTheService() throws Exception {
        Screens.loggedIn();
        Robolectric.buildService(NetworkStateService.class).create();
        // The broadcast below runs with no worker handler and with the download screen reported on
        // top. The test only asks that it returns normally and the page index becomes 2.
        MyApplication.setWorkerHandler(null);
        onTop(DownloadManagerActivity.class);
        Screens.network(-1);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(2, MyApplication.getPageIndex());
    }

    /** The screen the system reports at the top of the task. */
    private void onTop(Class<?> screen) {
        // Only topActivity is filled in; the shadow then reports this one task as the running task
        // list.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    @Test
    public void wifiToMobileDataPausesTheCourseVideoOnTopAndAsks() throws Exception {
        Screens.network(ConnectivityManager.TYPE_WIFI);
        CourseDetailActivity detail = HomeScreens.courseDetail(Screens.loggedIn(), 101);
        HomeScreens.join(detail);
        detail.findViewById(R.id.bg_play).performClick();
        VideoView video = detail.findViewById(R.id.mvideo);
        assertTrue(video.isPlaying());
        Robolectric.buildService(NetworkStateService.class).create();
        // A first change on Wi-Fi comes before the screen is put on top and before the switch. The
        // switch under test therefore starts from a state the service has already received.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        onTop(CourseDetailActivity.class);
        Screens.network(ConnectivityManager.TYPE_MOBILE);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both checks read state after the looper ran the broadcast: the same VideoView has
        // stopped, and a dialog is showing.
        assertFalse(video.isPlaying());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void messageReceiverFetchesNoticesWhenAPushNotificationIsShown() throws Exception {
        Screens.loggedIn();
        File saved = new File(MyApplication.getUserJsonDir(), "notice.json");
        // Deleting the file first means a length above zero proves a write caused by this
        // broadcast.
        saved.delete();
        MyApplication.sessionId = "1";
        Intent shown = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "通知").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "新通知");
        broadcast(shown);
        // waitFor idles and then sleeps 50 ms, up to 200 times, so the fetch has about 10 s to
        // finish.
        assertTrue(Screens.waitFor(() -> saved.length() > 0));
        String json = FileUtil.readFile(saved.getAbsolutePath());
        assertTrue(json, json.contains("系统维护"));
        assertTrue(json, json.contains("\"uuid\":\"1\""));
        // and stored: the class's two notices are in the table NotificationActivity lists
        assertTrue(Screens.waitFor(() -> CourseDatabase.getInstance(app).findNotices("1").size() == 2));

        // the other callbacks only build text: text messages (good, bad and no custom content),
        // register, unregister, tag results and a click must all be taken quietly
        broadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"key\":\"v\"}"));
        broadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "not json"));
        broadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE));
        // Relies on the type constants being consecutive. type % 2 alternates the error code
        // between 0 and 1 across the loop. No assert follows, so these broadcasts pass when none
        // throws.
        for (int type = XGPushBaseReceiver.TYPE_REGISTER; type <= XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED; type++) {
            if (type != XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED) {
                broadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, type)
                        .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, type % 2).putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, "t"));
            }
        }
    }

    /**
     * Robolectric registers the manifest's receiver without the filter's data scheme, so it would not
     * match a package: intent; the receiver the manifest names for the action is called as the system calls it.
     */
    private void deliverToManifestReceiver(Intent intent) {
        List<android.content.BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        // Exactly one manifest receiver must match each action. onReceive is then called directly
        // with the application context.
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(app, intent);
    }

    @Test
    public void connectionChangeReceiverLogsPackageReplacedAndRemoved() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer. The finally restores the real
        // stream even if a delivery throws.
        System.setOut(new PrintStream(log, true));
        try {
            deliverToManifestReceiver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:org.example.app")));
            deliverToManifestReceiver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.gone")));
        } finally {
            System.setOut(out);
        }
        String text = log.toString();
        // Each log line must carry the package name given in its intent's package: URI.
        assertTrue(text, text.contains("替换成功:org.example.app包名的程序"));
        assertTrue(text, text.contains("卸载成功:org.example.gone包名的程序"));
    }
}
