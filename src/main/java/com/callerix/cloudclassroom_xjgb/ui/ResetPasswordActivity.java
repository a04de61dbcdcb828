/*
 * Lets a user request a password reset by entering a real name and a login name. The reset button
 * runs submitReset, which copies both fields, checks that neither is empty, checks the network,
 * and shows the loading dialog before requestReset POSTs the values. The reply body is compared
 * with the string "1". A match shows a success toast and closes the screen; anything else shows an
 * error toast and leaves the form open for a retry. Both the success and failure callbacks dismiss
 * the dialog.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/********************************************
 * 重置密码Activity
 * 
 * 
 ********************************************/

public class ResetPasswordActivity extends Activity{
	
	private EditText realNameInput;
	private EditText identityInput;

	/**
	 * Values copied from the inputs in submitReset; validateInput and requestReset read these
	 * fields, not the views.
	 */
	private String userName;
	private String loginName;
	
	private Dialog loadingDialog;
	private SyncManager networkManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		
		// This screen extends plain Activity, not BaseActivity, so it builds its own
		// SyncManager and loading dialog.
		networkManager = SyncManager.getInstance(this);
		initDialog();
		initViews();
	}
	
	private void initDialog() {
		// Uses the dialog_loading layout, whose tv_content text submitReset sets before each
		// request.
		loadingDialog = new Dialog(this, R.style.mydialog);
		loadingDialog.setContentView(R.layout.dialog_loading);
		// Back can cancel the dialog, but a touch outside it does not.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);

		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});

		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
	}

	private void initViews() {
		TextView titleTv = (TextView) this.findViewById(R.id.tv_title);
		realNameInput = (EditText) this.findViewById(R.id.tv_realname);
		identityInput = (EditText) this.findViewById(R.id.tv_identity);
		ImageView ivSend = (ImageView) this.findViewById(R.id.iv_back);
		ImageView resetImageView = (ImageView) this.findViewById(R.id.reset_password);
		ivSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		resetImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitReset();
				
			}
		});
		titleTv.setText(getResources().getString(R.string.reset_password_title));
	}

	
	private void submitReset() {
		// realNameInput becomes user_name and identityInput becomes login_name in the request.
		userName = realNameInput.getText().toString();
		loginName = identityInput.getText().toString();
		if (validateInput()) {
			if (networkManager.isNetworkAvailable()) {
				// Sets this request's prompt on the dialog's own text view before showing it.
				TextView promptText = (TextView) loadingDialog.findViewById(R.id.tv_content);
				promptText.setText(R.string.reset_loading);
				loadingDialog.show();
				try {
					requestReset();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.show(this, getResources()
						.getString(R.string.network_not_available));
			}
		}
	}
	
	private void requestReset() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_name", loginName);
		params.addBodyParameter("user_name", userName);
		networkManager.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.portal.example/tm/device/reset_password.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						// The body must equal "1" exactly; any other text, including "1" with
						// surrounding whitespace, counts as failure.
						if (responseInfo.result.equals("1")) {
							// 找回密码成功
							ToastUtils.show(ResetPasswordActivity.this,
									getResources().getString(R.string.reset_password_ok));
							finish();
						} else {
							ToastUtils.show(ResetPasswordActivity.this,
									getResources().getString(R.string.reset_password_err));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport errors show the same "network not available" message as the
						// offline case.
						loadingDialog.dismiss();
						ToastUtils.show(ResetPasswordActivity.this, getResources()
								.getString(R.string.network_not_available));
					}
				});

	}
	
	/**
	 * Checks the real name first, then the login name. The first empty field triggers
	 * DialogUtil.showDialogFocus for that field and the method returns false; true is returned
	 * only when both are non-empty.
	 */
	private boolean validateInput() {

		if (TextUtils.isEmpty(userName)) {
			DialogUtil.showDialogFocus(this, R.string.change_password, realNameInput);

		} else if (TextUtils.isEmpty(loginName)) {
			DialogUtil.showDialogFocus(this, R.string.change_password, identityInput);
		} else {
			return true;
		}
		return false;

	}

}
