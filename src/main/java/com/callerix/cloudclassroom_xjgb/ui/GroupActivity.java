/*
 * Lists groups from a JSON file cached as group.json in the user JSON directory. When online,
 * loadUserInfo POSTs the user id and downloads the response into that file; both of its callbacks
 * then parse the file with loadLocalGroups. When offline, the existing file is parsed directly. A
 * radio group sets showAll to choose between all groups and only those with status 1. Tapping a
 * group with status 1 opens GoGroupActivity with its name, id and uuid.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.GroupListAdapter;
import com.callerix.cloudclassroom_xjgb.bean.GroupList;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

public class GroupActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener
{
	@ViewInject(R.id.mList)
	ListView groupListView;

	@ViewInject(R.id.rg_group)
	RadioGroup filterGroup;

	private GroupListAdapter adapter;

	/**
	 * Rebuilt from allgroups on each parse; it holds only the entries whose status is 1.
	 */
	private ArrayList<GroupList> joinedGroups = new ArrayList<GroupList>();
	private ArrayList<GroupList> allgroups = new ArrayList<GroupList>();
	/**
	 * Only a scratch value for the filtering loops.
	 */
	private int status;
	private String groupFilePath;

	@ViewInject(R.id.iv_back)
	ImageView backButton;

	/**
	 * Starts false, so the first load shows joined groups only; the radio listener changes it
	 * before reloading.
	 */
	boolean showAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		ViewUtils.inject(this);
		backButton.setOnClickListener(this);
		groupFilePath = MyApplication.getUserJsonDir() + "/group.json";

		// Created over the still-empty list; data arrives later through updateGroups.
		adapter = new GroupListAdapter(GroupActivity.this, allgroups, loadingDialog, showAll);
		groupListView.setAdapter(adapter);
		groupListView.setOnItemClickListener(this);
		filterGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						switch (checkedId)
						{
						case R.id.allgroup:
							// "All" refetches from the server when online, and loadUserInfo's
							// callbacks dismiss the dialog shown here; offline it re-reads the
							// cached file.
							showAll = true;
							if (httpHelper.isNetworkAvailable()) {
								loadingDialog.show();
								loadUserInfo();
							} else
							{
								loadLocalGroups();
							}
							break;
						case R.id.onjoin:
							showAll = false;
							// The joined tab never uses the network; it filters whatever file was
							// last cached.
							allgroups = chatCacheManager.parseGroups(groupFilePath);
							joinedGroups = new ArrayList<GroupList>();
							for (int i = 0; i < allgroups.size(); i++)
							{
								status = allgroups.get(i).getStatus();
								if (status == 1) {
									joinedGroups.add(allgroups.get(i));
								}
							}
							adapter.updateGroups(joinedGroups, showAll);
							break;
						}
					}
				});

		if (httpHelper.isNetworkAvailable()) {
			loadingDialog.show();
			loadUserInfo();
		} else
		{
			loadLocalGroups();
		}
	}

	/**
	 * Success and failure both call loadLocalGroups, so after a failed download the screen shows
	 * the file already on disk.
	 */
	public void loadUserInfo()
	{
		String url = "https://www.training-portal.example/tm/device/group!list.do";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);

		HttpUtils httpUtils = httpHelper.getHttpUtils();
		// download writes the response body to groupFilePath, which loadLocalGroups then parses.
		httpUtils.download(HttpRequest.HttpMethod.POST, url, groupFilePath,
				params, new RequestCallBack<File>()
				{
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo)
					{
						loadingDialog.dismiss();
						loadLocalGroups();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						loadingDialog.dismiss();
						loadLocalGroups();
					}
				});
	}

	// 从本地文件读取群组列表
	private void loadLocalGroups()
	{
		// Worked case: a file holding three groups with statuses 1, 0, 1 puts the first and third
		// into joinedGroups, so the adapter shows two rows unless showAll is true.
		joinedGroups = new ArrayList<GroupList>();
		allgroups = chatCacheManager.parseGroups(groupFilePath);
		for (int i = 0; i < allgroups.size(); i++)
		{
			status = allgroups.get(i).getStatus();
			if (status == 1) {
				joinedGroups.add(allgroups.get(i));
			}
		}
		if (showAll)
		{
			adapter.updateGroups(allgroups, true);
		} else
		{
			adapter.updateGroups(joinedGroups, false);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			GroupActivity.this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id)
	{
		Intent intent = new Intent(activity, GoGroupActivity.class);
		Bundle bundle = new Bundle();
		// The item comes from the adapter, so the position refers to whichever list was last
		// passed to updateGroups.
		GroupList group = (GroupList) adapter.getItem(position);
		// Rows for groups with any status other than 1 do nothing when tapped.
		if (group.getStatus() == 1) {
			bundle.putString("group_name", group.getGroup_name());
			bundle.putInt("group_id", group.getId());
			bundle.putString("uuid", group.getUuid());
			intent.putExtra("bun", bundle);
			activity.startActivity(intent);
		}
	}
}
