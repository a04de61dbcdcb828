/*
 * A dialog-style picker that returns image paths to its caller as a "photo_path" string list on
 * the intent that started it. Taking a photo first inserts an empty MediaStore entry and tells the
 * camera to write into it; picking opens AlbumActivity. onActivityResult passes OK results to
 * handleResult, which reads the album's list or looks up the camera file's path. It finishes with
 * RESULT_OK only when at least one path remains. photoUri is saved in the instance state, so a
 * camera result can still be resolved if the activity is recreated meanwhile.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.R;

import java.io.File;
import java.util.ArrayList;

public class SelectPicActivity extends BaseActivity implements View.OnClickListener {
	private Button takePhotoButton;// 拍照

	private Button pickPhotoButton;// 从相册里面选取照片

	private Button cancelButton;// 取消

	/**
	 * The launching intent, reused as the result so the caller's own extras come back along with
	 * photo_path.
	 */
	private Intent resultIntent;

	private int selectMode;

	private LinearLayout dialogLayout;

	/**
	 * Request codes for onActivityResult; handleResult treats any code other than photoPicked as a
	 * camera result.
	 */
	final private int photoTaken = 1;

	/**
	 * File path of the captured photo, read from the MediaStore DATA column.
	 */
	private String picturePath;

	/**
	 * MediaStore entry created before the camera starts; it is saved in onSaveInstanceState so it
	 * survives recreation.
	 */
	private Uri photoUri;

	final private int photoPicked = 2;
	
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	static Activity currentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		currentActivity = this;
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		dialogLayout.setOnClickListener(this);
		takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
		takePhotoButton.setOnClickListener(this);
		pickPhotoButton = (Button) findViewById(R.id.btn_pick_photo);
		pickPhotoButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		resultIntent = getIntent();
		selectMode = resultIntent.getIntExtra("set", 0);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, recreating the activity while the camera is open would lose the entry the
		// camera writes into.
		outState.putParcelable("photoUri", photoUri);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			launchCamera();
			break;
		case R.id.btn_pick_photo:
			Intent it = new Intent(this, AlbumActivity.class);
			startActivityForResult(it, photoPicked);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		// Taps on the surrounding layout, or on any other view, close the picker without a result.
		case R.id.dialog_layout:
			finish();
			break;
		default:
			finish();
			break;
		}

	}



	private void launchCamera() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Images.Media.DISPLAY_NAME, "testing");
		cv.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
		cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The entry exists before the camera runs, which is why onActivityResult deletes it when
		// the capture is not confirmed.
		photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		startActivityForResult(openCameraIntent, photoTaken);
	}

	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
		 // Any touch that reaches the activity itself closes it.
		 finish();
		 return super.onTouchEvent(event);

	 }
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed results leave the screen open; an unused camera entry is removed.
		if (resultCode == Activity.RESULT_OK) {
			handleResult(requestCode, intent);
		} else if (requestCode == photoTaken && photoUri != null) {
			getContentResolver().delete(photoUri, null, null);
			photoUri = null;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void handleResult(int requestCode, Intent intent) {
		ArrayList<String> picturePaths = new ArrayList<String>();
		if (requestCode == photoPicked) {
			if (intent == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			// The album must return its selection under the "image" extra.
			picturePaths = intent.getStringArrayListExtra("image");
		} else {
			String[] pojo = { MediaStore.Images.Media.DATA };
			// Resolves the content URI to its DATA column, the file path of the image the camera
			// wrote.
			Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				cursor.moveToFirst();
				picturePath = cursor.getString(columnIndex);
				cursor.close();
			}
			// A zero-length file counts as no photo, for example when the camera reported OK
			// without writing anything.
			if (picturePath != null && new File(picturePath).length() > 0) {
				picturePaths.add(picturePath);
			}
		}
		// An empty list keeps the picker open and shows an error toast instead of returning
		// nothing.
		if (picturePaths.size() > 0) {
			resultIntent.putStringArrayListExtra("photo_path", picturePaths);
			setResult(RESULT_OK, resultIntent);
			finish();
		} else {
			Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
		}
	}

}
