/*
 * Shows the members of a group or class, with a detail pane for one selected member. The "bun"
 * bundle supplies the id, the uuid and a name that serves both as title and as the endpoint
 * choice. When online, downloadUsers saves the member list into a per-uuid JSON file and then
 * parses it through loadUserInfo; when offline, the file already on disk is parsed. After loading,
 * the first member fills the detail pane; tapping a row shows that member instead. The search view
 * filters the adapter and restores the full list when the query is empty.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.GroupUserAdapter;
import com.callerix.cloudclassroom_xjgb.bean.GroupUser;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class GroupListActivity extends BaseActivity implements View.OnClickListener,
		SearchView.OnQueryTextListener
{
	private int groupId;
	private String groupUuid;
	private String listType;
	private TextView titleView;
	private TextView nameView;
	private TextView sexView;
	private TextView emailView;
	private TextView telView;
	private ImageView avatarView;
	private SearchView searchView;
	private GroupUserAdapter userAdapter;
	private String userFilePath;
	private ArrayList<GroupUser> users = new ArrayList<GroupUser>();
	private ListView userListView;

	boolean ready = true;
	private View placeholderView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);

		// 默认加载图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);

		groupId = getIntent().getBundleExtra("bun").getInt("group_id");
		groupUuid = getIntent().getBundleExtra("bun").getString("uuid");
		listType = getIntent().getBundleExtra("bun").getString("name");
		initViews();
		titleView.setText(listType);
		// One cache file per group uuid, e.g. uuid "abc" gives abc_user.json, so lists for
		// different groups are stored separately.
		userFilePath = MyApplication.getUserJsonDir() + "/" + groupUuid
				+ "_user.json";

		// Replaces the inherited httpHelper with SyncManager.getInstance(this) before the network
		// check and the download use it.
		httpHelper = SyncManager.getInstance(this);
		if (httpHelper.isNetworkAvailable()) {
			loadingDialog.show();
			// The int id is turned into text because it is sent as a body parameter.
			downloadUsers(groupId + "");
		} else
		{
			loadUserInfo();
		}
	}

	private void downloadUsers(String groupId)
	{
		String url = "https://www.training-portal.example/tm/device/group!user.do";
		HttpUtils httpUtils = httpHelper.getHttpUtils();
		RequestParams params = new RequestParams();

		// A title equal to "同学名单" switches to the class endpoint and sends the id as class_id; any
		// other title uses the group endpoint with group_id.
		if (listType.equals("同学名单"))
		{
			url = "https://www.training-portal.example/tm/device/clazz!user.do";
			params.addBodyParameter("class_id", groupId);
		} else
		{
			params.addBodyParameter("group_id", groupId);
		}
		// The body is written to userFilePath. Both callbacks parse that file, so after a failure
		// the list last cached is shown along with a network toast.
		httpUtils.download(HttpRequest.HttpMethod.POST, url, userFilePath,
				params, new RequestCallBack<File>()
				{
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo)
					{
						loadingDialog.dismiss();
						loadUserInfo();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						loadingDialog.dismiss();
						loadUserInfo();// 加载本地数据
						DialogUtil.showToastText(
								GroupListActivity.this,
								getResources().getString(
										R.string.network_not_available), 0);
					}
				});
	}

	/**
	 * Parses the cached file, gives the list to the adapter and, when at least one member exists,
	 * shows the first one in the detail pane.
	 */
	private void loadUserInfo()
	{
		users = chatCacheManager.parseGroupUsers(userFilePath);
		// The adapter is updated before the empty check, so the list reflects the parse result
		// even when the detail pane is left unchanged.
		userAdapter.setUsers(users);
		// 列表为空时没有可显示的成员
		if (users == null || users.isEmpty())
		{
			return;
		}
		// The pane shows the first member, and setSelectedUserId below marks the same member in
		// the list.
		nameView.setText(users.get(0).getRealname());
		sexView.setText(users.get(0).getSex() + "," + users.get(0).getFolk());
		emailView.setText(users.get(0).getEmail());
		telView.setText(users.get(0).getMobile());
		// The avatar value is a path appended to the server base on port 8080; while loading or
		// after a failed load, the person_null image configured in onCreate appears.
		bitmapUtils.display(
				avatarView,
				"https://www.training-portal.example:8080"
						+ users.get(0).getAvatar());
		userAdapter.setSelectedUserId(users.get(0).getUser_id());
	}

	private void initViews()
	{
		titleView = (TextView) findViewById(R.id.tv_title);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);

		searchView = (SearchView) findViewById(R.id.search);
		userListView = (ListView) findViewById(R.id.mList);

		// Created over the initially empty list; loadUserInfo later supplies the data through
		// setUsers.
		userAdapter = new GroupUserAdapter(this, users);
		userListView.setAdapter(userAdapter);

		// The search field is shown expanded with no submit button, and filtering happens on every
		// text change.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);

		backButton.setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.name);
		avatarView = (ImageView) findViewById(R.id.iv);
		sexView = (TextView) findViewById(R.id.sex);
		emailView = (TextView) findViewById(R.id.email);
		telView = (TextView) findViewById(R.id.tel);

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The position refers to the adapter's current list, which may be the filtered
				// one.
				GroupUser user = (GroupUser) userAdapter.getItem(position);
				userAdapter.setSelectedUserId(user.getUser_id());
				// Invalidated so that the rows redraw with the new selection mark.
				userAdapter.notifyDataSetInvalidated();
				nameView.setText(user.getRealname());
				// Sex and folk are joined by a comma, so values X and Y show as "X,Y".
				sexView.setText(user.getSex() + "," + user.getFolk());
				emailView.setText(user.getEmail());
				telView.setText(user.getMobile());
				bitmapUtils.display(avatarView,"https://www.training-portal.example:8080"
						+ user.getAvatar());

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Returning false leaves submit to the SearchView's default handling; the submit button is
		// hidden anyway.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Clearing the query restores the full users list directly instead of running the filter
		// with empty text.
		if (TextUtils.isEmpty(newText)) {
			userAdapter.setUsers(users);
		} else
		{
			userAdapter.getFilter().filter(newText);
		}
		return true;
	}

}
