/*
 * Holds process-wide state for the app in static fields. These include the application context,
 * the cache root directory and the display metrics, all set in onCreate. It also keeps per-key
 * maps of progress bars, image views and download handlers, plus the current course and handlers
 * that screens register. The directory getters build a folder tree under the cache root: a user
 * folder named from the user_id preference, then Json, an id folder and a nested folder beside
 * resource and img. Each getter creates any missing folders before returning the absolute path.
 * These getters and the screen-size getters read fields that stay null until onCreate has run.
 */
package com.callerix.cloudclassroom_xjgb;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.Title_Manifest;
import com.callerix.cloudclassroom_xjgb.util.CrashHandler;
import com.callerix.cloudclassroom_xjgb.util.StorageUtil;
import com.callerix.cloudclassroom_xjgb.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
    /**
     * Six string-keyed maps shared across screens; each pending map has the same value type as its
     * active counterpart.
     */
    public static Map<String, RoundProgressBar> progressBars = new HashMap<String, RoundProgressBar>();
    public static Map<String, ImageView> imageViews = new HashMap<String, ImageView>();
    public static Map<String, HttpHandler<File>> downloads = new HashMap<String, HttpHandler<File>>();
    public static Map<String, RoundProgressBar> pendingProgressBars = new HashMap<String, RoundProgressBar>();
    public static Map<String, ImageView> pendingImageViews = new HashMap<String, ImageView>();
    public static Map<String, HttpHandler<File>> pendingDownloads = new HashMap<String, HttpHandler<File>>();
    public static MyApplication instance;
    public static Context appContext;
    public static File storageDir;
    public static TabHost tabHost;
    public static int selectedIndex;
    public static String sessionId;
    public static DisplayMetrics displayMetrics;
    public static Course currentCourse;
    public static boolean dataLoaded;
    public static int pageIndex;
    public static String cachedVersion;
    private static Handler mainHandler;
    private static Handler workerHandler;
    private static Handler downloadHandler;

    public static Course getCourse() {
        return currentCourse;

    }

    public static void setCourse(Course course) {
        currentCourse = course;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so that classes in secondary dex files can be
        // loaded by onCreate and everything after it.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        CrashHandler.getInstance().init(getApplicationContext());
        // storageDir is the root of every path built below; while it is null, new File(null, name)
        // resolves name on its own, relative to the working directory.
        storageDir = StorageUtil.getCacheRootDir();
        displayMetrics = getResources().getDisplayMetrics();
    }

    public static Context getContext() {
        // Throws rather than returning null, so callers that run before onCreate fail at once;
        // getRawContext returns the same field without this check.
        if (appContext == null) {
            throw new RuntimeException("Context is null !!");
        }
        return appContext;
    }

    public static String getJsonDir() {
        File file = new File(storageDir, "Json");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getUserDir() {
        // The folder is named after the stored user_id, or the literal "no" when none is saved, so
        // every call without an id shares that one folder.
        SharedPreferences sp = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        String userID = sp.getString("user_id", "no");
        File file = new File(storageDir, userID);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getUserJsonDir() {
        File file = new File(getUserDir(), "Json");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Example: id "42" gives <cache root>/<user_id>/Json/42, with each missing level created by
     * mkdirs.
     */
    public static String getNamedJsonDir(String id) {
        File file = new File(getUserJsonDir(), id);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();

    }

    /**
     * Adds one more level under getNamedJsonDir(id), so the whole chain from the user folder down
     * is created on demand.
     */
    public static String getNestedDir(String id, String nestedId) {

        File file = new File(getNamedJsonDir(id), nestedId);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Only creates the folders; data.zip itself is not created or checked, and the returned path
     * may point to no file yet.
     */
    public static String getDataZipPath(String id, String nestedId) {
        File zip = new File(getNestedDir(id, nestedId), "data.zip");
        return zip.getAbsolutePath();
    }

    public static String getResourceDir() {
        File file = new File(getUserDir(), "resource");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getImageDir() {
        File file = new File(getUserDir(), "img");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static Context getRawContext() {
        return appContext;
    }

    public static int getScreenWidth() {
        // Both screen-size getters throw NullPointerException if called before onCreate has set
        // displayMetrics.
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * An instance method that writes a static field, so it needs the application object (for
     * example MyApplication.instance) even though getMainHandler is static.
     */
    public void setMainHandler(Handler mainHandler1) {
        mainHandler = mainHandler1;
    }

    public static int getPageIndex() {
        return pageIndex;
    }

    public static void setPageIndex(int i) {
        pageIndex = i;
    }

    public static void setDataLoaded(boolean b) {
        dataLoaded = b;
    }

    public static Handler getWorkerHandler() {
        return workerHandler;
    }

    public static void setWorkerHandler(Handler workerHandler1) {
        workerHandler = workerHandler1;
    }

    public static void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    /**
     * The screen that shows course downloads registers its handler here; DownloadManager2 and
     * CourseDirectoryAdapter send it 100 to refresh. Kept apart from mainHandler (999).
     */
    public static void setHandler(Handler handler) {
        downloadHandler = handler;
    }

    public static Handler getCourseDownloadHandler() {
        return downloadHandler;
    }

    private List<Title_Manifest> titleManifests = new ArrayList<Title_Manifest>();

    private HashMap<String, List<Title_Manifest>> manifestsByGroup = new HashMap<String, List<Title_Manifest>>();

    /**
     * Reads this package's versionName from PackageManager; any exception is printed and a fixed
     * fallback string is returned instead.
     */
    public String getVersionName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "版本号未知";
    }

    /**
     * A single LayoutParams object is created with the application and handed out by reference, so
     * every caller edits the same instance.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getWindowParams() {
        return wmParams;
    }

    public static String getCachedVersion() {
        return cachedVersion;
    }
}
