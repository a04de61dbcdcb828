/*
 * Hub screen for one group. It reads the group name, id and uuid from the "bun" bundle, shows the
 * name as its title and opens one of five screens when a row is tapped; every row passes the uuid,
 * and the member-list row also passes the id. onStart reads the unread-notice count for this uuid
 * from the inherited databaseManager. Because this runs each time the screen returns to the
 * foreground, the badge updates after the notification screen closes.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.view.BadgeView;

public class GoGroupActivity extends BaseActivity implements View.OnClickListener
{
	private TextView titleView;
	private RelativeLayout groupListLayout;
	private RelativeLayout photoLayout;
	private RelativeLayout chatLayout;
	private RelativeLayout teachResLayout;
	private RelativeLayout notificationLayout;
	private ImageView backButton;
	private String groupName;
	private int groupId;
	private String uuid;
	private BadgeView badgeView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gogroup);

		// The intent must carry a "bun" bundle, or getBundleExtra returns null and these reads
		// throw; a missing group_id reads as 0.
		groupName = getIntent().getBundleExtra("bun").getString("group_name");
		groupId = getIntent().getBundleExtra("bun").getInt("group_id");
		uuid = getIntent().getBundleExtra("bun").getString("uuid");
		// Binds the views, so it must run before titleView is used on the next line and before
		// onStart touches badgeView.
		loadUserInfo();
		titleView.setText(groupName);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Worked case: 3 unread notices make the badge visible with the text "3"; 0 hides the
		// badge entirely.
		int count = databaseManager.countUnreadNotices(uuid);
		if (count > 0) {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setText(count + "");
		} else
		{
			badgeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the title, back button, five rows and badge, and makes this activity the click
	 * listener of the back button and each row; onClick then dispatches on the view id.
	 */
	private void loadUserInfo()
	{
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.iv_back);
		groupListLayout = (RelativeLayout) findViewById(R.id.liner1);
		teachResLayout = (RelativeLayout) findViewById(R.id.liner4);
		notificationLayout = (RelativeLayout) findViewById(R.id.liner5);
		photoLayout = (RelativeLayout) findViewById(R.id.liner2);
		chatLayout = (RelativeLayout) findViewById(R.id.liner3);
		badgeView = (BadgeView) findViewById(R.id.badgeView);

		backButton.setOnClickListener(this);
		groupListLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		teachResLayout.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.iv_back:
			GoGroupActivity.this.finish();
			break;
		// Opens the member list. The "name" extra set below becomes that screen's title and also
		// decides which endpoint it queries.
		case R.id.liner1:
			Intent intent = new Intent(GoGroupActivity.this,
					GroupListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("group_id", groupId);
			bundle.putString("uuid", uuid);
			bundle.putString("name", getResources().getString(R.string.grouplist));
			intent.putExtra("bun", bundle);
			startActivity(intent);
			break;
		case R.id.liner2:
			// The photo and chat screens each get the uuid and a fixed title string.
			Intent photoIntent = new Intent();
			photoIntent.setClass(GoGroupActivity.this, PhotoActivity.class);
			photoIntent.putExtra("uuid", uuid);
			photoIntent.putExtra("name", "班级相册");
			startActivity(photoIntent);
			break;
		case R.id.liner3:
			Intent chatIntent = new Intent();
			chatIntent.setClass(GoGroupActivity.this, ChatActivity.class);
			chatIntent.putExtra("uuid", uuid);
			chatIntent.putExtra("name", "班级交流");
			startActivity(chatIntent);
			break;
		case R.id.liner4:
			Intent reIntent = new Intent(GoGroupActivity.this,
					TeachResActivity.class);
			Bundle bundles = new Bundle();
			bundles.putString("uuid", uuid);
			reIntent.putExtra("bun", bundles);
			startActivity(reIntent);
			break;
		// The notification screen receives the group uuid under the key "relation_id", not "uuid".
		case R.id.liner5:
			Intent notificationIntent = new Intent(GoGroupActivity.this,
					NotificationActivity.class);
			notificationIntent.putExtra("relation_id", uuid);
			startActivity(notificationIntent);
			break;
		}
	}

}
