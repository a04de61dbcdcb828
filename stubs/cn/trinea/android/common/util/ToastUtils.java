// Stand-in for trinea's cn.trinea.android.common.util.ToastUtils (android-common library).
package cn.trinea.android.common.util;

import android.content.Context;
import android.widget.Toast;

/** Shows a toast with the given text or string resource; short unless a duration is given. */
public class ToastUtils {

	private ToastUtils() {
	}

	public static void show(Context context, int resId) {
		show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId, int duration) {
		show(context, context.getResources().getText(resId), duration);
	}

	public static void show(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
