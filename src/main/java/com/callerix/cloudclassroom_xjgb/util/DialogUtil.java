/*
 * Shows alert dialogs and custom toasts built from string resources, and reports the screen size
 * in pixels and in inches. The three dialog methods all end in showDialog, which shows nothing
 * when the context is null or the resolved message is empty. The four toast methods each inflate
 * R.layout.toast and put the text into its R.id.message view. They differ only in where the text
 * comes from (a resource id or a literal string), in gravity and offset (centred, or at the bottom
 * 50 px up) and in how the duration is chosen.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.R;

@SuppressLint("NewApi")
public class DialogUtil {
	/**
	 * 提示框点击确定后触发的事件
	 * 
	 * @param context
	 *            上下文
	 * @param stringId
	 *            提示消息id
	 * @param onClickListener
	 *            提示框点击确定后触发的事件
	 */
	public static void showDialog(Context context, int stringId,
			DialogInterface.OnClickListener onClickListener) {
		// A null context returns silently, so no dialog appears and the listener never runs.
		if (context == null) {
			return;
		}
		AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(context);
		String msg = context.getResources().getString(stringId);
		// A string resource that resolves to "" suppresses the dialog entirely, so the listener is
		// never invoked either.
		if (!"".equals(msg)) {
			alertdialogbuilder
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_title)
					.setMessage(msg)
					.setPositiveButton(R.string.confirm, onClickListener)
					.create().show();
		}
	}

	/**
	 * 提示框点击确定后焦点集中到editText
	 * 
	 * @param context
	 *            上下文
	 * @param stringId
	 *            提示消息id
	 * @param editText
	 *            焦点集中的文本框
	 */
	public static void showDialogFocus(Context context, int stringId,
			final EditText editText) {
		// Focus moves to the field only after the positive button is clicked. The positive button
		// closes the dialog by itself, so the listener does not need to dismiss it.
		showDialog(context, stringId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editText.requestFocus();
			}
		});
	}

	/**
	 * 点击确定之后对话框自动关闭
	 * 
	 * @param context
	 *            上下文
	 * 
	 * @param stringId
	 *            提示消息id
	 */
	public static void showDialogSimple(Context context, int stringId) {
		// With a null listener the confirm button does nothing except close the dialog.
		showDialog(context, stringId, null);
	}

	/**
	 * 返回屏幕宽度
	 * 
	 * @param context
	 *            上下文
	 * @return 宽度
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 返回屏幕高度
	 * 
	 * @param context
	 *            上下文
	 * @return 高度
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 返回屏幕的对角线尺寸（单位是英寸）
	 * 
	 * @param context
	 *            上下文
	 * @return 屏幕对角线尺寸
	 */
	public static double getScreenInches(Context context) {
		// 勾股定理
		double inchesWidth = Math
				.pow(DialogUtil.getScreenWidth(context), 2.0);
		// The diagonal in pixels is the hypotenuse of width and height. The squares are summed
		// before the square root is taken.
		double inchesHeight = Math.pow(DialogUtil.getScreenHeight(context),
				2.0);
		float density = context.getResources()
				.getDisplayMetrics().density;
		// Divides by the logical dpi (160 × density) rather than the measured one, so the result
		// is approximate. For example, 1080×1920 at density 3.0 gives sqrt(1166400 + 3686400) ≈
		// 2202.9 px, and 2202.9 / 480 ≈ 4.59 inches.
		return Math.sqrt(inchesWidth + inchesHeight) / (160.0F * density);
	}

	public static void showToast(Activity activity, int sid, int flag) {
		Toast toast = null;
		View view = null;
		String message = null;
		toast = new Toast(activity);
		// Only flag 0 gives a short toast; every other value, including negatives, gives a long
		// one.
		int duration = (flag == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);

		// Inflated without a parent because the toast window hosts the view.
		view = activity.getLayoutInflater().inflate(R.layout.toast,
				null);
		TextView toastMessage = (TextView) view.findViewById(R.id.message);
		message = activity.getResources().getString(sid);
		toastMessage.setText(message);

		// Centred on screen with no offset, unlike the bottom variants.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Same layout and duration rule as showToast, but shows the given text directly instead of
	 * resolving a resource id.
	 */
	public static void showToastText(Activity activity, String msg, int flag) {
		Toast toast = null;
		View view = null;
		toast = new Toast(activity);
		int duration = (flag == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);

		view = activity.getLayoutInflater().inflate(R.layout.toast,
				null);
		TextView toastMessage = (TextView) view.findViewById(R.id.message);
		toastMessage.setText(msg);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}

	public static void showBottomToast(Activity activity, int sid) {
		Toast toast = null;
		View view = null;
		String message = null;
		toast = new Toast(activity);
		// The bottom variants have no flag parameter and are always short.
		int duration = Toast.LENGTH_SHORT;

		view = activity.getLayoutInflater().inflate(R.layout.toast,
				null);
		TextView toastMessage = (TextView) view.findViewById(R.id.message);
		message = activity.getResources().getString(sid);
		toastMessage.setText(message);

		// Anchored to the bottom and raised 50 pixels from the edge.
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}

	public static void showBottomToastText(Activity activity, String msg) {
		Toast toast = null;
		View view = null;
		toast = new Toast(activity);
		int duration = Toast.LENGTH_SHORT;

		view = activity.getLayoutInflater().inflate(R.layout.toast,
				null);
		TextView toastMessage = (TextView) view.findViewById(R.id.message);
		toastMessage.setText(msg);

		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
}
