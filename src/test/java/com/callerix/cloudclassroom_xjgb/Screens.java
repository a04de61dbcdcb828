package com.callerix.cloudclassroom_xjgb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.callerix.cloudclassroom_xjgb.album.AlbumLoader;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.download.DownloadCourseService;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.download.DownloadService;
import com.callerix.cloudclassroom_xjgb.util.ActivityStack;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the app as Android would (the manifest's launcher), waits on it, and reads its screen. */
public final class Screens {
    /** The stand-in server's active user 1 (a class teacher). */
    public static final String USER = "110101198001010011";

    private Screens() {
    }

    /** Starts the stand-in server, then the launcher activity that the manifest names, in a new process. */
    public static Activity launch() throws Exception {
        StubServer.start();
        newProcess();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Logs in from the launcher as the stand-in server's active user 1, and starts the screen the login opens. */
    public static Activity loggedIn() throws Exception {
        Activity login = launch();
        ((TextView) login.findViewById(R.id.et_name)).setText(USER);
        ((TextView) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.enter).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /**
     * What a new process starts from: the app's singletons, caches and handler slots are dropped (Robolectric keeps
     * static fields from one test to the next, a device does not), and the storage has a size (StatFs reads 0 here).
     */
    public static void newProcess() throws IllegalAccessException {
        for (Class<?> c : new Class<?>[] {MyApplication.class, CourseDatabase.class, SyncManager.class, DownloadCourseService.class,
                DownloadService.class, DownloadManager2.class, BitmapUtilsProvider.class, ActivityStack.class, AlbumLoader.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive()) {
                    continue;
                }
                f.setAccessible(true);
                if (f.get(null) instanceof Map) {
                    ((Map<?, ?>) f.get(null)).clear();
                } else if (c != MyApplication.class || f.getType() == Handler.class) {
                    f.set(null, null);
                }
            }
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
    }

    /** Starts one screen by its Intent, as another screen would. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        StubServer.start();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and the background requests run until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The text of the latest toast, plain or with the app's own toast layout; null when none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible views of the screen, one a line: class, id name, and text. */
    public static String dump(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView(), "  ", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            out.append(indent).append(view.getClass().getSimpleName()).append(" #")
                    .append(view.getResources().getResourceEntryName(view.getId()));
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                out.append(" \"").append(text.getText()).append('"');
                if (view instanceof EditText && text.getHint() != null) {
                    out.append(" (").append(text.getHint()).append(')');
                }
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent, out);
            }
        }
    }
}
