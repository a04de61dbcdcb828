/*
 * Screen for changing the user's password. On submit the three fields are read, checked locally,
 * and posted with the old and new passwords encrypted by DesCipher. A body of exactly "1" counts
 * as success: the encrypted new password is saved under "password" and the screen closes. Any
 * other body, or a transport failure, shows an error toast. The loading dialog, httpHelper,
 * userId, preferences and context are inherited rather than declared here.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.util.DesCipher;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ChangePasswordActivity extends BaseActivity {
	
	/**
	 * These fields are filled by ViewUtils.inject in onCreate and are null until then.
	 */
	@ViewInject(R.id.old_password)EditText etOldPassword;//旧密码
	@ViewInject(R.id.new_password)EditText etNewPassword;//新密码
	@ViewInject(R.id.again_password)EditText etAgainPassword;//再次输入新密码
	@ViewInject(R.id.tv_title) TextView tvTitle;
	
	private String oldPassword;//获得旧密码
	private String newPassword;//获得新密码
	private String againPassword;//再次获得新密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		// Injection must follow setContentView so the ids resolve, and precede initViews, which
		// uses tvTitle.
		ViewUtils.inject(this);
		initViews();
	}
	
	private void initViews(){
		tvTitle.setText(getResources().getString(R.string.change_password_title));
		TextView tvContent = (TextView) loadingDialog.findViewById(R.id.tv_content);
		tvContent.setText(getResources().getString(R.string.submit_loading));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * The OnClick annotation binds both the back button and the submit button to this method
	 * through injection.
	 */
	@OnClick({R.id.iv_back, R.id.Change_password})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.Change_password:
			submitChange();
			break;
		}
	}
	
	private void submitChange() {
		// The values are stored in fields because validateInputs and the success callback read
		// them later; the callback encrypts newPassword again.
		oldPassword = etOldPassword.getText().toString();
		newPassword = etNewPassword.getText().toString();
		againPassword = etAgainPassword.getText().toString();
		if(!validateInputs())
			return;
		// When offline, no dialog is shown and nothing is sent; only a toast appears.
		if(httpHelper.isNetworkAvailable()){
			TextView tvContent = (TextView) loadingDialog.findViewById(R.id.tv_content);
			tvContent.setText(R.string.submit_loading);
			loadingDialog.show();
			// If encryption throws, the request is not sent and the exception is only printed.
			try {
				requestPasswordChange();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ToastUtils.show(context, getResources().getString(R.string.network_not_available));
		}
	}
	
	private void requestPasswordChange() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		// Both passwords are sent only in DesCipher-encrypted form, never as plain text.
		params.addBodyParameter("old_password", DesCipher.encrypt(oldPassword));
		params.addBodyParameter("new_password", DesCipher.encrypt(newPassword));
		httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/tm/device/change_password.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				// Only the exact string "1" is success. Whitespace or any other code takes the
				// error branch.
				if(responseInfo.result.equals("1")){
					ToastUtils.show(context, getResources().getString(R.string.change_password_ok));
					try {
						SharedPreferences.Editor editor = preferences.edit();
						// The stored value is encrypted the same way as the value sent. If
						// encryption fails here, the old stored value stays, but the screen still
						// closes.
						editor.putString("password", DesCipher.encrypt(newPassword));
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				}else{
					ToastUtils.show(context, getResources().getString(R.string.change_password_err));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				ToastUtils.show(context, getResources().getString(R.string.network_not_available));
			}
		});
	}
	
	/**
	 * Checks run in order: old, new and repeat must be non-empty, then new must equal repeat. The
	 * first failing check shows a dialog focused on its field. For example, new "abc" and repeat
	 * "abd" fail the last check and focus the repeat field. Whitespace-only input passes isEmpty.
	 */
	private boolean validateInputs() {
        if(TextUtils.isEmpty(oldPassword)){
        	DialogUtil.showDialogFocus(this, R.string.change_password, etOldPassword);
            return false;
        }else if(TextUtils.isEmpty(newPassword)){
        	DialogUtil.showDialogFocus(this, R.string.change_password, etNewPassword);
            return false;
        }else if(TextUtils.isEmpty(againPassword)){
        	DialogUtil.showDialogFocus(this, R.string.change_password, etAgainPassword);
            return false;
        }else if(!newPassword.equals(againPassword)){
        	DialogUtil.showDialogFocus(this, R.string.new_again_disaffinity, etAgainPassword);
            return false;
        }
        return true;
    }
}
