/*
 * Lets the user choose where downloads go, stored as the boolean "isStorage" in the shared
 * preferences: true for the cb box and false for the cb2 box. The screen shows the free and total
 * space for each location. The two boxes behave like radio buttons: each checked-change handler
 * unchecks the other box and commits the flag, and each click handler stops the selected box from
 * being unchecked.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.cache.StorageUtils;
import com.callerix.cloudclassroom_xjgb.tools.StorageUtils2;
import com.callerix.cloudclassroom_xjgb.util.StorageUtil;

public class DownloadLocationActivity extends BaseActivity{
	
	private CheckBox cbSdStorage;
	private CheckBox cbInternalStorage;
	private TextView tvSizeSd;
	private TextView tvSizeInternal;
	private RelativeLayout rlSdStorage;
	/**
	 * A single editor is reused for every commit on this screen.
	 */
	private SharedPreferences.Editor storageEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_location);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.download_loaction_manage);
		cbSdStorage = (CheckBox) findViewById(R.id.cb);
		cbInternalStorage = (CheckBox) findViewById(R.id.cb2);
		tvSizeSd = (TextView) findViewById(R.id.tv_size1);
		tvSizeInternal = (TextView) findViewById(R.id.tv_size2);
		rlSdStorage = (RelativeLayout) findViewById(R.id.rl_sd_storage);
		
		storageEditor = preferences.edit();
		
		// The first size line formats StorageUtil byte counts. The second is filled only when
		// StorageUtils2 reports external storage, and its values are passed as they are.
		tvSizeSd.setText(getResources().getString(R.string.download_loaction_size, StorageUtil.formatBytes(StorageUtil.getAvailableSize()), StorageUtil.formatBytes(StorageUtil.getTotalSize())));
		if(StorageUtils2.hasExternalStorage(this)){
			rlSdStorage.setVisibility(View.VISIBLE);
			tvSizeInternal.setText(getResources().getString(R.string.download_loaction_size, StorageUtils2.getAvailableSize(this), StorageUtils2.getTotalSize(this)));
		}
		else{
			rlSdStorage.setVisibility(View.GONE);
		}
		
		// A saved false is kept only while StorageUtils.isExternalStorageReady() holds. Otherwise
		// true is written, including on first run, where the default is true. For example, a saved
		// false with storage not ready checks the first box and stores true.
		if(!preferences.getBoolean("isStorage", true) && StorageUtils.isExternalStorageReady()){
			cbSdStorage.setChecked(false);
			cbInternalStorage.setChecked(true);
			storageEditor.putBoolean("isStorage", false);
			storageEditor.commit();
		}
		else{
			cbSdStorage.setChecked(true);
			cbInternalStorage.setChecked(false);
			storageEditor.putBoolean("isStorage", true);
			storageEditor.commit();
		}
		
		// Calling setChecked on the other box fires its handler with isChecked false, which does
		// nothing, so the two handlers do not loop.
		cbSdStorage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cbInternalStorage.setChecked(false);
					cbSdStorage.setChecked(true);
					storageEditor.putBoolean("isStorage", true);
					storageEditor.commit();
				}
			}
		});
		
		cbSdStorage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onClick runs after the toggle. If the click unchecked this box, it is checked
				// again, which also re-runs the checked-change handler, so one box always stays
				// selected.
				if(!((CheckBox)v).isChecked()){
					cbSdStorage.setChecked(true);
					storageEditor.putBoolean("isStorage", true);
					storageEditor.commit();
				}
			}
		});
		
		cbInternalStorage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cbSdStorage.setChecked(false);
					cbInternalStorage.setChecked(true);
					storageEditor.putBoolean("isStorage", false);
					storageEditor.commit();
				}
			}
		});
		
		cbInternalStorage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the first box's click guard for the false choice, keeping cb2 selected
				// once chosen.
				if(!((CheckBox)v).isChecked()){
					cbInternalStorage.setChecked(true);
					storageEditor.putBoolean("isStorage", false);
					storageEditor.commit();
				}
			}
		});
	}
}
