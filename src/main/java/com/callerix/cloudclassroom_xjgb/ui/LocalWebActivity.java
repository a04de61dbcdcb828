/*
 * Shows a web page inside a WebView, picking the address from the "name" extra of the launching
 * intent. onCreate reads that title, then loadUserInfo sets up the title bar and builds the URL by
 * comparing the title with string resources. Some URLs are built from intent ids and the inherited
 * userId, and others are taken whole from a "url" extra. loadUserInfo then configures the WebView,
 * and onStart loads the URL only while the WebView has no page yet. Each finished page is recorded
 * in currentUrl, and both the back arrow and the back key read it to choose between going back in
 * history and closing.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;

/**
 * 本地加载网页
 */
public class LocalWebActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;

    /**
     * Loading overlay, hidden when page progress first reaches 100.
     */
    private LinearLayout loadingLayout;
    /**
     * Set by the title branches in loadUserInfo; stays null when the title matches none of them.
     */
    private String url;
    private String title;
    /**
     * Written in onPageFinished, so it holds the last fully loaded address, including pages
     * reached by going back.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_web);

        // loadUserInfo calls title.equals, so the intent must carry a "name" extra.
        title = getIntent().getStringExtra("name");

        // Must follow setContentView because it looks up views from that layout.
        loadUserInfo();
    }

    private void loadUserInfo() {
        TextView tv_bar_name = (TextView) findViewById(R.id.tv_bar_name);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_bar_name.setText(title);
        webView = (WebView) findViewById(R.id.mWebView);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_wv_loading);

        // The title text alone selects the page, so the caller must pass exactly the same text as
        // the matching string resource.
        if (title.equals(getResources().getString(R.string.teaching_evaluation))) {
            // With class_id "12" and userId "7" this gives ...evaluation.do?class_id=12&user_id=7;
            // a missing class_id becomes the text "null" through string concatenation.
            url = "https://www.training-portal.example/tm/device/evaluation.do?class_id=" + getIntent().getStringExtra("class_id") + "&user_id=" + userId;
        } else if (title.equals(getResources().getString(R.string.fm_test))) {
            url = "https://www.training-portal.example/tm/device/clazz_unit_exam!start.do?class_id=" + getIntent().getStringExtra("class_id") + "&user_id=" + userId;
        } else if (title.equals(getResources().getString(R.string.comment))) {
            url = getIntent().getStringExtra("url");
        } else if (title.equals(getResources().getString(R.string.course_examination))) {
            // getIntExtra returns -1 when the extra is absent, so the URL then carries
            // user_course_id=-1.
            url = "https://www.training-portal.example/tm/device/course_exam!start.do?user_course_id=" + getIntent().getIntExtra("user_course_id", -1) + "&user_id=" + userId;
        } else if (title.equals(getResources().getString(R.string.unit_exam)) || title.equals(getResources().getString(R.string.course_assess))) {
            url = getIntent().getStringExtra("url");
        } else if (title.equals("中国干部网络学院")) {
            // This is the only branch matched by a literal title; it locks portrait and shows the
            // right-hand close text.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            url = getIntent().getStringExtra("url");
            tv_right.setText("关闭");
            tv_right.setVisibility(View.VISIBLE);
        }
        // Runs before onStart, so the settings and clients below already apply to the first load.
        configureWebView(webView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getUrl is null until a load has started; onStart runs again after the activity is
        // stopped and restarted, and this check keeps the current page and history instead of
        // reloading.
        if (webView.getUrl() == null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Goes back only when there is history and the last finished page is a
                // mobileDetail.action page; from any other page the arrow closes the activity.
                if (webView.canGoBack() && currentUrl.contains("mobileDetail.action")) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.tv_right:
                // tv_right is only made visible in the "中国干部网络学院" branch.
                finish();
                break;
        }
    }

    /**
     * Applies display, zoom, cache and storage settings and installs the page and chrome callbacks
     * that drive currentUrl, the loading overlay and the JS dialogs.
     */
    public void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 加载网络图片
        webSettings.setBlockNetworkImage(false);
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 支持内容重新布局
        webSettings.setLoadWithOverviewMode(true);
        // 设置是否支持缩放
        webSettings.setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true);
        // 隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
        webSettings.setAllowFileAccess(false);// 禁止访问文件
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);
        // 默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists from API 21, so older devices skip it.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each link in this same WebView and returning true keeps navigation
                // inside the activity rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                currentUrl = url;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Nothing makes the overlay visible again, so it only covers the first page load.
                if (newProgress == 100){
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setTitle(getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("确定", null);
                b.setCancelable(false);
                b.create().show();
                // The result is confirmed right after show(), so page script continues without
                // waiting for the OK button.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setTitle(getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b.create().show();
                b.setCancelable(false);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back arrow in onClick.
        if (webView.canGoBack() && currentUrl.contains("mobileDetail.action")) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
