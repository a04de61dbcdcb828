/*
 * Lets the user type a message and POSTs it with the "class_id" extra and the inherited user id. A
 * response body of "1" hides the keyboard and closes the screen; any other reply or a failed
 * request shows a failure toast. onCreate injects the views and reads the class id. onClick checks
 * the text and the network, shows the inherited loading dialog, then calls sendNotice, whose two
 * callbacks both dismiss that dialog.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FabuActivity extends BaseActivity
{

	/**
	 * Kept as a field so that both the back button and the success callback can close the soft
	 * keyboard before finishing.
	 */
	private InputMethodManager inputMethodManager4;

	@ViewInject(R.id.et_advise)
	EditText etAdvise;
	@ViewInject(R.id.tv_fabu)
	TextView tvFabu;
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabu);
		// Must run after setContentView so the @ViewInject fields and the @OnClick binding can
		// find their views; until then etAdvise and tvFabu are null.
		ViewUtils.inject(this);
		// Sent as is with every request; it stays null if the launching intent has no "class_id"
		// extra.
		classId = getIntent().getStringExtra("class_id");
		inputMethodManager4 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@OnClick({ R.id.iv_back, R.id.tv_fabu })
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			inputMethodManager4.hideSoftInputFromWindow(v.getWindowToken(), 0);
			FabuActivity.this.finish();
			break;
		case R.id.tv_fabu:
			String message = etAdvise.getText().toString();
			// Empty text only shows a dialog, so no request is made and the loading dialog is
			// never shown.
			if (TextUtils.isEmpty(message)) {
				DialogUtil.showDialogSimple(FabuActivity.this, R.string.content_not_null);
			} else {
				if (httpHelper.isNetworkAvailable()) {
					// Both callbacks in sendNotice dismiss this dialog, so every request started
					// here closes it.
					loadingDialog.show();
					sendNotice(message);
				} else
				{
					String networkText = getResources().getString(R.string.network_not_available);
					DialogUtil.showBottomToastText(activity, networkText);
				}
			}
			break;
		default:
			break;
		}
	}

	private void sendNotice(String content)
	{
		HttpUtils httpUtils = httpHelper.getHttpUtils();
		String url = "https://www.training-portal.example/tm/device/notice!send.do";
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", classId);
		params.addBodyParameter("content", content);
		params.addBodyParameter("user_id", userId);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>()
				{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				loadingDialog.dismiss();
				// Only a body exactly equal to "1" counts as success, so "1 " or "ok" is reported
				// as failure.
				if (responseInfo.result.equals("1")) {
					DialogUtil.showBottomToastText(activity, "发布成功!");
					// The callback has no clicked view, so tvFabu's window token is used to hide
					// the keyboard.
					inputMethodManager4.hideSoftInputFromWindow(tvFabu.getWindowToken(), 0);
					FabuActivity.this.finish();
				} else
				{
					DialogUtil.showBottomToastText(activity, "发布失败!");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				loadingDialog.dismiss();
				DialogUtil.showBottomToastText(activity, "发布失败!");
			}

				});
	}
}
