/*
 * Image picker that starts each session with the shared ImageSelection.selectedImages list
 * cleared. AlbumLoader's albums are flattened into one reversed list and shown through
 * CameraSelectAdapter. Toggling a cell updates both the shared selection and the local
 * selectedPaths list, capped at ActivityRegistry.maxSelect, and refreshes the confirm button's
 * count label. Confirm returns selectedPaths under the "image" extra of the launching intent.
 * Cancel and back both set the intent's class to PhotoActivity, and cancel also empties the shared
 * selection. Every exit path reports RESULT_OK. While the activity exists, a
 * "data.broadcast.action" broadcast redraws the grid.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CameraSelectAdapter;
import com.callerix.cloudclassroom_xjgb.album.AlbumLoader;
import com.callerix.cloudclassroom_xjgb.album.ActivityRegistry;
import com.callerix.cloudclassroom_xjgb.album.ImageBucket;
import com.callerix.cloudclassroom_xjgb.album.ImageItem;
import com.callerix.cloudclassroom_xjgb.album.ImageSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the images of all albums on the device in a grid
 * and lets the user pick some of them.
 */
public class AlbumActivity extends Activity {
		
	/**
	 * Replaced on every onCreate by initViews with the loader's current album list.
	 */
	public static List<ImageBucket> albumFolders;
	static Activity currentActivity;
	public static List<String> imagePaths=new ArrayList<String>();

	private CameraSelectAdapter imageAdapter; 
	
	private GridView imageGrid;       
	private TextView emptyView;        
	private Button cancelButton;       
	private Button okButton;
	private Intent resultIntent;
	private Context activityContext;
	
	private ArrayList<ImageItem> imageItems;
	private AlbumLoader albumLoader;
	
	/**
	 * Kept alongside ImageSelection.selectedImages but holding paths; this list, not the shared
	 * one, is what the caller receives.
	 */
	ArrayList<String> selectedPaths=new ArrayList<String>();
	
