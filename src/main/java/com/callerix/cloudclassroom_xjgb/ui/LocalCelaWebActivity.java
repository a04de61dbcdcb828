/*
 * Shows the "url" extra in a WebView with the "name" extra as the bar title. It keeps its own list
 * of visited URLs to decide whether back moves within the page or closes the screen.
 * configureWebView applies settings, attaches the clients and loads the URL. Each finished page
 * passes through recordPage, which trims the list when a URL is revisited. goBack, used by both
 * the back icon and the hardware back key, pops one entry and calls WebView.goBack, or finishes
 * when fewer than two entries remain. The "关闭" button on the right always finishes.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;

import java.util.ArrayList;

/**
 * 内嵌WebView页面Activity
 */
public class LocalCelaWebActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * URLs in visit order, with the last entry being the current page; recordPage and goBack keep
	 * it in step with the WebView.
	 */
	private ArrayList<String> history = new ArrayList<String>();
	/**
	 * Overlay shown while the page loads; onProgressChanged hides it when progress reaches 100.
	 */
	private LinearLayout loadingLayout;
	private String title;
	private WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_web);
		// Read before initViews, which puts it on the bar.
		title = getIntent().getStringExtra("name");
		initViews();
	}

	private void initViews()
	{
		TextView barName = (TextView) findViewById(R.id.tv_bar_name);
		TextView rightView = (TextView) findViewById(R.id.tv_right);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		rightView.setOnClickListener(this);
		barName.setText(title);
		webView = (WebView) findViewById(R.id.mWebView);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_wv_loading);
		url = getIntent().getStringExtra("url");
		rightView.setText("关闭");
		rightView.setVisibility(View.VISIBLE);
		// Must come after url and loadingLayout are assigned above, because the page load and its
		// progress callback use them.
		configureWebView(webView);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:// 返回
			goBack();
			break;
		case R.id.tv_right:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Called once from initViews; applies settings, attaches the page and chrome clients, then
	 * loads url.
	 */
	public void configureWebView(WebView webview)
	{
		webview.requestFocus();
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setHorizontalScrollBarEnabled(false);
		android.webkit.WebSettings webSettings = webview.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 设置支持javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setDomStorageEnabled(true);
		// 扩大比例的缩放
		webSettings.setUseWideViewPort(true);
		// 自适应屏幕
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		// 设置缓存策略
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		// setMixedContentMode exists only from API 21, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= 21)
		{
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
				view.loadUrl(url);
				// Returning true after loading here means the WebView does not also handle the
				// link; the load still ends in onPageFinished and is recorded.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Each finished load is recorded, including links opened through
				// shouldOverrideUrlLoading, so the history follows what this WebView shows.
				recordPage(url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// 默认处理会取消加载证书无效的页面
				super.onReceivedSslError(view, handler, error);
			}
		});

		webview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100)
				{
					loadingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				// Shows the page's alert in a native dialog titled with the app name; returning
				// true stops the WebView from showing its own dialog.
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setTitle(getResources().getString(R.string.app_name))
						.setMessage(message)
						.setPositiveButton("确定", null);
				b.setCancelable(false);
				b.create().show();
				result.confirm();// 对话框按钮未绑定回调，直接confirm
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
			{
				// OK confirms and 取消 cancels, and cancelling the dialog also calls cancel, so the
				// page's confirm() gets an answer from whichever path closes it.
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setTitle(getResources().getString(R.string.app_name))
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								result.confirm();
							}
						})
						.setNeutralButton("取消", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								result.cancel();
							}
						});
				b.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						result.cancel();
					}
				});
				b.create().show();
				b.setCancelable(false);
				return true;
			}


		});
		webView.loadUrl(url);
	}

	/**
	 * 通过history返回
	 */
	protected void goBack()
	{
		// Fewer than two entries means the current page is the first, so back closes the screen;
		// with [A, B], B is removed and the WebView returns to A.
		if (history.size() < 2)
		{
			LocalCelaWebActivity.this.finish();
		} else
		{
			history.remove(history.size() - 1);
			webView.goBack();
		}
	}

	/**
	 * Worked case: with [A, B, C], when B finishes again the loop finds B, drops C and adds
	 * nothing, leaving [A, B]; a new URL D is then appended as [A, B, D].
	 */
	protected void recordPage(String url)
	{
		// 如果已记录，则消除该url之后的内容
		boolean record = false;
		for (int i = 0; i < history.size(); i++)
		{
			if (record)
			{
				// The i-- keeps the index on the entry that shifts into place after removal, so
				// every entry after the match is dropped.
				history.remove(i--);
			} else
			{
				String u = history.get(i);
				if (u.equals(url))
				{
					record = true;
				}
			}
		}
		if (!record)
		{
			history.add(url);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The hardware back key follows the same history rule as the back icon.
		goBack();
	}
}
