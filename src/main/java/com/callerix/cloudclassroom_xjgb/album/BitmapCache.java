/*
 * Loads bitmaps into ImageViews with an in-memory cache keyed by file path, holding each through a
 * SoftReference so memory pressure can reclaim it. loadImage prefers the thumbnail path and, on a
 * miss, decodes on a worker thread. If the thumbnail can't be decoded it falls back to a
 * downsampled read of the original. The result is cached and the callback is posted to the Handler
 * created with this object.
 */
package com.callerix.cloudclassroom_xjgb.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache extends Activity {
	public Handler handler = new Handler();
	public final String tag = getClass().getSimpleName();
	/**
	 * Guarded by synchronized blocks because worker threads write entries while the calling thread
	 * reads them.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	public void putCache(String path, Bitmap bitmap) {
		if (!TextUtils.isEmpty(path) && bitmap != null) {
			synchronized (bitmapCache) {
				bitmapCache.put(path, new SoftReference<Bitmap>(bitmap));
			}
		}
	}
	public interface LoadCallback {
		public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}

	// 如果存在缓存则直接载入缓存中的bitmap；如缓存不存在则开启线程读取原图
	public void loadImage(final ImageView imageView, final String thumbPath, final String realPath,
			final LoadCallback callback) {

		// With neither path set, the view is left untouched and no callback runs.
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(realPath)) {
			return;
		}

		String imagePath;
		boolean isThumbPath;

		if (!TextUtils.isEmpty(thumbPath)) {
			imagePath = thumbPath;
			isThumbPath = true;
		} else if (!TextUtils.isEmpty(realPath)) {
			imagePath = realPath;
			isThumbPath = false;
		} else {
			return;
		}

		SoftReference<Bitmap> cachedRef;
		synchronized (bitmapCache) {
			cachedRef = bitmapCache.get(imagePath);
		}
		// A reference whose bitmap was reclaimed counts as a miss and falls through to a reload.
		if (cachedRef != null) {// 内存中存在
			Bitmap bitmap = cachedRef.get();
			if (bitmap != null) {
				if (callback != null) {
					callback.onImageLoaded(imageView, bitmap, realPath);
				}
				imageView.setImageBitmap(bitmap);
				return;
			}
		}

		// Clears the view while loading; on a miss, only the callback receives the new bitmap.
		imageView.setImageBitmap(null);

		final String imageUrl_ = imagePath;
		final boolean isThumbPath_ = isThumbPath;

		new Thread() {
			Bitmap bitmap;

			public void run() {

				// Any exception leaves bitmap null; putCache then stores nothing, but the callback
				// still runs and receives null.
				try {
					if (isThumbPath_) {// 如果是thumbPath
						// 读取想要的bitmap
						bitmap = BitmapFactory.decodeFile(thumbPath);
						// 未获取到 读取原图
						if (bitmap == null) {
							bitmap = decodeSampledBitmap(realPath);
						}
					} else {// 如果是realPath
						bitmap = decodeSampledBitmap(realPath);
					}
				} catch (Exception e) {}
				// 加入内存缓存
				putCache(imageUrl_, bitmap);
				// 执行回调方法
				if (callback != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the Handler's thread and always passes realPath, even when
							// the bitmap came from the thumbnail.
							callback.onImageLoaded(imageView, bitmap, realPath);
						}
					});
			}
		}.start();
	}

	/**
	 * 执行原图读取
	 */
	public Bitmap decodeSampledBitmap(String imageUrl) throws IOException {
		// 计算原图最佳采样率
		BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(new File(imageUrl)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the image dimensions, without allocating pixels.
		BitmapFactory.decodeStream(inputStream, null, options);
		inputStream.close();

		// 长宽均不超过256
		int sampleSize = 0;
		int maxSize = 256;
		// Counts halvings until both sides fit in 256; e.g. 1000x600 gives 500x300 after one step
		// and 250x150 after two, so sampleSize ends at 2.
		while (options.outWidth >> sampleSize > maxSize || options.outHeight >> sampleSize > maxSize) {
			sampleSize++;
		}

		// 按采样率读取
		inputStream = new BufferedInputStream(new FileInputStream(new File(imageUrl)));
		// Converts the step count into a power-of-two sample size; the example above yields
		// inSampleSize 4.
		sampleSize = (int) Math.pow(2, sampleSize);
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			inputStream.close();
		}
	}
}