	public static Bitmap noPicturesBitmap;                             
	/** 接收数据变化广播，刷新列表 */
	BroadcastReceiver dataChangeReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			imageAdapter.notifyDataSetChanged();
		}
	};                            

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		// The shared selection is emptied here, and selectedPaths is a new field in each instance,
		// so both lists start a session empty together.
		ImageSelection.selectedImages.clear();
		ActivityRegistry.activities.add(this);
		currentActivity = AlbumActivity.this;
		activityContext = this;		
		IntentFilter filter=new IntentFilter("data.broadcast.action");
		// Registered for the whole activity lifetime and unregistered in onDestroy.
		registerReceiver(dataChangeReceiver,filter);
		
		noPicturesBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_camera_no_pictures);

		// initViews must run first: it creates imageAdapter and okButton, which setListeners and
		// updateConfirmButton use.
		initViews();
				
		setListeners();
				
		updateConfirmButton();
	}
		
	private void initViews(){
		albumLoader = AlbumLoader.getInstance();
		albumLoader.init(getApplicationContext());
		albumFolders = albumLoader.getAlbums(false);
		imageItems=new ArrayList<ImageItem>();
		// Example: albums holding [a,b] and [c] give [a,b,c]. After the reverse, c, the last image
		// of the last album, is shown first.
		for(int i=0;i<albumFolders.size();i++)
		{
			imageItems.addAll(albumFolders.get(i).images);
		}
		Collections.reverse(imageItems);
		cancelButton = (Button) this.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new CancelClickListener());
		resultIntent=this.getIntent();
		resultIntent.getExtras();
		imageGrid = (GridView) findViewById(R.id.myGrid);
		// The adapter is given the shared selection list itself, not a copy made here.
		imageAdapter = new CameraSelectAdapter(this, imageItems, ImageSelection.selectedImages);
		imageGrid.setAdapter(imageAdapter);
		emptyView = (TextView) findViewById(R.id.myText);
		imageGrid.setEmptyView(emptyView);
		okButton = (Button) this.findViewById(R.id.ok_button);
		okButton.setText("完成(" + ImageSelection.selectedImages.size() + "/" + ActivityRegistry.maxSelect + ")");
	}

	private void setListeners(){
		imageAdapter.setOnItemToggleListener(new CameraSelectAdapter.OnToggleListener() {

			@Override
			public void onToggle(ToggleButton v, int position,
					boolean toggleValue, Button button) {
				
				// The cap check runs before toggleValue is read. Example with maxSelect 9 and 9
				// selected: tapping a selected image unchecks it through deselectItem and leaves
				// 8. Tapping an unselected one shows the toast and keeps 9.
				if(ImageSelection.selectedImages.size()>=ActivityRegistry.maxSelect){
					v.setChecked(false);
					button.setVisibility(View.GONE);
					if(!deselectItem(imageItems.get(position))){
						Toast.makeText(AlbumActivity.this, R.string.only_choose_num,200).show();				
					}
					return;
				}

				// Both lists are updated on every toggle, so a path is returned only for an image
				// that is still selected.
				if(toggleValue){
					button.setVisibility(View.VISIBLE);
					ImageSelection.selectedImages.add(imageItems.get(position));
					okButton.setText("完成(" + ImageSelection.selectedImages.size()
					+ "/" + ActivityRegistry.maxSelect + ")");
					selectedPaths.add(imageItems.get(position).getPath());
				} else {
					ImageSelection.selectedImages.remove(imageItems.get(position));
					selectedPaths.remove(imageItems.get(position).getPath());
					button.setVisibility(View.GONE);
					okButton.setText("完成(" + ImageSelection.selectedImages.size()
					+ "/" + ActivityRegistry.maxSelect + ")");
				}
				
				// Re-evaluated after every change, so the button becomes clickable on the first
				// selection and stops being clickable after the last one is removed.
				updateConfirmButton();
			}
		});
		okButton.setOnClickListener(new ConfirmClickListener());
	}
	
	/**
	 * Removes the item from the currently selected images if it is there.
	 * 
	 * Returns true if the item was removed, false if it was not selected.
	 */
	private boolean deselectItem(ImageItem item){
		// Both lists shrink together and the label is refreshed. The caller uses the return value
		// to decide whether to show the limit toast.
		if(ImageSelection.selectedImages.contains(item)){
			ImageSelection.selectedImages.remove(item);
			selectedPaths.remove(item.getPath());
			okButton.setText("完成(" + ImageSelection.selectedImages.size() + "/" + ActivityRegistry.maxSelect + ")");
			return true;
		}
		return false;	
	}
	
	public void updateConfirmButton() {
		// With nothing selected the button stops being clickable, so ConfirmClickListener cannot
		// return an empty selection.
		if (ImageSelection.selectedImages.size() > 0) {
			okButton.setText("完成(" + ImageSelection.selectedImages.size() + "/" + ActivityRegistry.maxSelect + ")");
			okButton.setPressed(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
		} else {
			okButton.setText("完成(" + ImageSelection.selectedImages.size() + "/" + ActivityRegistry.maxSelect + ")");
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	private class CancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cancel empties the shared selection before returning, yet it still reports
			// RESULT_OK.
			ImageSelection.selectedImages.clear();
			resultIntent.setClass(activityContext, PhotoActivity.class);
			AlbumActivity.this.setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	private class ConfirmClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			// The launching intent is reused, so any extras it already carried go back with the
			// selected paths.
			resultIntent.putStringArrayListExtra("image", selectedPaths);
			AlbumActivity.this.setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the launching intent with only its class changed; this call adds no "image"
		// extra.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resultIntent.setClass(activityContext, PhotoActivity.class);
			AlbumActivity.this.setResult(RESULT_OK, resultIntent);
			finish();
		}
		// Returning false leaves every key unconsumed, so other keys keep their default handling.
		return false;
	}

	@Override
	protected void onRestart() {
		// ImageSelection.selectedImages is static and can change while this screen is stopped, so
		// the button is refreshed on return.
		updateConfirmButton();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(dataChangeReceiver);
	}
}
