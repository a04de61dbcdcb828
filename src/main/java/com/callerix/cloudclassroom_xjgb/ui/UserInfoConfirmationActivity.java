/*
 * Runs a two-step password change. First the user confirms their identity fields: username, real
 * name, nation, political status and position class. The last three are picked from lists fetched
 * by a GET to the base-info endpoint. Confirming posts those fields to a check endpoint, and a
 * status of 1 swaps the info layout for the password layout. The password form is then validated
 * and posted with both passwords encrypted by DesCipher; a plain "1" reply stores the encrypted
 * new password in preferences and closes the screen. Every request shows the shared loadingDialog
 * before sending, and each of its callbacks dismisses it.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.UserInfoConfirmation;
import com.callerix.cloudclassroom_xjgb.util.DesCipher;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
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
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 修改密码
 */
public class UserInfoConfirmationActivity extends BaseActivity {
    @ViewInject(R.id.et_username)
    EditText usernameInput;
    @ViewInject(R.id.et_realname)
    EditText realnameInput;
    @ViewInject(R.id.et_nation)
    EditText nationInput;
    @ViewInject(R.id.et_zzmm)
    EditText zzmmInput;
    @ViewInject(R.id.et_position_class)
    EditText positionClassInput;
    @ViewInject(R.id.old_password)
    EditText oldPasswordInput;
    @ViewInject(R.id.new_password)
    EditText newPasswordInput;
    @ViewInject(R.id.again_password)
    EditText againPasswordInput;
    @ViewInject(R.id.ll_info)
    LinearLayout infoLayout;
    @ViewInject(R.id.ll_changePassword)
    LinearLayout changePasswordLayout;
    /**
     * Each picker stays null until a base-info response supplies its list. onClick uses that null
     * to decide between showing the picker and fetching the data first.
     */
    private OptionsPickerView nationPicker;
    private OptionsPickerView zzmmPicker;
    private OptionsPickerView positionClassPicker;
    @ViewInject(R.id.tv_title)
    TextView titleView;


