/*
 * Lists study groups with their name, member count and a two-line introduction that can be
 * expanded, plus a button to join or leave each group. Join and leave send POST requests through
 * the HttpUtils of the shared SyncManager. A reply of 1 leads to loadGroups, which downloads the
 * group list to a JSON file, parses it with ServerDataParser and passes it to updateGroups to
 * redraw. The dialog given to the constructor is shown before each request, and every success or
 * failure path below dismisses it.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.GroupList;
import com.callerix.cloudclassroom_xjgb.ui.GroupActivity;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.ServerDataParser;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {

	private GroupActivity activity;

	private ArrayList<GroupList> groups;

	/**
	 * When false, a reload keeps only groups with status 1.
	 */
	private boolean showAll;

	int maxLines = 2;

	private SyncManager http;

	private ServerDataParser groupStore;

	private Dialog dialog;

	public GroupListAdapter(GroupActivity activity,
			ArrayList<GroupList> groups, Dialog dialog, boolean showAll) {
		super();
		this.activity = activity;
		this.groups = groups;
		this.dialog = dialog;
		this.showAll = showAll;
		http = SyncManager.getInstance(activity);		
		groupStore = new ServerDataParser(this.activity);
	}

	public void updateGroups(ArrayList<GroupList> positions, boolean showAll) {
		this.groups = positions;
		this.showAll = showAll;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GroupListViewHolder holder;
		if (view==null) {
			holder = new GroupListViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.grouplist_item,
					null);
			holder.name = (TextView)view.findViewById(R.id.group_name);
			holder.count = (TextView)view.findViewById(R.id.group_count);
			holder.intro = (TextView)view.findViewById(R.id.group_intro);
			holder.quitImage = (ImageView)view.findViewById(R.id.quit_image);
			holder.expandView = view.findViewById(R.id.expand_view);
			view.setTag(holder);
		} else {
			holder = (GroupListViewHolder)view.getTag();
		}
		final GroupList group = groups.get(position);
		holder.name.setText(group.getGroup_name());
		holder.count.setText(group.getUser_count() + "人");
		holder.intro.setText(group.getIntroduction());
		// Each bind sets the introduction back to the collapsed two-line height, e.g. 2 x 40 px =
		// 80 px, so an expansion does not carry over to a recycled row.
		holder.intro.setHeight(holder.intro.getLineHeight() * maxLines);
		final GroupListViewHolder finalHolder1 = holder;
		// The line count is known only after the text has been laid out. The check that shows the
		// expand control is therefore posted to run later on the current thread's looper.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				finalHolder1.expandView.setVisibility(finalHolder1.intro.getLineCount() > maxLines ? View.VISIBLE
						: View.GONE);
			}
		});
		final GroupListViewHolder finalHolder = holder;
		// The expanded flag lives in this listener, and a new listener is set on every bind, so
		// each bound row starts out collapsed.
		holder.expandView.setOnClickListener(new View.OnClickListener() {
			boolean expanded;

			@Override
			public void onClick(View v) {
				expanded = !expanded;
				finalHolder.intro.clearAnimation();
				final int height = finalHolder.intro.getHeight();
				final int delta;
				if (expanded) {
					// Expanding grows the view from its current height to the height of all its
					// lines. With 40 px lines, 5 lines and a current height of 80 px, delta is 120
					// and the height animates from 80 to 200. Collapsing afterwards gives 80 - 200
					// = -120.
					delta = finalHolder.intro.getLineHeight() * finalHolder.intro.getLineCount() - height;
					RotateAnimation animator1 = new RotateAnimation(0, 180, 
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animator1.setDuration(350);
					animator1.setFillAfter(true); // 保持旋转后效果
					finalHolder.expandView.setBackgroundResource(R.drawable.btn_group_close);
				} else {
					delta = finalHolder.intro.getLineHeight() * maxLines - height;
					RotateAnimation animator1 = new RotateAnimation(180, 0,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animator1.setDuration(350);
					animator1.setFillAfter(true);
					finalHolder.expandView.setBackgroundResource(R.drawable.btn_group_open);
				}

				// On each frame the height is set to the start height plus delta times the
				// interpolated time, which runs from 0 to 1 over 350 ms.
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime,
							Transformation t) {
						finalHolder.intro.setHeight((int) (height + delta
								* interpolatedTime));
					}
				};
				animation.setDuration(350);
				finalHolder.intro.startAnimation(animation);
			}

		});
		// Status 0 shows the join button and any other status shows the exit button. Either way, a
		// new click listener replaces the one left on the recycled row.
		if (groups.get(position).getStatus() == 0) {
			holder.quitImage.setImageResource(R.drawable.btn_group_add);
			holder.quitImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Without a network, no request is sent and only a toast is shown. Otherwise
					// the dialog stays up until the request path dismisses it.
					if (http.isNetworkAvailable()){
						dialog.show();
						joinGroup(activity.userId, group.getId() + "");						
					} else {
						DialogUtil.showToastText(activity, "服务器连接失败", Toast.LENGTH_SHORT);
					}
				}
			});
		} else {
			holder.quitImage.setImageResource(R.drawable.btn_group_exit);
			holder.quitImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (http.isNetworkAvailable()){
						dialog.show();
						quitGroup(activity.userId, group.getId() + "");
					} else {
						DialogUtil.showToastText(activity, "服务器连接失败", Toast.LENGTH_SHORT);
					}
				}
			});
		}
		// The low bit of the position picks the background: even rows are white and odd rows are
		// gray1.
		view.setBackgroundResource((position & 1) == 0 ? R.color.white : R.color.gray1); 
		return view;
	}
	
	class GroupListViewHolder{
		TextView name;
		TextView count;
		TextView intro;
		ImageView quitImage;
		View expandView;
	}
	
	protected void joinGroup(String userId, String groupId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("group_id", groupId);
		http.getHttpUtils().send(
				HttpRequest.HttpMethod.POST,
				"https://www.learning.example/tm/device/group!join.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The server replies 1 on success, and the reload then dismisses the
						// dialog. Any other reply dismisses it here.
						if ("1".equals(responseInfo.result)) {
							loadGroups();
						} else {
							dialog.dismiss();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						DialogUtil.showToastText(activity, "服务器连接失败", Toast.LENGTH_SHORT);
					}

				});
	}

	protected void quitGroup(String userId, String groupId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("group_id", groupId);
		http.getHttpUtils().send(
				HttpRequest.HttpMethod.POST,
				"https://www.learning.example/tm/device/group!quit.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// On a reply of 1, the list reloads and the activity also refreshes the
						// user information. Any other reply closes the dialog and shows the
						// connection-failure toast. A transport failure only closes the dialog.
						if ("1".equals(responseInfo.result)) {
							loadGroups();
							activity.loadUserInfo();
						} else {
							dialog.dismiss();
							DialogUtil.showToastText(activity, "服务器连接失败", Toast.LENGTH_SHORT);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}

				});
	}

	/**
	 * The list is downloaded to group.json under the user's JSON directory and then parsed from
	 * that file. On both outcomes the dialog is closed first.
	 */
	public void loadGroups() {
		final String path = MyApplication.getUserJsonDir()
				+ "/group.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", activity.userId);
		http.getHttpUtils().download(
				HttpRequest.HttpMethod.POST,
				"https://www.learning.example/tm/device/group!list.do", path, params,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog.dismiss();
						ArrayList<GroupList> groups = groupStore.parseGroups(path);
						ArrayList<GroupList> attendGroups = new ArrayList<GroupList>();
						// Groups with status 1 are collected so that a view with showAll false can
						// be refreshed without a second request.
						for (int i = 0; i < groups.size(); i++) {
							if (groups.get(i).getStatus() == 1)
								attendGroups.add(groups.get(i));
						}
						if (!showAll)
							updateGroups(attendGroups, showAll);
						else
							updateGroups(groups, showAll);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}
				});
	}
}
