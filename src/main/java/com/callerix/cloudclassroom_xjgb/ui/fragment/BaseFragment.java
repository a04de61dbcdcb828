package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.download.DownloadCourseService;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.ui.BaseActivity;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.callerix.cloudclassroom_xjgb.util.ServerDataParser;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;

/**
 * Base for the fragments. The fields hold the same objects as BaseActivity's (the fragments name
 * them differently): application = app, networkState = httpHelper, userCache = databaseManager,
 * jsonParser = chatCacheManager, downloadManager = downloadController. They are filled in
 * onAttach from the singletons, because a restored fragment is attached before the host's own
 * onCreate has set its fields.
 */
public class BaseFragment extends Fragment {
	public Activity activity;
	public MyApplication application;
	public SyncManager networkState;
	public CourseDatabase userCache;
	public DbUtils dbUtils;
	public ServerDataParser jsonParser;
	public LayoutInflater layoutInflater;
	public BitmapUtils bitmapUtils;
	public DownloadManager2 downloadManager;

	// Token parts as LoginActivity writes them:
	// system_uuid:id:uuid:status:realname:avatar:is_class_teacher
	public String loginName;
	public String userId;
	public String syncContext;
	public String realName;
	public String isClassTeacher;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		application = (MyApplication) activity.getApplication();
		networkState = SyncManager.getInstance(activity);
		userCache = CourseDatabase.getInstance(activity);
		if (userCache != null) {
			dbUtils = userCache.getDbUtils();
		}
		BaseActivity host = activity instanceof BaseActivity ? (BaseActivity) activity : null;
		jsonParser = host != null && host.chatCacheManager != null ? host.chatCacheManager
				: new ServerDataParser(activity);
		layoutInflater = activity.getLayoutInflater();
		bitmapUtils = BitmapUtilsProvider.getBitmapUtils(activity);
		downloadManager = DownloadCourseService.getDownloadManager(activity);
		loadUserInfo();
	}

	/** Reads the login token as BaseActivity does. */
	private void loadUserInfo() {
		userId = activity.getSharedPreferences("config", Activity.MODE_PRIVATE).getString("user_id", "no");
		String[] userInfos = BaseActivity.readToken(activity);
		if (userInfos != null) {
			loginName = userInfos[0];
			userId = userInfos[1];
			syncContext = userInfos[2];
			realName = userInfos[4];
			if (userInfos.length > 6) {
				isClassTeacher = userInfos[6];
			}
		}
	}
}
