package com.callerix.cloudclassroom_xjgb.util;

import android.content.Context;

/**
 * dp to pixels by the screen density, rounded to the nearest pixel.
 */
public class DensityUtil {

	public static int dipToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
