/*
 * Shows a class's notices. onCreate injects the annotated views and attaches the adapter to the
 * list. When online, it POSTs for the notices and saves the reply to a per-class JSON file; after
 * either success or failure that file is read, and when offline it is read directly. loadNotices
 * parses the file with Gson and gives the notice list to the adapter. Tapping a notice opens its
 * detail screen with the content and the whole bean.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.NoticeAdapter;
import com.callerix.cloudclassroom_xjgb.bean.ClassNoticeBean;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassNoticeActivity extends BaseActivity {

	@ViewInject(R.id.mListView)
	ListView listView;
	@ViewInject(R.id.tv_title)
	TextView             tvTitle;

	private NoticeAdapter noticeAdapter;
	private List<ClassNoticeBean.NoticeBean> notices = new ArrayList<ClassNoticeBean.NoticeBean>();

	private String jsonPath;
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_notice);
		// Fills the @ViewInject fields and binds the @OnClick method; it must follow
		// setContentView and come before any use of tvTitle or listView.
		ViewUtils.inject(this);
		tvTitle.setText(getResources().getString(R.string.notification));
		classId = getIntent().getStringExtra("class_id");
		// Keyed by class id: class "12" gives "<json dir>/12_classnotice.json".
		jsonPath = MyApplication.getUserJsonDir() + "/" + classId + "_classnotice.json";
		noticeAdapter = new NoticeAdapter(this, notices);
		listView.setAdapter(noticeAdapter);
		listView.setOnItemClickListener(new NoticeItemListener());
		if (httpHelper.isNetworkAvailable()) {
			// Dismissed in both download callbacks.
			loadingDialog.show();
			
			loadUserInfo();
		} else {
			loadNotices();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@OnClick({ R.id.iv_back, R.id.iv_message })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	void loadUserInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		// Concatenation sends a null classId as the string "null".
		params.addBodyParameter("class_id", "" + classId);
		httpHelper.getHttpUtils()
				.download(
						HttpRequest.HttpMethod.POST,
						"https://www.portal.example/tm/device/clazz_notice.do",
						jsonPath,
						params,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								loadingDialog.dismiss();
								loadNotices();

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								loadingDialog.dismiss();
								// Falls back to the last saved file, so a failed request still
								// shows earlier notices, then tells the user the network is
								// unavailable.
								loadNotices();
								DialogUtil.showToastText(
										ClassNoticeActivity.this,
										getResources().getString(
												R.string.network_not_available),
										Toast.LENGTH_SHORT);
							}
						});
	}

	void loadNotices() {
		String json = FileUtil.readFile(jsonPath);
		Gson gson = new Gson();
		ClassNoticeBean bean = gson.fromJson(json, ClassNoticeBean.class);
		// Gson returns null for null or empty input, and in that case the current notices stay as
		// they are.
		if (bean == null) {
			return;
		}
		notices.removeAll(notices);
		// The field now refers to the parsed list, the same object passed to setNotices, and
		// NoticeItemListener indexes into it.
		notices = bean.getNotice();
		noticeAdapter.setNotices(notices);
	}

	private class NoticeItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent it = new Intent(ClassNoticeActivity.this,
					ClassNoticeDetailActivity.class);
			it.putExtra("content", notices.get(position).getContent());
			Bundle bundle = new Bundle();
			// The cast requires NoticeBean to implement Serializable; otherwise it throws
			// ClassCastException.
			bundle.putSerializable("Serializable", (Serializable) notices.get(position));
			it.putExtras(bundle);
			startActivity(it);

		}

	}

}
