/*
 * Reacts to push-service callbacks by calling into classes from com.tencent.android.tpush. The
 * callback with a k argument POSTs the current session id to the notice endpoint through
 * SyncManager's shared HttpUtils. The reply is saved to a temporary file, moved onto notice.json,
 * and then passed to ServerDataParser, which stores it in CourseDatabase. The other callbacks
 * check their arguments and build status strings. The one taking a j also calls message.a() on a
 * zero error code.
 */
package com.callerix.cloudclassroom_xjgb.receiver;

import android.content.Context;
import android.content.Intent;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.util.ServerDataParser;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.f_2;
import com.tencent.android.tpush.j;
import com.tencent.android.tpush.k;
import com.tencent.android.tpush.l;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	
	private Intent updateListIntent=new Intent("com.callerix.training.activity.UPDATE_LISTVIEW");
	
	@Override
	public void a(Context context, k message) {
		// Both arguments are needed further down: the context reaches the database and the parser,
		// and the message is only checked here.
		if(context == null || message == null){
			return;
		}
		MyApplication application = (MyApplication) context.getApplicationContext();
		SyncManager manager = SyncManager.getInstance(context);
		
		RequestParams params = new RequestParams();
		// MyApplication.sessionId is read when the request is built and sent under the name
		// class_id.
		params.addBodyParameter("class_id", MyApplication.sessionId);
		
		// Every call downloads to its own temporary file, which then replaces notice.json.
		final String savedPath = MyApplication.getUserJsonDir() + "/notice.json";
		// For a user JSON directory /d, the download goes to a file such as /d/notice.json.<random
		// uuid>.tmp. Two requests that overlap therefore never write to the same file.
		final String tempPath = savedPath + "." + UUID.randomUUID() + ".tmp";
		
		// A failure leaves no trace here; a reply is stored in the notice table, which
		// NotificationActivity lists.
		manager.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://portal.example/tm/device/notice.do", tempPath, params, new RequestCallBack<File>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Deleting the temporary file on failure keeps partial downloads from piling up
				// next to notice.json.
				new File(tempPath).delete();
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The parser reads savedPath only after the finished download has been moved onto
				// it. If renameTo returns false, nothing is parsed.
				if (new File(tempPath).renameTo(new File(savedPath))) {
					new ServerDataParser(context).saveNotices(savedPath, CourseDatabase.getInstance(context));
				}
			}
			
		});
		
	}

	@Override
	public void a(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode != 0) {
			text = "反注册失败" + errorCode;
		}
	}

	@Override
	public void a(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}

	}

	@Override
	public void b(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
	}
	
	@Override
	public void a(Context context, int errorCode, j message) {
		if (context != null && message != null) {
			String text = "";
			if (errorCode == 0) {
				text = message + "注册成功";
				// message.a() is called only on the success path, when errorCode is 0.
				message.a();
			} else {
				text = message + "注册失败，错误码：" + errorCode;
			}
		}
	}
	
	@Override
	public void a(Context context, l message) {		
		String text = "收到消息:" + message.toString();
		String customContent = message.a();
		// Null or empty custom content skips parsing.
		if (customContent != null && customContent.length() != 0) {
			try {
				// Content that is not a JSON object throws JSONException, which is caught and only
				// logged. The isNull check stops getString from running when "key" is missing or
				// holds JSON null.
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void a(Context context, f_2 message) {
		if (context != null && message != null) {
			return;
		}
	}

}
