package com.callerix.cloudclassroom_xjgb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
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
import com.lidroid.xutils.HttpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the app as Android would (the manifest's launcher), waits on it, and reads its screen. */
public final class Screens {
    /** The stand-in server's active user 1 (a class teacher). */
    public static final String USER = "110101198001010011";

    private Screens() {
    }

    /** The stand-in server started, with its data as data.json holds it (a test that changes it starts from this). */
    public static void fresh() {
        StubServer.start();
        StubServer.reset();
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
        return follow(login, Activity.class);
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

    /** Waits for the screen the given one starts next, and starts it as the program would; it must be a {@code screen}. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<?> started = next == null || next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
        if (started == null || !screen.isAssignableFrom(started)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + next + ", not a " + screen.getSimpleName());
        }
        return screen.cast(start(started.asSubclass(Activity.class), next));
    }

    /**
     * The network: Wi-Fi up (ConnectivityManager.TYPE_WIFI), only mobile data (TYPE_MOBILE), or none (-1). The Wi-Fi and
     * mobile entries stay there, disconnected when not the active one, as on a tablet with both radios.
     */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, type);
        NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, type);
        // the active network first: setting none also clears the shadow's per-type table
        shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi
                : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    private static NetworkInfo networkInfo(int type, int active) {
        boolean up = type == active;
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** Sends the app's requests to a proxy that is not there (on), as when the server can't be reached, or direct again. */
    public static void unreachable(boolean on) {
        ProxySelector.setDefault(!on ? DIRECT : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** No request of the app's HttpUtils is running or waiting, and the main thread has run what their replies queued. */
    public static boolean quiet() {
        try {
            Field executor = HttpUtils.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(null);
            boolean done = pool.getCompletedTaskCount() == pool.getTaskCount();
            idle();
            return done && pool.getCompletedTaskCount() == pool.getTaskCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** The text of a TextView. */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the TextView with the given id under root. */
    public static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** The views shown on the screen with the given id, in layout order (lists and pages repeat ids). */
    public static List<View> views(Activity activity, int id) {
        return views(activity.getWindow().getDecorView(), v -> v.getId() == id && v.isShown());
    }

    /** The views under root (root included) that match, in layout order. */
    public static List<View> views(View root, Predicate<View> which) {
        List<View> out = new ArrayList<>();
        collect(root, which, out);
        return out;
    }

    private static void collect(View view, Predicate<View> which, List<View> out) {
        if (which.test(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), which, out);
            }
        }
    }

    /** A finger pulls the view down from its top, as pull-to-refresh asks. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1200; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        idle();
    }

    /** The message of the latest alert dialog; null when none was shown. */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Taps the positive button of the latest alert dialog and runs what it starts; returns the dialog's message. */
    public static String confirm() {
        String message = alert();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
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
