/*
 * Installs itself as the process-wide handler for uncaught exceptions, and when one arrives shows
 * a toast, writes a report to crash.log, posts it over HTTP, then waits and exits the app. init
 * must run first: it stores the context, keeps the previous default handler and gets the
 * SyncManager used for the upload. handleException drives the work: collectDeviceInfo fills
 * deviceInfo, a helper thread shows the toast, and saveCrashInfo builds the text, starts
 * CrashReportTask and writes the file.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static CrashHandler instance;
    /**
     * Only called when handleException returns false, which happens just for a null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private SyncManager httpHelper;
    public MyApplication app;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    /**
     * 初始化,设置该CrashHandler为程序的默认处理器
     * 
     * @param ctx
     */
    public void init(Context ctx) {
        context = ctx;
        // Read before replacing it, otherwise the previous handler would be lost.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application object must be a MyApplication, or this cast throws.
        app = (MyApplication) context.getApplicationContext();
        httpHelper = SyncManager.getInstance(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The else branch runs when the exception was handled, and also when it was not but no
        // previous handler exists.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // sleep一会后结束程序，来让Toast显示一会
            try {
                // Keeps the process alive three seconds so the toast stays visible; it also gives
                // the background upload time to run, though nothing waits for it to finish.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            com.tencent.android.tpush.h.b(MyApplication.appContext);
            ActivityStack.getInstance().exit(context);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null)
            return false;
        // Must run before saveCrashInfo, which reads deviceInfo.
        collectDeviceInfo(context);
        // 使用Toast显示异常信息
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on the calling thread, so a fresh thread prepares one and
                // loops to process the toast instead of relying on the crashing thread.
                Looper.prepare();
                Toast.makeText(context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        // Runs on the crashing thread, so the file is written before uncaughtException starts its
        // sleep.
        saveCrashInfo(ex);
        return true;
    }

    /**
     * 手机基本信息
     * 
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // Version name and code of this package; a missing package is ignored and leaves them
            // out.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Build's fields are read by reflection with get(null), which works for static fields; any
        // field that fails to read or holds null is skipped by the catch.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取错误日志目录
     * 
     * @return
     */
    private String getCrashLogDir() {
        // Ends with a slash so the file name can be appended directly.
        return StorageUtil.getCacheRootDir().getAbsolutePath() + "/crashlog/";
    }

    /**
     * 保存错误信息到文件中
     * 
     * @param ex
     * @return 返回文件名称
     */
    private String saveCrashInfo(Throwable ex) {
        // Only the FINGERPRINT entry is copied from deviceInfo; if it is missing, fINGERPRINT
        // stays null and the upload text shows "null" in its place.
        StringBuffer sb = new StringBuffer();
        String fINGERPRINT = null;
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equals("FINGERPRINT")) {
                sb.append(key + "=" + value + "\n");
                fINGERPRINT = key + "=" + value + "\n";
            }
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Each cause in the chain is printed after the main trace into the same buffer.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();

        // Started before the file write; the array order, fingerprint then trace, matches
        // params[0] and params[1] in sendReport.
        new CrashReportTask().execute(new String[]{fINGERPRINT, result});
        sb.append(result);
        try {
            String fileName = "crash.log";
            String path = getCrashLogDir();
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File files = new File(path + fileName);
            if (!files.exists()) {
                files.createNewFile();
            }

            // Opened without append, so crash.log holds only the latest crash, encoded with the
            // platform default charset.
            FileOutputStream fos = new FileOutputStream(files);
            fos.write(sb.toString().getBytes());
            fos.close();
            // Returns only the file name, not the full path, and null if any step above failed.
            return fileName;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Raw AsyncTask that posts one crash report off the calling thread.
     */
    class CrashReportTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] values) {
            // The cast works because execute received a String[] as its varargs array, so values
            // is that same array.
            return sendReport((String[]) values);
        }

        protected Integer sendReport(String... params) {
            // Without a network the report is dropped, not kept for later.
            if (!httpHelper.isNetworkAvailable())
                return null;
            try {
                RequestParams pa = new RequestParams();
                // Body text is app version, cached version, the fingerprint line and the full
                // trace text.
                pa.addBodyParameter("exception", "version:" + app.getVersionName() + "\n" + MyApplication.getCachedVersion()
                        + "\n" + params[0] + params[1]);
                pa.addBodyParameter("device", "4");
                try {
                    // sendSync blocks until the request ends, which is acceptable here because it
                    // runs in doInBackground.
                    httpHelper.getHttpUtils().sendSync(HttpRequest.HttpMethod.POST, "", pa);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
}