    /**
     * Snapshot of the info inputs, taken in loadUserInfo just before validateUserInfo and
     * postUserInfo read them.
     */
    private String username, realname, nation, zzmm, positionClass;
    /**
     * Snapshot of the password inputs, taken in changePassword and then read by validatePasswords
     * and postPasswordChange.
     */
    private String oldPassword, newPassword, againPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_confirmation);

        // Must follow setContentView, because the injected views are looked up in the layout
        // inflated there.
        ViewUtils.inject(this);

        titleView.setText("修改密码");

        // Type 0 prefetches the lists and builds the pickers without opening any of them.
        loadBaseInfo(0);
    }

    /**
     * One handler serves every listed id. A new clickable view needs both an entry in this
     * annotation and a case in the switch.
     */
    @OnClick({R.id.Change_password, R.id.et_nation, R.id.et_zzmm, R.id.et_position_class, R.id.tv_confirm, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back works as a step back: on the password step it returns to the info step and
                // only closes the screen from the info step.
                if (changePasswordLayout.getVisibility() == View.VISIBLE) {
                    changePasswordLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;

            case R.id.tv_confirm:
                loadUserInfo();
                break;

            // If the picker is missing, for example because the prefetch failed or returned no
            // nation list, tapping retries the load with type 1 so the picker opens once the data
            // arrives.
            case R.id.et_nation:
                if (nationPicker != null) {
                    nationPicker.show();
                } else {
                    loadBaseInfo(1);
                }
                break;

            case R.id.et_zzmm:
                if (zzmmPicker != null) {
                    zzmmPicker.show();
                } else {
                    loadBaseInfo(2);
                }
                break;

            case R.id.et_position_class:
                if (positionClassPicker != null) {
                    positionClassPicker.show();
                } else {
                    loadBaseInfo(3);
                }
                break;

            case R.id.Change_password:
                changePassword();
                break;
        }
    }

    /**
     * The listener captures options, and arg1 is the selected index in the single column, so the
     * chosen string is copied straight into the field. setSelectOptions(0) preselects the first
     * entry.
     */
    void initNationPicker(List<String> options) {
        nationPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int arg1, int arg2, int arg3, View v) {
                nationInput.setText(options.get(arg1));
            }
        })
                .setTitleText("请选择族别")
                .setSubmitText("完成")
                .setDividerColor(getResources().getColor(R.color.post))
                .setSubmitColor(getResources().getColor(R.color.blue))
                .setSelectOptions(0)
                .build();
        // The data is attached after build; the built view has no rows until setPicker runs.
        nationPicker.setPicker(options);
    }

    void initZzmmPicker(List<String> options) {
        zzmmPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int arg1, int arg2, int arg3, View v) {
                zzmmInput.setText(options.get(arg1));
            }
        })
                .setTitleText("请选择政治面貌")
                .setSubmitText("完成")
                .setDividerColor(getResources().getColor(R.color.post))
                .setSubmitColor(getResources().getColor(R.color.blue))
                .setSelectOptions(0)
                .build();
        zzmmPicker.setPicker(options);
    }

    void initPositionClassPicker(List<String> options) {
        positionClassPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int arg1, int arg2, int arg3, View v) {
                positionClassInput.setText(options.get(arg1));
            }
        })
                .setTitleText("请选择职务级别")
                .setSubmitText("完成")
                .setDividerColor(getResources().getColor(R.color.post))
                .setSubmitColor(getResources().getColor(R.color.blue))
                .setSelectOptions(0)
                .build();
        positionClassPicker.setPicker(options);
    }


    /**
     * 加载基本信息
     */
    void loadBaseInfo(final int type) {
        // The network is checked before the dialog is shown, so when offline only a toast appears.
        if (httpHelper.isNetworkAvailable()) {
            loadingDialog.show();
            Gson gson = new Gson();
            httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET, "https://www.training.example/tm/device/reset_password!baseInfo.do", null, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    loadingDialog.dismiss();
                    String result = responseInfo.result;
                    // A body that does not parse as JSON is reported as a failure and no picker is
                    // touched.
                    if (!FileUtil.isJson(result)) {
                        Toast.makeText(UserInfoConfirmationActivity.this, "获取信息异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Gson gson = new Gson();
                    UserInfoConfirmation userInfoConfirmation = gson.fromJson(result, UserInfoConfirmation.class);
                    // On status 1 the pickers are rebuilt from the new lists and replace earlier
                    // instances. A null list leaves that picker as it was.
                    if (userInfoConfirmation.status == 1) {
                        if (userInfoConfirmation.nation != null) {
                            initNationPicker(userInfoConfirmation.nation);
                        }
                        if (userInfoConfirmation.zzmm != null) {
                            initZzmmPicker(userInfoConfirmation.zzmm);
                        }
                        if (userInfoConfirmation.position_class != null) {
                            initPositionClassPicker(userInfoConfirmation.position_class);
                        }
                        // Type picks which picker to open after loading: 0 opens none, 1 nation, 2
                        // political status, 3 position class. For example, tapping the nation
                        // field before data exists calls loadBaseInfo(1), and this branch then
                        // shows the freshly built nation picker.
                        if (type == 1 && nationPicker != null) {
                            nationPicker.show();
                        } else if (type == 2 && zzmmPicker != null) {
                            zzmmPicker.show();
                        } else if (type == 3 && positionClassPicker != null) {
                            positionClassPicker.show();
                        }

                    } else {
                        Toast.makeText(UserInfoConfirmationActivity.this, userInfoConfirmation.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    loadingDialog.dismiss();
                    Toast.makeText(UserInfoConfirmationActivity.this, "获取信息异常", Toast.LENGTH_SHORT).show();
                }

            });
        } else {
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 校验用户基本信息
     */
    void loadUserInfo() {
        // Reads the current text each time so that validation and the request see what is on
        // screen right now.
        username = usernameInput.getText().toString();
        realname = realnameInput.getText().toString();
        nation = nationInput.getText().toString();
        zzmm = zzmmInput.getText().toString();
        positionClass = positionClassInput.getText().toString();

        if (validateUserInfo()) {
            if (httpHelper.isNetworkAvailable()) {
                // Relabels the shared loading dialog with the submit message before showing it.
                TextView tv_content = (TextView) loadingDialog.findViewById(R.id.tv_content);
                tv_content.setText(R.string.submit_loading);
                loadingDialog.show();

                // Exceptions thrown while building or sending the request are only printed to the
                // log.
                try {
                    postUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(context, getResources().getString(R.string.network_not_available));
            }
        }
    }


    /**
     * 修改密码
     */
    private void changePassword() {
        oldPassword = oldPasswordInput.getText().toString();
        newPassword = newPasswordInput.getText().toString();
        againPassword = againPasswordInput.getText().toString();

        if (validatePasswords()) {
            if (httpHelper.isNetworkAvailable()) {
                TextView tv_content = (TextView) loadingDialog.findViewById(R.id.tv_content);
                tv_content.setText(R.string.submit_loading);
                loadingDialog.show();

                try {
                    postPasswordChange();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(context, getResources().getString(R.string.network_not_available));
            }
        }

    }

    /**
     * 验证用户需要修改的数据
     */
    private boolean validateUserInfo() {
        // Checks the fields in screen order. The first empty one gets a dialog that focuses its
        // input, and the method returns true only when all five are non-empty.
        if (TextUtils.isEmpty(username)) {
            DialogUtil.showDialogFocus(activity, R.string.change_password, usernameInput);
        } else if (TextUtils.isEmpty(realname)) {
            DialogUtil.showDialogFocus(activity, R.string.change_password, realnameInput);
        } else if (TextUtils.isEmpty(nation)) {
            DialogUtil.showDialogFocus(activity, R.string.change_password, nationInput);
        } else if (TextUtils.isEmpty(zzmm)) {
            DialogUtil.showDialogFocus(activity, R.string.change_password, zzmmInput);
        } else if (TextUtils.isEmpty(positionClass)) {
            DialogUtil.showDialogFocus(activity, R.string.change_password, positionClassInput);
        } else {
            return true;
        }
        return false;
    }


    /**
     * 提交密码校验
     */
    private boolean validatePasswords() {
        // Each of the three fields must be non-empty, and the new and repeated entries must match
        // exactly. For example, "abc" against "abd" shows the mismatch message on the repeat
        // field.
        if (TextUtils.isEmpty(oldPassword)) {
            DialogUtil.showDialogFocus(this, R.string.change_password, oldPasswordInput);
        } else if (TextUtils.isEmpty(newPassword)) {
            DialogUtil.showDialogFocus(this, R.string.change_password, newPasswordInput);
        } else if (TextUtils.isEmpty(againPassword)) {
            DialogUtil.showDialogFocus(this, R.string.change_password, againPasswordInput);
        } else if (!newPassword.equals(againPassword)) {
            DialogUtil.showDialogFocus(this, R.string.new_again_disaffinity, againPasswordInput);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 提交用户基本信息
     */
    private void postUserInfo() {
        // Sends the inherited userId together with the five confirmed fields as form body
        // parameters.
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("user_id", userId);
        requestParams.addBodyParameter("username", username);
        requestParams.addBodyParameter("realname", realname);
        requestParams.addBodyParameter("nation", nation);
        requestParams.addBodyParameter("zzmm", zzmm);
        requestParams.addBodyParameter("position_class", positionClass);

        httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.training.example/tm/device/reset_password!checkUserInfo.do", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        String result = responseInfo.result;
                        if (FileUtil.isJson(result)) {
                            Gson gson = new Gson();
                            UserInfoConfirmation userInfoConfirmation = gson.fromJson(result, UserInfoConfirmation.class);
                            // Status 1 means the identity check passed: the info step is hidden
                            // and the password step is shown. Any other status shows the server's
                            // message.
                            if (userInfoConfirmation.status == 1) {
                                infoLayout.setVisibility(View.GONE);
                                changePasswordLayout.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtils.show(context, userInfoConfirmation.message);
                            }
                        } else {
                            ToastUtils.show(context, "验证用户信息异常");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadingDialog.dismiss();
                        ToastUtils.show(context, getResources().getString(R.string.network_not_available));
                    }
                }
        );
    }


    /**
     * 提交密码修改
     */
    private void postPasswordChange() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Only the user id and the two encrypted passwords are sent; the repeated entry is used
        // only for local validation.
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("user_id", userId);
        // DesCipher.encrypt can throw the declared crypto exceptions, which changePassword catches
        // and prints.
        requestParams.addBodyParameter("old_password", DesCipher.encrypt(oldPassword));
        requestParams.addBodyParameter("new_password", DesCipher.encrypt(newPassword));

        httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.training.example/tm/device/change_password.do", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        // This endpoint's reply is compared as plain text rather than parsed as
                        // JSON. Any body other than exactly "1" is treated as a failed change.
                        if (responseInfo.result.equals("1")) {
                            ToastUtils.show(context, getResources().getString(R.string.change_password_ok));
                            try {
                                // Keeps the stored "password" preference in the same encrypted
                                // form as the one just sent. If encryption fails here, it is
                                // printed and the screen still closes.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("password", DesCipher.encrypt(newPassword));
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        } else {
                            ToastUtils.show(context, getResources().getString(R.string.change_password_err));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadingDialog.dismiss();
                        ToastUtils.show(context, getResources().getString(R.string.network_not_available));
                    }
                }
        );
    }

}
