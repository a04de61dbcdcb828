/*
 * Lazily builds one shared xUtils BitmapUtils with RGB_565 decoding and a 500 ms fade-in from
 * transparent; later calls return that same instance and ignore their context argument.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;

import com.lidroid.xutils.BitmapUtils;

/**
 * BitmapUtils提供者
 */
public class BitmapUtilsProvider {
	private static BitmapUtils bitmapUtils;
	public static BitmapUtils getBitmapUtils(Context context){
		if(bitmapUtils==null){
			bitmapUtils=new BitmapUtils(context);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			AlphaAnimation fadeIn=new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(500);
			bitmapUtils.configDefaultImageLoadAnimation(fadeIn);
		}
		return bitmapUtils;
	}

}
