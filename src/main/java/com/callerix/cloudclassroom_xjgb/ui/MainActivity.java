/*
 * Hosts five bottom tabs in a FragmentTabHost and refreshes the signed-in account whenever the
 * screen comes to the front. onCreate builds the tabs from three parallel arrays, gives
 * refreshHandler to the application, clears old CloudClassRoom data on the first run and starts
 * NetworkStateService. On each onStart with the app in front and a network available, loadUserInfo
 * checks the account status and RefreshLoginTask repeats the login with the saved credentials.
 * handleRefreshLogin then stores the fresh user summary and calls fetchCourses, which downloads
 * the course list and passes it to chatCacheManager along with databaseManager. app, preferences,
 * httpHelper, userId, databaseManager, loadingDialog and layoutInflater are inherited from
 * BaseActivity.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Login;
import com.callerix.cloudclassroom_xjgb.bean.User;
import com.callerix.cloudclassroom_xjgb.receiver.NetworkStateService;
import com.callerix.cloudclassroom_xjgb.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_xjgb.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_xjgb.ui.fragment.MyClassFragment;
import com.callerix.cloudclassroom_xjgb.ui.fragment.MyTestFragment;
import com.callerix.cloudclassroom_xjgb.ui.fragment.RecommendFragment;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.PrefsStore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {
    @ViewInject(R.id.tabhost)
    private FragmentTabHost tabHost;

    /**
     * tabIcons, fragmentClasses and tabTitles are read with the same index, and setupTabs loops
     * over fragmentClasses.length, so adding a tab needs an entry in all three arrays.
     */
    private int[] tabIcons = {R.drawable.menu1,R.drawable.menu2,R.drawable.menu3,R.drawable.menu4,R.drawable.menu5};

    private Class[] fragmentClasses = {
            RecommendFragment.class,
            CategoryFragment.class,
            LearnCenterFragment.class,
            MyClassFragment.class,
            MyTestFragment.class
    };
    private String[] tabTitles;
    /**
     * Assigned from MyApplication only when message 100 arrives.
     */
    private Handler handler;

    /**
     * Set by loginRefresh and read back by handleRefreshLogin after the download.
     */
    private String jsonPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before setupTabs, which uses the injected tabHost.
        ViewUtils.inject(this);
        // refreshHandler is a field initializer, so it already exists when onCreate passes it
        // here.
        app.setMainHandler(refreshHandler);

        tabTitles = new String[]{getResources().getString(R.string.fm_recommend), getResources().getString(R.string.fm_category),
                getResources().getString(R.string.fm_learn_center), getResources().getString(R.string.fm_class),
                getResources().getString(R.string.fm_test)
        };

        setupTabs(tabTitles);//初始化TabHost

        // isStoreIn is false only until the first run finishes: the CloudClassRoom folder on
        // external storage and the download records are cleared, and the flag is then set so this
        // happens once.
        if (!preferences.getBoolean("isStoreIn", false)) {// 首次运行时清理旧数据
            FileUtil.deleteRecursively(new File(Environment.getExternalStorageDirectory(), "CloudClassRoom"));
            databaseManager.clearDownloadCourses();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isStoreIn", true);
            editor.commit();
        }

        startService(new Intent(context,NetworkStateService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both requests run every time the activity becomes visible, not only on first creation.
        if (!isAppInBackground(this) && httpHelper.isNetworkAvailable()) {
            loadUserInfo();
            new RefreshLoginTask().execute();
        }
    }

    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // Looked up at message time so the handler currently held by MyApplication
                // receives the forwarded 100.
                handler = MyApplication.getCourseDownloadHandler();
                handler.sendEmptyMessage(100);
            }
        }
    };

    /**
     * 账号状态更新判断
     */
    public void loadUserInfo(){
         // The response body is a bare integer; text that is not a number is ignored, "1" keeps
         // the user here, and any other value such as "0" shows a toast and returns to
         // LoginActivity.
         RequestParams params = new RequestParams();

            params.addBodyParameter("user_id", userId);
            httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/tm/device/user_status.do", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Integer state;
                    try {
                        state = Integer.valueOf(Integer.parseInt(responseInfo.result));
                    } catch (NumberFormatException e) {
                        return;
                    }

                    if (state.intValue() != 1) {
                        DialogUtil.showToastText(MainActivity.this, getResources().getString(R.string.accounts_disable), 0);
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // CLEAR_TOP removes the activities above an existing LoginActivity
                        // instance, and finish() closes this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {

                }
            });
    }

    /**
     * doInBackground only starts the request; it returns null because nothing reads the result.
     */
    class RefreshLoginTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            loginRefresh();
            return null;
        }
    }

    private void loginRefresh() {
        final RequestParams params = new RequestParams();

        // Reuses the name and encrypted password saved by LoginActivity, or "no" when none are
        // stored.
        params.addBodyParameter("username", preferences.getString("username", "no"));
        params.addBodyParameter("password", preferences.getString("password", "no"));

        // Written under the user directory, separately from LoginActivity's login.json.
        jsonPath = MyApplication.getUserDir() + "/login.json";
        httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/tm/device/login.do", jsonPath, params, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The network is checked again before the stored data is replaced and courses are
                // requested.
                if (httpHelper.isNetworkAvailable()) {
                    handleRefreshLogin();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }
        });
    }

    public void fetchCourses() {
        final RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        final String url = MyApplication.getUserDir() + "/all_user_course.json";
        // The course list is downloaded to all_user_course.json and then read back as text for
        // saving.
        httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/tm/device/user_course!all.do", url, params, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Dismisses the inherited loading dialog only on success.
                loadingDialog.dismiss();

                String json = FileUtil.readFile(url);
                chatCacheManager.saveUserCourses(json, databaseManager);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }
        });
    }

    private void handleRefreshLogin() {
        String json = FileUtil.readFile(jsonPath);

        // An empty or invalid response skips the summary save, but courses are still fetched
        // below.
        if (!TextUtils.isEmpty(json) && FileUtil.isJson(json)) {
            Gson gson = new Gson();
            Login login = gson.fromJson(json, Login.class);

            if (login.getStatus() == 1) {
                User user = login.getUser();

                // Same colon-joined format as LoginActivity, e.g. "S:5:U:1:N:a.png:0".
                String base = login.getSystem_uuid() + ":" + user.getId() + ":" + user.getUuid() + ":" + user.getStatus() + ":"
                        + user.getRealname() + ":" + user.getAvatar() + ":" + login.getIs_class_teacher();
                try {
                    PrefsStore.saveInfo(context, base);
                } catch (Exception e) {
                }
            }
        }

        if (httpHelper.isNetworkAvailable()) {    // 获取课程信息
            fetchCourses();
        }
    }

    /**
     * 初始化底部tabHost、
     *
     * @param tabTitles
     */
    private void setupTabs(String[] tabTitles) {
        // setup must come before addTab, and fragments are placed in realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);

        final int tabSize = fragmentClasses.length;
        for (int i = 0; i < tabSize; i++) {
            // The title is used only as the tab tag; the indicator itself shows just an icon.
            TabHost.TabSpec tab = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabIndicator(i));
            tabHost.addTab(tab, fragmentClasses[i], null);
        }
    }

    private View createTabIndicator(int index) {
        View view = layoutInflater.inflate(R.layout.tab_indicator, null);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

        iv_icon.setImageResource(tabIcons[index]);

        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen directly instead of passing through the tab history.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
