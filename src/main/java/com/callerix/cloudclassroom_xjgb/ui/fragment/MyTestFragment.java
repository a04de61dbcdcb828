/*
 * Shows the user's exam list as a web page, loading the exam endpoint with user_id in the query
 * string inside a WebView whose client keeps all navigation within that view.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;

/**
 * 我的考试
 */
public class MyTestFragment extends BaseFragment{

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_test, null);
	    WebView wv = (WebView) rootView.findViewById(R.id.webView);
	  //设置Bar头的名字
	  	TextView tbname = (TextView) rootView.findViewById(R.id.tv_bar_name);
  		tbname.setText(R.string.fm_test);
	    // 启用javascript  
	    wv.getSettings().setJavaScriptEnabled(true);  
	    wv.setWebViewClient(new TestWebViewClient());//不使用自带的浏览器，用我们自己的客户端加载网页  
	    // user_id is concatenated straight into the query, e.g. user 7 gives user_id=7.
	    wv.loadUrl("https://www.learning-portal.example/tm/device/exam_user!getExamList.do?user_id="+userId); 

		return rootView;
	}

	private class TestWebViewClient extends WebViewClient{  
		  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        	// Loading the link in the same view and returning true keeps each followed page inside
        	// this WebView instead of an external browser.
        	view.loadUrl(url);  
            return true;  
        }  
  
        @Override  
        public void onPageFinished(WebView view, String url) {  
            super.onPageFinished(view, url);  
        }  
  
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
            super.onPageStarted(view, url, favicon);  
        }  
    }  

}
