/*
 * Keeps course downloads in step with connectivity for as long as the service exists, through a
 * receiver that handles connectivity-change broadcasts. On Wi-Fi it resets MyApplication's loaded
 * flag and page index to 0, then starts the first pending download if any are queued. Without
 * Wi-Fi, MyApplication's page index works as a small state. It becomes 2 when mobile data is down
 * or absent. It moves from 2 to 1 on the next mobile-connected broadcast. Only in state 0 does a
 * mobile connection stop downloads. Whenever downloads are stopped, their handlers are cancelled
 * and their stored statuses reset. Download screens are told through MyApplication's worker
 * handler with message 998 or 999.
 */
package com.callerix.cloudclassroom_xjgb.receiver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.util.DownloadDialogs;
import com.callerix.cloudclassroom_xjgb.download.DownloadCourseService;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class NetworkStateService extends Service {
                           
	/**
	 * The DAO and manager fields are assigned inside onReceive. cancelAllDownloads depends on
	 * downloadDao being set here first, so it must be called only after these assignments.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
			NetworkInfo mobNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
			NetworkInfo wifiNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			downloadManager = DownloadCourseService.getDownloadManager(context);
			downloadDao = CourseDatabase.getInstance(context);
			if(wifiNetInfo != null && wifiNetInfo.isConnected()) {
				MyApplication.setDataLoaded(false);
				MyApplication.setPageIndex(0);
				// Only the first pending download is started; DownloadManager2 decides which one
				// that is.
				if(downloadDao.hasQueuedDownloads()) {
					downloadManager.downloadFirstPending();
				}
			} else if(wifiNetInfo == null || !wifiNetInfo.isConnected()){
				if (mobNetInfo != null) {
					if (mobNetInfo.isConnected()) {
						// Example: mobile drops (state 2), then mobile reconnects. The index moves
						// to 1 and the method returns without touching downloads. A later
						// mobile-connected broadcast in state 1 matches neither check and does
						// nothing.
						if (MyApplication.getPageIndex() == 2) {
							MyApplication.setPageIndex(1);
							return;
						} 
						if (MyApplication.getPageIndex() == 0) {
							// Message 999 is sent when a download screen is on top and
							// isAppInForeground returns false. Otherwise, if that call also
							// returns false and downloads are pending, the download dialog is
							// shown instead.
							cancelAllDownloads();
							if(isInDownloadActivity(context) && !isAppInForeground(context)) {
								if(MyApplication.getWorkerHandler() != null) {
									MyApplication.getWorkerHandler().sendEmptyMessage(999);
								}
							} else if(downloadDao.hasPendingDownloads() && !isAppInForeground(context)) {
								DownloadDialogs.showDownloadDialog(context, downloadDao, downloadManager);
							}
						}
					} else {
						// A mobile network that exists but is not connected moves to state 2,
						// stops every running download and notifies a visible download screen with
						// 998.
						MyApplication.setPageIndex(2);
						cancelAllDownloads();
						if(isInDownloadActivity(context)) {
							if(MyApplication.getWorkerHandler() != null) {
								MyApplication.getWorkerHandler().sendEmptyMessage(998);
							}
						}
					}

				} else {
					// getNetworkInfo returns null for a network type the device does not support.
					// That case is treated like a disconnected mobile network.
					MyApplication.setPageIndex(2);
					cancelAllDownloads();
					if(isInDownloadActivity(context)) {
					if(MyApplication.getWorkerHandler() != null) {
						MyApplication.getWorkerHandler().sendEmptyMessage(998);
					}
				}
				}
			} else {
				if (MyApplication.getPageIndex() == 0
						|| MyApplication.getPageIndex() == 1) {
					MyApplication.setPageIndex(2);
					cancelAllDownloads();
					if(isInDownloadActivity(context)) {
						if(MyApplication.getWorkerHandler() != null) {
							MyApplication.getWorkerHandler().sendEmptyMessage(998);
						}
					}
				}
			}				
		}
		
	};
	/**
	 * Null until the first broadcast arrives, and replaced on every broadcast after that.
	 */
	private CourseDatabase downloadDao;
	private DownloadManager2 downloadManager;

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it works only while started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		// Registering here and unregistering in onDestroy ties the receiver's lifetime to the
		// service's.
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/** 
	 * 判断上层 Activity 
	 */  
	private boolean isTopActivity(Context context, String activityName) {   
		if (context != null && !TextUtils.isEmpty(activityName)) {  
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);      
			// Only the front task is requested, and its top activity is compared by exact class
			// name.
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);      
			if (list != null && list.size() > 0) { 
				String tmpName = list.get(0).topActivity.getClassName();
				return activityName.equals(tmpName);     
			}   
		}     
		return false;
	}
	
	private void cancelAllDownloads() {
		// Each running course's handler is looked up by SCO id in DownloadManager2's shared
		// handlers map. Courses without a handler are skipped. Statuses are reset for all of them
		// afterwards, whether or not a handler was found.
		if(downloadDao.hasUnfinishedDownloads()){
			List<Download_Course> downloadings = downloadDao.findDownloadingCourses();
			for (int i = 0; i < downloadings.size(); i++) {
				String courseSCOId = downloadings.get(i).getCourse_sco_id();
				HttpHandler<File> handler = DownloadManager2.handlers.get(courseSCOId);
				if (handler != null) {
					handler.cancel();
				}
			}
			downloadDao.resetDownloadStatuses();
		}
	}
	
	private boolean isInDownloadActivity(Context context) {
		// Any one of these three screens on top counts as a download screen.
		boolean flag1 = isTopActivity(context, "com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity");
		boolean flag2 = isTopActivity(context, "com.callerix.cloudclassroom_xjgb.ui.StudyCourseActivity");
		boolean flag3 = isTopActivity(context, "com.callerix.cloudclassroom_xjgb.ui.DownloadManagerActivity");
		return (flag1 || flag2 || flag3);
	}
	
	/** 本应用进程的重要性为 IMPORTANCE_BACKGROUND 时返回 true */
	public boolean isAppInForeground(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();    
		// If no process matches this package name, the method returns false.
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			}
		}
		return false;
	}
	
}
