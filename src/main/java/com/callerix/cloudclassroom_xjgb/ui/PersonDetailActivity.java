/*
 * Shows one group member, passed in the intent as a serialized GroupUser, and offers to dial, text
 * or save them as a phone contact. onCreate sets the avatar placeholders on bitmapUtils before
 * initViews starts the avatar load, so that load uses them. The back arrow and the three action
 * buttons share onClick, which either builds an intent from the member's mobile number or calls
 * addToContacts.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.GroupUser;

/********************************************
 * 功能说明：人员信息Activity
 * 
 * 
 ********************************************/

public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set once in onCreate from the "Serializable" extra; every view and action reads from it.
	 */
	private GroupUser groupUser;
	private Uri uri;
	/**
	 * Reused by the dial and message clicks; each click overwrites it with a new intent.
	 */
	private Intent intent;

	Boolean defaultFlag = true;

	private boolean editFlag = false;
	private boolean activeFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);

		groupUser = (GroupUser) getIntent().getSerializableExtra("Serializable");
		// Loading and failure both show the same blank-person image, so a missing avatar looks
		// like one still loading.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);

		initViews();
	}

	private void initViews() {
		TextView titileTv = (TextView) this.findViewById(R.id.tv_title);
		ImageView ivSend = (ImageView) this.findViewById(R.id.iv_back);
		LinearLayout btn_phone = (LinearLayout) this.findViewById(R.id.btn_phone);
		LinearLayout btn_message = (LinearLayout) this.findViewById(R.id.btn_message);
		LinearLayout btn_addContact = (LinearLayout) this.findViewById(R.id.btn_addContact);
		titileTv.setText(getResources().getString(R.string.person_detail));
		ivSend.setOnClickListener(this);
		TextView sexFolkTv = (TextView) findViewById(R.id.tv_sex_folk);
		btn_phone.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		btn_addContact.setOnClickListener(this);

		ImageView ivAvatar = (ImageView) findViewById(R.id.iv);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvTel = (TextView) findViewById(R.id.tv_tel);
		TextView tvEmail = (TextView) findViewById(R.id.tv_email);
		TextView tvPost = (TextView) findViewById(R.id.tv_post);
		// getAvatar is appended to a fixed host, so it is used as a path on that host.
		bitmapUtils.display(ivAvatar, "https://cdn.portal.example" + groupUser.getAvatar());
		tvName.setText(groupUser.getRealname());
		tvEmail.setText(groupUser.getEmail());
		tvTel.setText(groupUser.getMobile());
		tvPost.setText(groupUser.getIntroduction());

		// getSex and getFolk share one line, joined by a comma.
		sexFolkTv.setText(groupUser.getSex()+","+groupUser.getFolk());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_phone:
				// ACTION_DIAL only fills the number into the dialer; the user still has to start
				// the call.
				intent = new Intent(Intent.ACTION_DIAL);
				uri = Uri.parse("tel://" + groupUser.getMobile());
				intent.setData(uri);
				startActivity(intent);
				break;
			case R.id.btn_message:
				intent = new Intent(Intent.ACTION_VIEW);
				// smsto: opens a messaging app addressed to the member's mobile number.
				uri = Uri.parse("smsto:" + groupUser.getMobile());
				intent.setData(uri);
				startActivity(intent);
				break;
			case R.id.btn_addContact:
				// A failure from the contacts provider is logged and reported with a toast.
				try {
					addToContacts();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "添加联系人失败", Toast.LENGTH_SHORT).show();
				}
				break;

		}
	}

	/**
	 * Inserts an empty raw contact, reads its id from the returned URI, then adds two data rows
	 * under that id: the name, then the phone number. The raw contact must exist first because
	 * each data row refers to it through raw_contact_id. Provider exceptions are not caught here;
	 * onClick handles them.
	 */
	private void addToContacts() {
		Uri rawContactUri = Uri
				.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = getContentResolver();

		ContentValues values = new ContentValues();
		// ContentUris.parseId reads the trailing number of the new row's URI, e.g. an insert
		// returning .../raw_contacts/57 gives 57.
		long contact_id = ContentUris.parseId(resolver.insert(
				rawContactUri, values));

		Uri uri = Uri.parse("content://com.android.contacts/data");

		values.put("raw_contact_id", contact_id);
		values.put("mimetype",
				"vnd.android.cursor.item/name");
		values.put("data1", groupUser.getRealname());
		resolver.insert(uri, values);

		// Cleared between rows so each insert carries only its own columns.
		values.clear();

		values.put("raw_contact_id", contact_id);
		values.put("mimetype",
				"vnd.android.cursor.item/phone_v2");
		values.put("data1", groupUser.getMobile());
		resolver.insert(uri, values);
		values.clear();

		// Reached only if every insert returned without throwing.
		Toast.makeText(getApplicationContext(), "添加联系人成功", Toast.LENGTH_SHORT).show();
	}

}
