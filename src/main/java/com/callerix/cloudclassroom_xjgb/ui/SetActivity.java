/*
 * Runs the settings screen: avatar change, password change and reset, video download clarity,
 * cache clearing, an about box and logout. onClickImg handles buttons in the main layout and opens
 * popups, and the popups' own buttons route to onClick. An avatar change passes from camera or
 * gallery through onActivityResult (request codes 1, 2 and 3) into uploadAvatar and then
 * handleUploadResponse, with the shared picFile and tempPicFile that initPicPaths prepares.
 * Password change and reset read their popup fields, validate them, and post to the server only
 * when the network is available, showing loadingDialog until a callback dismisses it.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.util.DesCipher;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.ImageUtil;
import com.callerix.cloudclassroom_xjgb.util.PrefsStore;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.receiver.NetworkStateService;
import com.callerix.cloudclassroom_xjgb.view.CircularImage;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity implements View.OnClickListener {

	// 头像
	private CircularImage avatarImage;
	// 用户名
	private TextView userNameText;
	// 弹窗定位用的布局
	private LinearLayout contentLayout;
	// 照片选择弹窗
	private PopupWindow photoPopup;
	// 修改密码弹窗
	private PopupWindow changePasswordPopup;
	// 关于弹窗
	private PopupWindow aboutPopup;
	// 重置密码弹窗
	private PopupWindow resetPasswordPopup;
	// 拍照按钮
	private TextView takePhotoButton;
	// 相册选择按钮
	private TextView pickPhotoButton;
	// 拍照保存的照片地址
	private String picPath;
	/**
	 * Fixed path for the crop or gallery output. Unlike picPath it is the same on every call, so
	 * each new pick or crop overwrites the same file.
	 */
	private String tempPicPath;
	private File picFile;
	private File tempPicFile;
	// 旧密码
	private EditText oldPasswordEdit;
	// 新密码
	private EditText newPasswordEdit;
	// 再次确认的密码
	private EditText confirmPasswordEdit;
	// 重置密码用户名编辑框
	private EditText realNameEdit;
	// 重置密码身份证编辑框
	private EditText identityEdit;

	// 旧密码字符串
	private String oldPassword;
	// 新密码字符串
	private String newPassword;
	// 再次确认的密码字符串
	private String confirmPassword;
	// 重置密码的用户名
	private String userName;
	// 重置密码的身份证
	private String loginName2;
	// 重置密码弹窗重置按钮
	private ImageView resetPasswordButton;
	// 下载的视频清晰度选择弹窗内的勾
	private ImageView undamageTick, standardTick, superbTick;

	/**
	 * Edge in pixels of the square image asked for by both the gallery pick and the camera crop.
	 */
	private int cropSize = 300;
	/**
	 * Clarity chosen in the popup: 1, 2 or 3 for the undamage, standard and superb rows. It is
	 * written to the downkey preference only on confirm, and 2 matches that preference's default.
	 */
	private int downloadClarity = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		initViews();

		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
		// The avatar address is the server base with schoolId appended. nullpic shows while the
		// image loads and if loading fails.
		bitmapUtils.display(avatarImage, "https://www.portal.example:8080" + schoolId);
		userNameText.setText(deviceCode);
		// If the activity is recreated while the camera app runs, the saved picPath is restored so
		// the camera's output can still be found. initPicPaths runs first to rebuild tempPicFile,
		// then its fresh timestamped picPath is replaced by the saved one.
		if (savedInstanceState != null && savedInstanceState.getString("picPath") != null) {
			initPicPaths();
			picPath = savedInstanceState.getString("picPath");
			picFile = new File(picPath);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output location across recreation; onCreate reads it back.
		outState.putString("picPath", picPath);
	}

	private void initViews() {
		// 头像
		avatarImage = (CircularImage) findViewById(R.id.roundImage_two_border);
		// 用户名
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		// contentLayout is the anchor each popup is shown centred on.
		contentLayout = (LinearLayout) findViewById(R.id.scr_ll);

		// 标题
		TextView tvBarName = (TextView) findViewById(R.id.tv_bar_name);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvBarName.setText(R.string.shezhi);
	}

	// 设置图片文件路径
	private void initPicPaths() {
		// A 14-digit yyyyMMddHHmmss stamp makes the name pic_<stamp>.jpg, which is unique per
		// second only, so two calls within one second give the same path.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = sdf.format(new Date());
		fileName = MyApplication.getImageDir() + "/pic_" + fileName + ".jpg";
		// The parent folders of both files are created below if missing, so the camera, picker and
		// crop have somewhere to write.
		tempPicPath = MyApplication.getImageDir() + "/tmp_pic_icon.jpg";
		picPath = fileName;
		// 创建文件对象
		picFile = new File(picPath);
		// 判断父文件夹是否存在
		if (!picFile.getParentFile().exists()) {
			// 在磁盘创建父文件夹路径
			picFile.getParentFile().mkdirs();
		}
		// 创建文件对象
		tempPicFile = new File(tempPicPath);
		// 判断父文件夹是否存在
		if (!tempPicFile.getParentFile().exists()) {
			// 在磁盘创建父文件夹路径
			tempPicFile.getParentFile().mkdirs();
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

	// 设置界面按钮点击
	public void onClickImg(View view) {
		((TextView) loadingDialog.findViewById(R.id.tv_content)).setText(getResources().getString(R.string.dialog_loading));
		switch (view.getId()) {
		// 重置密码
		case R.id.btn_reset: {
			// 显示重置密码弹窗
			View resetPasswoedView = LayoutInflater.from(activity).inflate(R.layout.activity_reset_password, null);
			identityEdit = (EditText) resetPasswoedView.findViewById(R.id.tv_identity);
			realNameEdit = (EditText) resetPasswoedView.findViewById(R.id.tv_realname);
			resetPasswordButton = (ImageView) resetPasswoedView.findViewById(R.id.reset_password);
			resetPasswordButton.setOnClickListener(this);
			// The popup is two fifths of the screen wide, e.g. 512 px on a 1280 px screen. The
			// background drawable lets a PopupWindow close on an outside touch or the back key on
			// older Android.
			resetPasswordPopup = new PopupWindow(resetPasswoedView, MyApplication.getScreenWidth() * 2 / 5, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
			resetPasswordPopup.setFocusable(true);
			resetPasswordPopup.setBackgroundDrawable(new BitmapDrawable());
			resetPasswordPopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
			resetPasswordPopup.setOutsideTouchable(true);
			break;
		}
		// 修改头像按钮
		case R.id.btn0: {
			// 显示拍照、相册选择弹窗
			View photoView = LayoutInflater.from(activity).inflate(R.layout.select_pic, null);
			takePhotoButton = (TextView) photoView.findViewById(R.id.btn_take_photo);
			takePhotoButton.setOnClickListener(this);
			pickPhotoButton = (TextView) photoView.findViewById(R.id.btn_pick_photo);
			pickPhotoButton.setOnClickListener(this);

			// Fresh paths are made before either choice, so takePhoto and pickPhoto both have a
			// file to write to.
			initPicPaths();

			// One fifth of the screen width, e.g. 256 px on a 1280 px screen.
			photoPopup = new PopupWindow(photoView, MyApplication.getScreenWidth() * 1 / 5, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
			photoPopup.setFocusable(true);
			photoPopup.setBackgroundDrawable(new BitmapDrawable());
			photoPopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
			photoPopup.setOutsideTouchable(true); // 设置popupWindow外部可点击
			break;
		}
		// 个人资料按钮
		case R.id.btn1: {
			Intent intent = new Intent(SetActivity.this, UserInfoConfirmationActivity.class);
			startActivity(intent);
			break;
		}
		// 设置清晰度
		case R.id.btn6: {
			showClarityPopup();
			break;
		}
		case R.id.btn2:
			checkVersion(1);
			break;
		// 关于按钮
		case R.id.btn3:
			View aboutView = LayoutInflater.from(activity).inflate(R.layout.activity_about, null);
			TextView versionText = (TextView) aboutView.findViewById(R.id.tv_version);
			versionText.setText(FileUtil.getVersionName());

			// Two fifths of the screen wide and four fifths high, e.g. 512 by 640 px on a 1280 by
			// 800 screen.
			aboutPopup = new PopupWindow(aboutView, MyApplication.getScreenWidth() * 2 / 5, MyApplication.getScreenHeight() * 4 / 5, false);
			aboutPopup.setFocusable(true);
			aboutPopup.setBackgroundDrawable(new BitmapDrawable());
			aboutPopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
			aboutPopup.setOutsideTouchable(true);
			break;
		// 清除缓存
		case R.id.btn4: {
			// loadUserInfo clears the image caches and the files of other users; see that method.
			loadUserInfo();
			break;
		}

		// 退出按钮
		case R.id.iv_exit:
			// 退出之前清除用户信息，只保留用户名和密码
			String userID = preferences.getString("username", "no");
			// Both values fall back to "no" when absent, and that fallback is written back as it
			// is.
			String userPWD = preferences.getString("password", "no");
			// Every file in the app's shared_prefs folder is deleted. Afterwards user_id is
			// removed and only username and password are put back through the editor.
			clearDirectory(new File(context.getApplicationInfo().dataDir + "/shared_prefs"));
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove("user_id");
			editor.putString("username", userID);
			editor.putString("password", userPWD);
			editor.commit();

			// 退出前取消正在进行的下载
			if (databaseManager.hasUnfinishedDownloads()) {
				// Each course still downloading has its HttpHandler looked up by course sco id in
				// DownloadManager2.handlers and cancelled; a course with no registered handler is
				// skipped.
				List<Download_Course> downloadingCourses = databaseManager.findDownloadingCourses();
				for (int i = 0; i < downloadingCourses.size(); i++) {
					String courseId = downloadingCourses.get(i).getCourse_sco_id();
					HttpHandler<File> handler = DownloadManager2.handlers.get(courseId);
					if (handler != null) {
						handler.cancel();
					}
				}

				// Runs after the cancels, and only when unfinished downloads were found.
				databaseManager.migrateDownloadStatuses();
			}

			// Clears the statically held database instance so this session's instance is not
			// reused after logout.
			CourseDatabase.instance = null;
			// 停止网络监听service
			stopService(new Intent(SetActivity.this, NetworkStateService.class));

			// 跳转至登录界面
			Intent intent = new Intent(activity, LoginActivity.class);
			// If LoginActivity is already in the task, the activities above it are closed rather
			// than a new copy stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	// 弹窗中的按钮点击
	@Override
	public void onClick(View v) {
		// Handles the back arrow and the buttons inside the popups that this screen builds.
		switch (v.getId()) {
		// 返回按钮
		case R.id.iv_back:
			finish();
			break;
		// 密码修改弹窗中确定button
		case R.id.Change_password:
			changePassword();
			break;
		// 点击拍照按钮
		case R.id.btn_take_photo:
			takePhoto();
			// The popup is dismissed after the camera intent has been started.
			photoPopup.dismiss();
			break;
		// 点击相册选择按钮
		case R.id.btn_pick_photo:
			pickPhoto();
			photoPopup.dismiss();
			break;
		// 重置密码确定按钮事件
		case R.id.reset_password:
			resetPassword();
			break;
		// After showClarityPopup has run, photoPopup holds the clarity popup, so this closes it.
		// The tick choice is saved only here.
		case R.id.iv_confirm:
			photoPopup.dismiss();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("downkey", downloadClarity);
			editor.commit();
			break;
		// Tapping a row moves the tick and remembers the value, but saves nothing until confirm.
		case R.id.rl_undamage:
			hideTicks();
			undamageTick.setVisibility(View.VISIBLE);
			downloadClarity = 1;
			break;
		case R.id.rl_standard:
			hideTicks();
			standardTick.setVisibility(View.VISIBLE);
			downloadClarity = 2;
			break;
		case R.id.rl_superb:
			hideTicks();
			superbTick.setVisibility(View.VISIBLE);
			downloadClarity = 3;
			break;
		default:
			break;
		}
	}

	/**
	 * 从相册选择图片
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Gallery pick with crop extras. The picker writes a 1:1, cropSize by cropSize image to
		// tempPicFile, and the result returns under request code 2.
		intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
		intent.putExtra("output", Uri.fromFile(tempPicFile));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropSize);
		intent.putExtra("outputY", cropSize);
		startActivityForResult(intent, 2);
	}

	/**
	 * 拍照选择图片
	 */
	private void takePhoto() {
		// The camera writes the full image to picFile. Request code 1 then sends it on to
		// cropImage.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", Uri.fromFile(picFile));
		startActivityForResult(intent, 1);
	}

	// 返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照成功 对图进行裁剪
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			cropImage(Uri.fromFile(picFile));
		} else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
			// return-data is set on the crop, so the bitmap arrives in the data extra. If it is
			// missing, nothing usable was cropped, so the temp file is removed.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				if (photo == null) {
					tempPicFile.delete();
					Toast toast = Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG);
					toast.show();
				} else {
					processPickedImage();
				}
			}
		}
		// 相册选择成功，上传图片
		else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			// Gallery results skip the rotation step and upload tempPicFile as the picker wrote
			// it.
			uploadAvatar(tempPicPath);
		}
	}

	// 拍照成功对图片裁剪
	private void cropImage(Uri uri) {
		// 创建调用截图界面的Intent对象
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Crops the camera photo square at cropSize by cropSize. The output goes to tempPicFile
		// and is also returned as data.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropSize);
		intent.putExtra("outputY", cropSize);
		intent.putExtra("return-data", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection

		// 设置图片文件路径
		intent.putExtra("output", Uri.fromFile(tempPicFile));
		intent.putExtra("outputFormat", "jpg"); // 返回格式

		startActivityForResult(intent, 3);
	}

	// 裁剪完成后对图片的处理
	private void processPickedImage() {
		try {
			BitmapFactory.Options mBitmapFactoryOpt = new BitmapFactory.Options();
			// inSampleSize 2 halves both sides, so a 300 by 300 crop decodes as 150 by 150.
			mBitmapFactoryOpt.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(tempPicFile.getPath(), mBitmapFactoryOpt);
			// The EXIF angle is read from the file before it is overwritten, so the upright pixels
			// are what get saved.
			int angle = ImageUtil.getExifRotation(tempPicFile.getPath());
			bitmap = ImageUtil.rotateBitmap(angle, bitmap);
			if (bitmap != null) {
				FileOutputStream bitmapWriter = new FileOutputStream(tempPicFile);
				// Overwrites the temp file as a quality-100 JPEG. The stream is closed before a
				// failed compress becomes an IOException, which shows the same toast below.
				boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapWriter);
				bitmapWriter.flush();
				bitmapWriter.close();
				if (!written) {
					throw new IOException("compress failed");
				}

				uploadAvatar(tempPicFile.getAbsolutePath());
			} else {
				Toast.makeText(this, "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG).show();
		}
	}

	// 上传头像到服务器
	private void uploadAvatar(String path) {
		// Indeterminate and cancelable. Both callbacks dismiss it.
		final ProgressDialog progressZone = ProgressDialog.show(this, "请等待...", "正在上传中...", true, true);
		progressZone.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		// The file is sent as a multipart part named image with type image/pjpeg, together with
		// user_id.
		params.addBodyParameter("image", new File(path), "image/pjpeg");
		httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.portal.example/tm/device/upload_avatar.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				String result = objectResponseInfo.result;
				progressZone.dismiss();
				// Only a non-empty body that FileUtil.isJson accepts is parsed; any other body
				// counts as a failed upload.
				if (!TextUtils.isEmpty(result) && FileUtil.isJson(result)) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handleUploadResponse(jsonObject);
				} else {
					DialogUtil.showToastText(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				progressZone.dismiss();
				DialogUtil.showToastText(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
			}
		});
	}

	private void handleUploadResponse(JSONObject jsonObject) {
		// A status of 1 means success. avatar holds the new image path, which is appended to the
		// server base for display.
		int status = jsonObject.optInt("status");
		String path = jsonObject.optString("avatar");
		if (status == 1) {
			DialogUtil.showToastText(SetActivity.this, "上传成功", Toast.LENGTH_SHORT);
			String info = PrefsStore.getInfo(context);
			try {
				info = PrefsStore.decrypt("YOUR_DECRYPT_KEY", info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 替换用户信息中的头像路径后重新保存
			String[] userInfo = info.split(":");
			info = userInfo[0] + ":" + userInfo[1] + ":" + userInfo[2] + ":" + userInfo[3] + ":" + userInfo[4] + ":" + path + ":" + userInfo[6];
			try {
				PrefsStore.saveInfo(context, info);
			} catch (Exception e) {
			}
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
			bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
			bitmapUtils.display(avatarImage, "https://www.portal.example:8080" + path);
		} else {
			DialogUtil.showToastText(SetActivity.this, "上传失败", Toast.LENGTH_SHORT);
		}
	}

	// 密码validate
	private boolean validatePasswordForm() {
		// Checks run in order: old, new and confirm must be non-empty, then new must equal
		// confirm. The first failure shows a dialog focused on that field, e.g. new "b" with
		// confirm "c" focuses the confirm field.
		if (TextUtils.isEmpty(oldPassword)) {
			DialogUtil.showDialogFocus(activity, R.string.change_password, oldPasswordEdit);
			return false;
		} else if (TextUtils.isEmpty(newPassword)) {
			DialogUtil.showDialogFocus(activity, R.string.change_password, newPasswordEdit);
			return false;
		} else if (TextUtils.isEmpty(confirmPassword)) {
			DialogUtil.showDialogFocus(activity, R.string.change_password, confirmPasswordEdit);
			return false;
		} else if (!newPassword.equals(confirmPassword)) {
			DialogUtil.showDialogFocus(activity, R.string.new_again_disaffinity, confirmPasswordEdit);
			return false;
		}
		return true;
	}

	// 修改密码
	private void changePassword() {
		// Fields are copied into strings first, because validatePasswordForm and
		// requestChangePassword read the strings, not the views.
		oldPassword = oldPasswordEdit.getText().toString();
		newPassword = newPasswordEdit.getText().toString();
		confirmPassword = confirmPasswordEdit.getText().toString();
		if (validatePasswordForm()) {
			// With no network, only a toast shows and nothing is sent.
			if (httpHelper.isNetworkAvailable()) {
				((TextView) loadingDialog.findViewById(R.id.tv_content)).setText(R.string.submit_loading);
				loadingDialog.show();
				try {
					requestChangePassword();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.show(context, getResources().getString(R.string.network_not_available));
			}
		}
	}

	// 请求修改密码
	private void requestChangePassword() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		// Both passwords are encrypted with DesCipher before posting.
		params.addBodyParameter("old_password", DesCipher.encrypt(oldPassword));
		params.addBodyParameter("new_password", DesCipher.encrypt(newPassword));
		httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.portal.example/tm/device/change_password.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				loadingDialog.dismiss();
				changePasswordPopup.dismiss();
				String result = stringResponseInfo.result;
				// Only a body of exactly "1" counts as success. The loading dialog and the popup
				// close in every case.
				if (result.equals("1")) {
					ToastUtils.show(context, getResources().getString(R.string.change_password_ok));
					try {
						SharedPreferences.Editor editor = preferences.edit();
						// The saved password is replaced with the encrypted new one, so the
						// credentials kept at logout match.
						editor.putString("password", DesCipher.encrypt(newPassword));
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.show(context, getResources().getString(R.string.change_password_err));
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadingDialog.dismiss();
				changePasswordPopup.dismiss();
				ToastUtils.show(context, getResources().getString(R.string.network_not_available));
			}
		});
	}

	// 清除缓存
	public void loadUserInfo() {
		// 清除图片缓存
		bitmapUtils.clearMemoryCache();
		// Clears the memory cache, the general cache and the disk cache of bitmapUtils.
		bitmapUtils.clearCache();
		bitmapUtils.clearDiskCache();

		// 删除其他用户的数据库文件
		File[] dataBases = new File(context.getApplicationInfo().dataDir + "/databases").listFiles();
		for (int i = 0; i < dataBases.length; i++) {
			String[] strs = dataBases[i].getAbsolutePath().split("/");
			String fileName = strs[strs.length - 1];
			// A database file is deleted if its name contains CloudClassRoom and is not this
			// user's database or journal. For user 42, 42_CloudClassRoom.db is kept and
			// 7_CloudClassRoom.db is deleted.
			if (fileName.indexOf("CloudClassRoom") != -1 && !fileName.equals(userId + "_CloudClassRoom.db") && !fileName.equals(userId + "_CloudClassRoom.db-journal")) {
				dataBases[i].delete();
			}
		}

		// 只保留查询到的课程对应的文件夹
		File[] user_csos = new File(MyApplication.getUserJsonDir()).listFiles();
		// Folder names are compared with the course_no values of the courses returned by
		// findCourses(4, 0, null). Folders with any other name are deleted with their contents,
		// and plain files stay.
		List<Course> downedCourses = databaseManager.findCourses(4, 0, null);
		List<String> downedCourceNames = new ArrayList<String>();
		for (int i = 0; i < downedCourses.size(); i++) {
			downedCourceNames.add(downedCourses.get(i).getCourse_no());
		}
		for (int i = 0; i < user_csos.length; i++) {
			if (user_csos[i].isDirectory()) {
				String[] strs = user_csos[i].getAbsolutePath().split("/");
				if (!downedCourceNames.contains(strs[strs.length - 1])) {
					FileUtil.deleteRecursively(user_csos[i]);
				}
			}
		}

		// 删除其他用户的存储文件夹 (named by the numeric user id; the app's own folders stay)
		File[] cache = MyApplication.storageDir.listFiles();
		for (int i = 0; i < cache.length; i++) {
			if (cache[i].isDirectory()) {
				String[] strs0 = cache[i].getAbsolutePath().split("/");
				// Only all-digit folder names other than userId are removed. For user 42, folder 7
				// goes while 42 and images stay.
				if (!strs0[strs0.length - 1].equals(userId) && strs0[strs0.length - 1].matches("\\d+")) {
					FileUtil.deleteRecursively(cache[i]);
				}
			}
		}

		DialogUtil.showToastText(activity, "缓存清除完毕!", Toast.LENGTH_SHORT);
	}

	// 显示清晰度popup
	public void showClarityPopup() {
		// Builds the clarity popup each time; its rows and confirm button route to onClick.
		View bitrateView = LayoutInflater.from(this).inflate(R.layout.video_clarity, null);

		RelativeLayout undamageLayout = (RelativeLayout) bitrateView.findViewById(R.id.rl_undamage);
		RelativeLayout superbLayout = (RelativeLayout) bitrateView.findViewById(R.id.rl_superb);
		RelativeLayout standardLayout = (RelativeLayout) bitrateView.findViewById(R.id.rl_standard);
		ImageView confirmButton = (ImageView) bitrateView.findViewById(R.id.iv_confirm);
		undamageTick = (ImageView) bitrateView.findViewById(R.id.iv_tick01);
		standardTick = (ImageView) bitrateView.findViewById(R.id.iv_tick02);
		superbTick = (ImageView) bitrateView.findViewById(R.id.iv_tick03);

		// The photoPopup field is reused for this popup, which is why confirm in onClick dismisses
		// photoPopup.
		photoPopup = new PopupWindow(bitrateView, MyApplication.getScreenWidth() * 2 / 5, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
		photoPopup.setFocusable(true);
		photoPopup.setBackgroundDrawable(new BitmapDrawable());
		photoPopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
		photoPopup.setOutsideTouchable(true);

		undamageLayout.setOnClickListener(this);
		superbLayout.setOnClickListener(this);
		standardLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		hideTicks();
		// Defaults to 2. A stored value outside 1 to 3 shows no tick but still becomes
		// downloadClarity.
		int value = preferences.getInt("downkey", 2);
		downloadClarity = value;
		if (value == 1) {
			undamageTick.setVisibility(View.VISIBLE);
		} else if (value == 2) {
			standardTick.setVisibility(View.VISIBLE);
		} else if (value == 3) {
			superbTick.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs before a tick is shown, so no more than one row looks selected.
	 */
	public void hideTicks() {
		undamageTick.setVisibility(View.INVISIBLE);
		standardTick.setVisibility(View.INVISIBLE);
		superbTick.setVisibility(View.INVISIBLE);
	}

	// 清除目录下的文件
	private static void clearDirectory(File dir) {
		// Deletes only direct children. A non-empty subfolder stays, because File.delete fails on
		// it.
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
	}

	// 密码重置网络访问
	private void resetPassword() {
		// The real name field fills userName, which is sent as user_name; the identity field fills
		// loginName2, which is sent as login_name.
		userName = realNameEdit.getText().toString();
		loginName2 = identityEdit.getText().toString();
		if (validateResetForm()) {
			if (httpHelper.isNetworkAvailable()) {
				((TextView) loadingDialog.findViewById(R.id.tv_content)).setText(R.string.reset_loading);
				loadingDialog.show();
				try {
					requestResetPassword();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.show(context, getResources().getString(R.string.network_not_available));
			}
		}
	}

	// 请求重置密码
	private void requestResetPassword() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_name", loginName2);
		params.addBodyParameter("user_name", userName);
		httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.portal.example/tm/device/reset_password.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				loadingDialog.dismiss();
				String result = stringResponseInfo.result;
				// The popup closes only on success, so the user can correct the fields and retry.
				if (result.equals("1")) {
					ToastUtils.show(SetActivity.this, getResources().getString(R.string.reset_password_ok));
					resetPasswordPopup.dismiss();
				} else {
					ToastUtils.show(SetActivity.this, getResources().getString(R.string.reset_password_err));
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadingDialog.dismiss();
				ToastUtils.show(SetActivity.this, getResources().getString(R.string.network_not_available));
			}
		});
	}

	// 重置密码validate
	private boolean validateResetForm() {
		// Real name is checked before identity, and the first empty field gets the focused dialog.
		if (TextUtils.isEmpty(userName)) {
			DialogUtil.showDialogFocus(this, R.string.change_password, realNameEdit);
			return false;
		} else if (TextUtils.isEmpty(loginName2)) {
			DialogUtil.showDialogFocus(this, R.string.change_password, identityEdit);
			return false;
		}
		return true;
	}
}
