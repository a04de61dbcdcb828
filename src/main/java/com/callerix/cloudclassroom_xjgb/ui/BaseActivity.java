/*
 * Shared base screen that gathers app-wide services, preferences and the signed-in user's fields
 * in onCreate and exposes them as public fields for subclasses, which must call super.onCreate
 * before using them. The activity is pushed onto ActivityStack on creation and removed in
 * onDestroy. onStart reloads the user fields from the stored token, resumes queued course
 * downloads, starts a background study sync and runs a silent version check while the app is in
 * the foreground. The update path runs as a chain of callbacks: checkVersion, then
 * showUpdateDialog, then downloadApk, then installApk, which checks the signature first.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.download.DownloadCourseService;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.util.ActivityStack;
import com.callerix.cloudclassroom_xjgb.util.ApkInstaller;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.PrefsStore;
import com.callerix.cloudclassroom_xjgb.util.ServerDataParser;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class BaseActivity extends FragmentActivity {
	public Activity activity;
	public Context context;
	public Context appContext;

	public BitmapUtils bitmapUtils;
	public LayoutInflater layoutInflater;
	public FragmentManager fragmentManager;

	public MyApplication app;
	public int screenWidth;
	public int screenHeight;

	public String deviceCode;
	public String loginName;
	public String userId;
	public String schoolId;
	public String orgCode;
	public String pendingUrl;
	public String sessionKey;

	public SyncManager httpHelper;
	public ServerDataParser chatCacheManager;
	public CourseDatabase databaseManager;
	public ActivityStack activityStack;

	public DownloadManager2 downloadController;

	public SharedPreferences preferences;
	public InputMethodManager inputMethodManager;
	public DbUtils dbUtils;

	public Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;
		this.activity = this;
		appContext = getApplicationContext();
		// If any of the three references is null, the app's launch intent is started with
		// CLEAR_TOP and the rest of setup is skipped, so every other field stays null; onStart
		// repeats the same test.
		if (context == null || activity == null || appContext == null) {
			// restart app
			Intent intent = getPackageManager()
					.getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		} else {
			inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			activityStack = ActivityStack.getInstance();
			// The push here is paired with the remove in onDestroy, which keeps the stack in step
			// with the screens that are alive.
			activityStack.push(this);
			app = (MyApplication) getApplication();
			screenWidth = MyApplication.getScreenWidth();
			screenHeight = MyApplication.getScreenHeight();
			layoutInflater = getLayoutInflater();
			fragmentManager = getSupportFragmentManager();

			preferences = this.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			// "no" is only a placeholder; loadUserInfo below overwrites userId whenever a token is
			// stored.
			userId = preferences.getString("user_id", "no");

			httpHelper = SyncManager.getInstance(context);
			databaseManager = CourseDatabase.getInstance(context);

			// If the database singleton is null, dbUtils stays null, so subclasses must not assume
			// it is set.
			if (databaseManager != null) {
				dbUtils = databaseManager.getDbUtils();
			}
			bitmapUtils = BitmapUtilsProvider.getBitmapUtils(context);

			loadUserInfo();
			chatCacheManager = new ServerDataParser(activity);

			// One loading dialog per screen, shared with subclasses and with checkVersion mode 1;
			// the back key can cancel it, but a touch outside cannot.
			loadingDialog = new Dialog(context, R.style.mydialog);
			loadingDialog.setContentView(R.layout.dialog_loading);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			downloadController = DownloadCourseService.getDownloadManager(activity);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (context == null || activity == null || appContext == null) {
			// restart app
			Intent intent = getPackageManager()
					.getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		} else {
			loadUserInfo();
			// Only when getNetworkType returns 1 is the download manager fetched again and the
			// first queued course download started.
			if (httpHelper.getNetworkType() == 1) {
				downloadController = DownloadCourseService.getDownloadManager(activity);
				if (this.databaseManager.hasQueuedDownloads()) {
					downloadController.downloadFirstPending();
				}
			}

			// Sync and version check run only when this process is not at background importance;
			// checkVersion(0) is silent unless an update exists.
			if (!isAppInBackground(this)) {
				if (httpHelper.isNetworkAvailable()
						&& databaseManager.findActiveScormSyncs().size() > 0) {

					new SyncTask().execute();
				}
				checkVersion(0);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityStack.remove(this);
	}

	/**
	 * The token fields are positional: "a:b:c:d:e:f" gives loginName a, userId b, sessionKey c,
	 * orgCode d, deviceCode e and schoolId f. The token must split into at least six parts. The
	 * application-wide sessionId receives the user id, not the session key.
	 */
	private void loadUserInfo() {
		String[] userInfos = readToken(context);
		if (userInfos != null) {
			loginName = userInfos[0];
			userId = userInfos[1];
			sessionKey = userInfos[2];
			orgCode = userInfos[3];
			deviceCode = userInfos[4];
			schoolId = userInfos[5];
			MyApplication.sessionId = userId;
		}
	}

	/** The stored token, decrypted (as stored if that throws) and split on ':'; null when none is stored. */
	public static String[] readToken(Context context) {
		String token = PrefsStore.getInfo(context);
		// A null or empty stored token gives null, and callers then keep their earlier values.
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		try {
			token = PrefsStore.decrypt("SEED_PLACEHOLDER", token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// split without a limit drops trailing empty fields, so "a:b:" yields only two elements.
		return token.split(":");
	}

	/**
	 * Looks only at the first running process whose name equals the package name; it returns true
	 * only for importance exactly IMPORTANCE_BACKGROUND.
	 */
	public static boolean isAppInBackground(Context context) {
		ActivityManager am;
		// Return true if importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
			if (procInfo.processName.equals(context.getPackageName())) {
				return procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			}
		}
		// With no matching process the app counts as foreground, so onStart still syncs and checks
		// the version.
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls in subclasses read the latest
		// extras, not the ones from creation.
		setIntent(intent);
	}

	/**
	 * Check for upgrade
	 */
	public void checkVersion(final int mode) {
		if (mode == 1) {
			((TextView) loadingDialog.findViewById(R.id.tv_content))
					.setText("检测中,请稍后....");
			loadingDialog.show();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("version", FileUtil.getVersionName());
		params.addBodyParameter("device", "4");
		httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				"https://www.training.example/tm/device/version_check.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String response = responseInfo.result;
						if (mode == 1) {
							loadingDialog.dismiss();
						}
						// A response of "1:notes" shows the notes ("1:" shows empty notes), and plain
						// "1" shows the default text. Anything else means up to date. Because of
						// split, "1:a:b" shows only "a".
						if (response.startsWith("1:")) {
							String[] content = response.split(":", -1);
							showUpdateDialog(content[1], mode);
						} else if (response.equals("1")) {
							showUpdateDialog(
									activity.getResources().getString(
											R.string.is_update), mode);
						} else {
							if (mode == 1) {
								DialogUtil.showToast(activity,
										R.string.version_is_lastest,
										Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed silent check (mode 0) gives no feedback at all.
						if (mode == 1) {
							loadingDialog.dismiss();
							DialogUtil.showDialog(
									BaseActivity.this,
									R.string.dialog_connect_server_err,
									null);
						}
					}
				});
	}

	/**
	 * Display upgrade dialog
	 * 
	 * @param message
	 *            update notes content
	 */
	void showUpdateDialog(final String message, final int mode) {
		// Posted to the UI thread because the caller may be a network callback. A screen that is
		// already finishing shows nothing.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("更新");
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setPositiveButton("立即升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downloadApk(mode);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
	}

	/**
	 * Shows a progress dialog that cannot be cancelled, then downloads the package to new.apk in
	 * the external cache directory. Success hands the file to installApk; failure closes the
	 * dialog and shows a toast.
	 */
	void downloadApk(int mode) {
		final ProgressDialog getThread;
		getThread = new ProgressDialog(activity);
		getThread.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		getThread.setTitle("正在下载");
		getThread.setMessage("请稍候...");
		getThread.setProgress(0);
		getThread.setCancelable(false);
		getThread.setCanceledOnTouchOutside(false);
		getThread.show();
		// installApk rebuilds this exact path, so the two must stay identical.
		String target = MyApplication.getContext().getExternalCacheDir()
				+ "/new.apk";
		httpHelper.getHttpUtils().download(
				HttpRequest.HttpMethod.POST, "https://www.training.example/tm/app/CloudClassRoom_Pad.apk", target,
				null, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						getThread.cancel();
						installApk();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						getThread.cancel();
						DialogUtil.showToast(activity,
								R.string.download_err, Toast.LENGTH_SHORT);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// Max and progress are cast to int, so the bar is exact only for sizes
						// below Integer.MAX_VALUE bytes; max is reset only when the reported total
						// changes.
						if (getThread.getMax() != total)
							getThread.setMax((int) total);
						getThread.setProgress((int) current);

					}
				});
	}

	/**
	 * Install the downloaded apk
	 */
	void installApk() {
		File file = new File(MyApplication.getContext().getExternalCacheDir()
				+ "/new.apk");
		// A downloaded package whose signatures differ from the installed app's is deleted and
		// reported as a download error, not installed.
		if (!hasSameSignature(file)) {
			file.delete();
			DialogUtil.showToast(activity,
					R.string.download_err, Toast.LENGTH_SHORT);
			return;
		}
		ApkInstaller.install(this, file);

	}

	/**
	 * Returns false if the archive cannot be parsed, has no signatures, or the app's own package
	 * info is missing. Arrays.equals compares the two signature arrays element by element, so any
	 * difference in count or order also fails.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Runs the study sync off the UI thread; onStart starts it only when the network is up and the
	 * database reports active SCORM syncs.
	 */
	private class SyncTask extends AsyncTask<String, Void, String> {
		String result = null;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the database together with the sessionKey and userId that loadUserInfo last
			// loaded.
			httpHelper.syncStudy(databaseManager, sessionKey, userId);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			onSyncDone(result);
		}

		protected void onSyncDone(String result) {
			super.onPostExecute(result);
		}
	}

}
