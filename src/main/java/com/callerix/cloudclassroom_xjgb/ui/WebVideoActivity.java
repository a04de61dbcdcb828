/*
 * Plays one course unit's web page in a full-screen WebView while counting watch seconds into the
 * local database. Opening the screen increments the unit's learn count. A Timer task then adds one
 * second per tick and writes the running total. onPause cancels that task and onResume schedules a
 * new one. HTML5 full-screen video is handled by VideoChromeClient, which moves the player view
 * into a separate container in landscape. In download mode, pausing while online syncs pending
 * study records in the background.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;

import java.util.Timer;
import java.util.TimerTask;

public class WebVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built from the course URL, course number and unit URL, as assembled in onCreate.
     */
    private String url;
    private Scorm scorm;
    private WebView webView;
    private VideoChromeClient chromeClient;
    private boolean downloadMode;

    /**
     * Non-null only while a full-screen video view is in videoContainer; the back key and
     * isInCustomView rely on this.
     */
    private View customView;
    private FrameLayout videoContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Boolean landscape = true;
    private TimerTask progressTask;
    private Timer timer;
    /**
     * Set by onPause so that onResume starts a new task. The first onResume after onCreate
     * therefore does not add a second task.
     */
    private boolean progressPaused;
    private int userCourseId;
    private Course course;
    /**
     * Running count of watched seconds, seeded from the database so each visit continues the
     * stored total.
     */
    private int watchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web_video);

        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        ImageView backImageView = (ImageView) findViewById(R.id.iv_back);
        backImageView.setOnClickListener(this);

        initWebView();

        // The extra key is "scrom" as spelled by the sender. scorm and course are dereferenced
        // right below, so both extras must be present.
        scorm = (Scorm) getIntent().getSerializableExtra("scrom");
        course = (Course) getIntent().getSerializableExtra("course");
        userCourseId = getIntent().getIntExtra("user_course_id", -1);
        downloadMode = getIntent().getBooleanExtra("DownloadType", false);

        titleTextView.setText(scorm.getSco_name());

        //观看时长
        watchTime = databaseManager.getScormSessionTime(userCourseId, scorm.getCourse_sco_id());
        // The course URL and course number are joined with no separator, and only a "/" is placed
        // before the unit URL, so any slash after the course URL must already be part of it.
        url = course.getCourse_url() + course.getCourse_no() + "/" + scorm.getSco_url();

        // Each opening of the screen counts as one more learn of this unit.
        int course_class = databaseManager.getScormLearnTimes(userCourseId, scorm.getCourse_sco_id());
        course_class++;
        databaseManager.updateScormLearnTimes(scorm.getCourse_sco_id(), course_class, userCourseId);

        timer = new Timer();
        //视频观看记录保存
        progressTask = new TimerTask() {
            @Override
            public void run() {
                watchTime++;
                databaseManager.updateScormSessionTime(scorm.getCourse_sco_id(), watchTime, userCourseId);
            }
        };
        // The task first runs after one second and then every second, on the Timer's own thread,
        // so the database writes happen off the UI thread.
        timer.schedule(progressTask, 1000, 1000);

        webView.loadUrl(url);

    }


    /**
     * 初始化WEBVIEW
     */
    private void initWebView() {
        videoContainer = (FrameLayout) findViewById(R.id.video_view);
        webView = (WebView) findViewById(R.id.video_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);

        //自适应屏幕大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptEnabled(true);
        chromeClient = new VideoChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new VideoWebViewClient());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key first leaves full-screen video. Otherwise it replaces the page
        // with a blank one before finishing, so the page's media is unloaded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInCustomView()) {
                exitFullScreen();
                return true;
            }
                webView.loadUrl("about:blank");
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean isInCustomView() {
        return customView != null;
    }

    public void exitFullScreen() {
        // Delegates to the chrome client, whose onHideCustomView does nothing when no custom view
        // is shown.
        chromeClient.onHideCustomView();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled TimerTask cannot be scheduled again, which is why onResume builds a fresh
        // one. The Timer itself stays alive until onDestroy.
        progressTask.cancel();
        progressPaused = true;

        webView.onPause();

        // Syncing happens only when online, in download mode and with at least one pending record.
        if (!httpHelper.isNetworkAvailable()) return;
        if (downloadMode) {
            if (databaseManager.findActiveScormSyncs().size() > 0) {
                // The empty argument array is never read; syncSession uses the activity's session
                // key and user id instead.
                new LoadSessionTask().execute(new String[0]);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (progressPaused) {
            progressPaused = false;
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    watchTime++;
                    databaseManager.updateScormSessionTime(scorm.getCourse_sco_id(), watchTime, userCourseId);
                }
            };
            timer.schedule(progressTask, 1000, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends its thread together with any task still scheduled on it.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Unlike the hardware back key, the on-screen back icon walks back through web
                // history before closing the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }


    /**
     * Runs httpHelper.syncStudy on a worker thread; the returned value passes through
     * onPostExecute without being used for anything else.
     */
    private class LoadSessionTask extends AsyncTask {

        String cachedResult = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return syncSession((String[]) params);
        }

        protected String syncSession(String... params) {
            httpHelper.syncStudy(databaseManager, sessionKey, userId); //同步学习记录
            return cachedResult;
        }

        /*
         * 在doInBackground方法执行完成之后，在界面线程调用该方法，参数为doInBackground
         * 的返回值
         */

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        protected void handleResult(String r) {
            super.onPostExecute(r);
        }
    }

    public class VideoWebViewClient extends WebViewClient {
        /*
         * 当一个新 url加载到该wevView中时，希望在被当前webView处理而不是其他程序
         * 处理该url,需要定义该方法
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    public class VideoChromeClient extends WebChromeClient {
        private Bitmap defaultPoster;
        private View loadingView;
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            landscape.booleanValue();
            // Forces landscape and hides the page while the full-screen player is shown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.GONE);

            // If a custom view is already showing, the new one is refused by telling its callback
            // straight away that it was hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The view and its callback are kept so that onHideCustomView can remove the view and
            // notify the WebView later.
            videoContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);

        }

        @Override
        public void onHideCustomView() {
            // The guard makes repeated hide calls harmless, for example when the back key and the
            // page both end full screen.
            if (customView == null) {
                return;
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            // Tells the WebView that full screen has ended so it can resume the inline player,
            // then the page is shown again.
            customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Decoded lazily once and reused for every poster request.
            if (defaultPoster == null) {
                defaultPoster = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            }
            return defaultPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused each time the WebView asks for a loading view.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(WebVideoActivity.this);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Sets the activity's window title, not the tv_title text view filled in onCreate.
            WebVideoActivity.this.setTitle(title);
        }

        /**
         * Shows a JavaScript confirm() as a native dialog. The positive button confirms, while the
         * neutral button and a dismissal both cancel. Returning true tells the WebView this method
         * handles the dialog, so the JsResult must be resolved through one of these listeners.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(getResources().getString(R.string.app_name)).setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    result.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            builder.setCancelable(false);
            return true;
        }

    }
}
