/*
 * Collects a user name and password, sends them to the login endpoint and opens MainActivity when
 * the account is valid. The enter button runs 进行登录, which checks the fields and the network.
 * 执行登录请求 then encrypts the password with DesCipher and downloads the POST response into login.json
 * under the JSON directory. handleLoginResponse reads that file back, parses it with Gson, stores
 * a colon-joined user summary through PrefsStore and saves the name, encrypted password and user
 * id in the "config" preferences. 检查输入框事件 refills both fields from those saved values when the
 * screen opens. A ResizeLayout listener sends the height ratio to ResizeHandler, which switches
 * background and logo while the soft keyboard takes space.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Login;
import com.callerix.cloudclassroom_xjgb.bean.User;
import com.callerix.cloudclassroom_xjgb.util.ActivityStack;
import com.callerix.cloudclassroom_xjgb.util.DesCipher;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.PrefsStore;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.callerix.cloudclassroom_xjgb.view.ResizeLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;

/**
 * 登录
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {
    /**
     * Filled by ViewUtils.inject in onCreate and null before it.
     */
    @ViewInject(R.id.et_name)
    EditText etName;
    @ViewInject(R.id.et_password)
    EditText etPassword;
    @ViewInject(R.id.main)
    ResizeLayout rootLayout;
    private SyncManager networkHelper;
    /**
     * Created in 进行登录 only when a request is sent; every callback path dismisses it, so they
     * depend on that order.
     */
    private ProgressDialog progressDialog;
    private String username;
    private String password;
    private SharedPreferences preferences;
    private InputMethodManager inputMethodManager;
    /**
     * Built during construction on the main thread, so resize messages are handled on the UI
     * thread.
     */
    private ResizeHandler handler = new ResizeHandler();
    private Dialog loadingDialog;

    /**
     * Stays "" if encryption throws, and that empty value is then sent and saved.
     */
    private String encryptedPassword = "";
    private String decryptedPassword = "";

    private String jsonPath;

    private boolean networkAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must run after setContentView and before rootLayout is used below.
        ViewUtils.inject(this);

        初始化();

        // Must be set before 检查输入框事件 at the end of onCreate reads it.
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        networkHelper = SyncManager.getInstance(this);

        rootLayout.setOnResizeListener(new ResizeLayout.ResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // 1.0 * forces floating-point division; e.g. screen height 1920 with h 1200 gives
                // 0.625, which is below 0.7, so state 2 (compact); h 1800 gives 0.9375, so state 1
                // (full).
                int layoutState = (1.0 * h / MyApplication.getScreenHeight()) < 0.7 ? 2 : 1;

                Message message = new Message();
                // what 3 is the only code ResizeHandler acts on.
                message.what = 3;
                message.arg1 = layoutState;
                handler.sendMessage(message);
            }
        });
        检查输入框事件();
    }

    private void 初始化() {
        loadingDialog = new Dialog(this, R.style.mydialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        // Back can cancel the dialog, but a touch outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    @OnClick({R.id.enter})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter:
                // Hides the keyboard before the progress dialog appears.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                进行登录();
                break;
        }
    }

    private void 进行登录() {
        username = etName.getText().toString();
        password = etPassword.getText().toString();

        // The network is checked again on every attempt, not once per screen.
        networkAvailable = networkHelper.isNetworkAvailable();

        if (validateInput()) {
            if (networkAvailable) {
                // Indeterminate and cancelable; cancelling only closes the dialog, and the
                // callbacks still run later.
                progressDialog = ProgressDialog.show(this, "请等待...", "正在登录...", true, true);
                执行登录请求();
            } else {
                DialogUtil.showToast(this, R.string.network_not_available, Toast.LENGTH_SHORT);
            }
        }
    }

    private void 执行登录请求() {
        final RequestParams params = new RequestParams();

        try {
            encryptedPassword = DesCipher.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.addBodyParameter("username", username);
        params.addBodyParameter("password", encryptedPassword);

        // The response is written to this file and then read back in handleLoginResponse instead
        // of being used in memory.
        jsonPath = MyApplication.getJsonDir() + "/login.json";
        networkHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/tm/device/login.do", jsonPath, params, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                handleLoginResponse();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                progressDialog.dismiss();
                DialogUtil.showToastText(LoginActivity.this, getResources().getString(R.string.login_failure), 0);
            }
        });
    }

    private void handleLoginResponse() {
        String json = FileUtil.readFile(jsonPath);

        // An empty or non-JSON file counts as a failed login.
        if (TextUtils.isEmpty(json) || !FileUtil.isJson(json)) {
            progressDialog.dismiss();
            DialogUtil.showToastText(LoginActivity.this, getResources().getString(R.string.login_failure), 0);
            return;
        }
        Gson gson = new Gson();
        final Login login = gson.fromJson(json, Login.class);

        // Status 1 means the login succeeded; any other value shows the server's message.
        if (login.getStatus() == 1) {
            User user = login.getUser();

            // e.g. system uuid S, id 5, uuid U, status 1, realname N, avatar a.png, teacher flag 0
            // gives "S:5:U:1:N:a.png:0".
            String base = login.getSystem_uuid() + ":" + user.getId() + ":" + user.getUuid() + ":" + user.getStatus() + ":"
                    + user.getRealname() + ":" + user.getAvatar() + ":" + login.getIs_class_teacher();
            try {
                // A failed save only shows a toast, and login continues.
                PrefsStore.saveInfo(this, base);
            } catch (Exception e) {
                DialogUtil.showToast(this, R.string.activite_err, Toast.LENGTH_SHORT);
            }
            // 解密
            String eInfo = PrefsStore.getInfo(this);
                if (!TextUtils.isEmpty(eInfo)) {
                    try {
                        PrefsStore.decrypt("CloudStudy", eInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            // Credentials are saved before the account status check, so a disabled account still
            // has its name and password refilled next time.
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("username", username);
            editor.putString("password", encryptedPassword);
            editor.putString("user_id", user.getId() + "");
            editor.commit();

            progressDialog.dismiss();
                // finish() removes the login screen so that back from MainActivity does not return
                // to it.
                if (login.getUser().getStatus() == 1) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    DialogUtil.showToastText(LoginActivity.this, getResources().getString(R.string.accounts_disable), 0);
                }
        } else {
            progressDialog.dismiss();
            DialogUtil.showToastText(LoginActivity.this, login.getMessage(), 0);
        }
    }

    private boolean validateInput() {
        // Returns true only when both fields are non-empty; otherwise it shows a dialog whose
        // button focuses the empty field.
        if (TextUtils.isEmpty(username)) {
            DialogUtil.showDialog(this, R.string.name_not_null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    etName.requestFocus();
                }
            });
        } else if (TextUtils.isEmpty(password)) {
            DialogUtil.showDialog(this, R.string.name_not_null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    etPassword.requestFocus();
                }
            });
        } else {
            return true;
        }
        return false;
    }

    public void 检查输入框事件() {
        // "no" marks a missing value, so a saved name that is literally "no" is not restored.
        String name = preferences.getString("username", "no");
        String psw = preferences.getString("password", "no");
        if (!name.equals("no")) {
            etName.setText(name);
        }

        if (!psw.equals("no")) {
            try {
                // If decryption throws, decryptedPassword keeps its previous value, "" on first
                // use, and the field is filled with that.
                decryptedPassword = DesCipher.decrypt(psw);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            etPassword.setText(decryptedPassword);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After default back handling, the context is passed to ActivityStack's exit.
        ActivityStack.getInstance().exit((Context) this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside any field hides the keyboard; HIDE_NOT_ALWAYS leaves it open if it was
        // shown with SHOW_FORCED.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 监听软键盘弹出
     */
    class ResizeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // arg1 1 shows the full background with the logo; any other value switches to the
                // top background and removes the logo to save height.
                if (msg.arg1 == 1) {
                    findViewById(R.id.main).setBackgroundResource(R.drawable.pad_bj);
                    findViewById(R.id.logo).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.main).setBackgroundResource(R.drawable.pad_bj_top);
                    findViewById(R.id.logo).setVisibility(View.GONE);
                }

            }
            super.handleMessage(msg);
        }
    }
}
