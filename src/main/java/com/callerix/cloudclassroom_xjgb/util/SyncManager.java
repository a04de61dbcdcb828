/*
 * Sends locally recorded study progress to the training server and applies the per-course progress
 * it returns to the CourseDatabase; it also makes synchronous photo like and delete calls.
 * syncStudy fetches the server time first. buildSyncPayload then groups the scorm_sync rows by
 * course into a DES-encrypted StudySyncBean that carries a digest of the time and key. syncStudy
 * posts this payload asynchronously and blocks on a latch until the callback finishes. The
 * instance is a process-wide singleton that keeps the first context it was given.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.bean.CourseData;
import com.callerix.cloudclassroom_xjgb.bean.CourseDataBean;
import com.callerix.cloudclassroom_xjgb.bean.CourseSco;
import com.callerix.cloudclassroom_xjgb.bean.Scorm_Sync;
import com.callerix.cloudclassroom_xjgb.bean.Scorm_data;
import com.callerix.cloudclassroom_xjgb.bean.StudySync;
import com.callerix.cloudclassroom_xjgb.bean.StudySyncBean;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SyncManager {

	private static SyncManager instance;
	private static HttpUtils httpUtils;
	Context context;
	/**
	 * Holds the latest server reply, decrypted when possible. "0" stands for no reply or a
	 * failure. It is not reset at the start of each sync, so a sync that stops before posting
	 * returns the previous result.
	 */
	protected String lastResult = "0";

	private SyncManager(Context context) {
		this.context = context;
		httpUtils = new HttpUtils();
	}

	public static SyncManager getInstance(Context ctx) {
		if (instance == null) {
			// Only the first caller's context is kept; contexts passed on later calls are ignored.
			instance = new SyncManager(ctx);
		}
		return instance;
	}

	public HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Any active network counts as available, whether or not it is fully connected.
		return info != null;
	}

	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
		// Returns 0 when neither Wi-Fi nor mobile is connected and 1 when Wi-Fi is connected.
		// Mobile alone gives 2 while MyApplication.dataLoaded is false and 1 after that.
		if (wifiConnected || mobNetInfo != null && mobNetInfo.isConnected()) {
			if (!wifiConnected && !MyApplication.dataLoaded) {
				return 2;
			}
			return 1;
		} else {
			return 0;
		}
	}

	public String syncStudy(final CourseDatabase cdb, final String key,
			final String userId) {
		// This result is discarded; buildSyncPayload runs the same query again.
		cdb.findScormSyncsPerUser();
		// 先获取当前时间
		try {
			// sendSync blocks, so syncStudy must run off the main thread.
			ResponseStream resp = getHttpUtils().sendSync(HttpRequest.HttpMethod.POST,
					"https://www.training.example/tm/device/datetime.do");
			// Any status other than 200 skips the upload and returns lastResult as it stands.
			if(resp.getStatusCode() == 200){
				String time = resp.readString();
				RequestParams params = new RequestParams();
				params.addBodyParameter("data",
						buildSyncPayload(cdb, time, key, userId));
				// The latch turns the asynchronous send into a blocking call. Every path through
				// both callbacks counts down once, so await cannot hang after a reply.
				final CountDownLatch latch = new CountDownLatch(1);
				getHttpUtils().send(
						HttpRequest.HttpMethod.POST,
						"https://www.training.example/tm/device/study_sync.do",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									lastResult = arg0.result;
									try {
										// If decryption fails, lastResult keeps the raw reply, and
										// Gson then tries to parse that instead.
										lastResult = DesCipher.decrypt(lastResult);
									} catch (Exception e) {
										e.printStackTrace();
									}
									CourseDataBean response = null;
									try {
										response = new Gson().fromJson(lastResult, CourseDataBean.class);
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									}
									// Only status 1 is applied. For each returned course, the
									// progress is written and then its sync counters are reset, so
									// the next upload does not count the same study again.
									if(response != null && response.getStatus() == 1){
										List<CourseData> course_data= response.getCourse();
										if(course_data != null){
											for(int i=0;i<course_data.size();i++){
												cdb.updateUserCourseProgress(course_data.get(i).getCourse_id(), course_data.get(i).getProgress(), course_data.get(i).getUser_course_id());
												cdb.resetScormSyncTimes(course_data.get(i).getCourse_id(), course_data.get(i).getUser_course_id());
											}
										}
									}
								} finally {
									latch.countDown();
								}
							}

							@Override
							public void onFailure(HttpException resp,
									String content) {
								lastResult = "0";
								latch.countDown();
							}
						});
				try {
					latch.await();
				} catch (InterruptedException e) {
					// The interrupt flag is restored, and the current lastResult is returned
					// without waiting for the callback.
					Thread.currentThread().interrupt();
				}
			}
		} catch (HttpException e1) {
			return lastResult;
		} catch (IOException e1) {
			return lastResult;
		}
		return lastResult;
	}
	
	public String likePhoto(String pid,String user_id,String admin_id) throws IOException{
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", admin_id);
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("photo_id", pid);
		ResponseStream response = getHttpUtils().sendSync(
				HttpRequest.HttpMethod.POST,
				"https://www.training.example/tm/device/photo!zan.do",
				params);
		// Returns the raw body on HTTP 200 and "0" for any other status. Transport errors
		// propagate as IOException.
		if(response.getStatusCode() == 200){
			return response.readString();
		}
		return "0";
	}
	
	public String deletePhoto(String pid,String user_id,String admin_id) throws IOException{
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id","" + admin_id);
		params.addBodyParameter("user_id","" + user_id);
		params.addBodyParameter("photo_id", pid);
		ResponseStream response = getHttpUtils().sendSync(
				HttpRequest.HttpMethod.POST,
				"https://www.training.example/tm/device/photo!delete.do",
				params);
		if(response.getStatusCode() == 200){
			return response.readString();
		}
		return "0";
	}

	public String buildSyncPayload(CourseDatabase cdb, String datetime,
			String key, String userId) {
		// 找到scorm_sync表里面的所有课程，然后按课程查出scorm_sync，再按scorm_sync查出scorm_data
		List<Scorm_Sync> sync_list = cdb.findScormSyncsPerUser();
		StudySync study = new StudySync();
		study.setDatatime(datetime);
		// The server checks this digest, built from the fetched datetime, the caller's key and a
		// fixed suffix, so the time must match the one the server issued.
		study.setDigest(DigestUtil.digest(datetime + key + "SALT_PLACEHOLDER"));
		study.setUser_id(userId);
		List<CourseSco> course_scos = new ArrayList<CourseSco>();
		for (int i = 0; i < sync_list.size(); i++) {
			CourseSco course = new CourseSco();
			int course_id = sync_list.get(i).getCourse_id();
			int user_course_id = sync_list.get(i).getUser_course_id();
			course.setCourse_id(course_id);
			course.setUser_course_id(user_course_id);
			List<Scorm_Sync> scorm_syncs = cdb.findScormSyncs(course_id,
					user_course_id);
			List<Scorm_data> scorm_datas = new ArrayList<Scorm_data>();
			for (int j = 0; j < scorm_syncs.size(); j++) {
				// Strips the "courseId_" prefix from the stored sco id; for example, course 12 and
				// "12_3" give "3".
				String sco_id = cdb.getScoId(
						scorm_syncs.get(j).getCourse_sco_id()).replace(
								course_id + "_", "");
				String last_learn_time = scorm_syncs.get(j)
						.getLast_learn_time();
				// A missing or empty last learn time is replaced by the current time, so the
				// server always receives a timestamp.
				last_learn_time = (last_learn_time == null || TextUtils.isEmpty(last_learn_time)) ? DateUtils.getNow()
						: last_learn_time;
				int learn_times = scorm_syncs.get(j).getLearn_times();
				int lesson_location = scorm_syncs.get(j).getLesson_location();
				int session_time = scorm_syncs.get(j).getSession_time();
				Scorm_data scorm_data = new Scorm_data();
				scorm_data.setLast_learn_time(last_learn_time);
				scorm_data.setLearn_times(learn_times);
				scorm_data.setLesson_location(lesson_location);
				scorm_data.setSco_id(sco_id);
				scorm_data.setSession_time(session_time);
				scorm_datas.add(scorm_data);
			}
			course.setScorm_data(scorm_datas);
			course_scos.add(course);
		}
		study.setCourse(course_scos);
		StudySyncBean sync = new StudySyncBean();
		sync.setStatus(1);
		sync.setStudy_sync(study);
		String jsonstr = new Gson().toJson(sync);
		try {
			jsonstr = DesCipher.encrypt(jsonstr);
		} catch (Exception e) {
			// If encryption fails, an empty string is sent as the data parameter.
			jsonstr = "";
		}
		return jsonstr;

	}
}
