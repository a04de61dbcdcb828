/*
 * Loads images into ImageViews in the background, trying an in-memory LRU cache, then a file in
 * the app image directory, then an HTTP download. display records which URL each view wants and
 * either shows a cached bitmap at once or queues a BitmapLoader on a pool of five threads. The
 * loader caches the result and posts a BitmapDisplayer to the view's Activity UI thread. viewUrls
 * is read at each step so a view rebound to another URL ignores late results.
 */
package com.callerix.cloudclassroom_xjgb.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private Context context;
	private LruBitmapCache memoryCache = new LruBitmapCache();
	private BaseFileCache diskCache;
	/**
	 * Weak keys let views be garbage collected, and the synchronized wrapper lets the pool threads
	 * and the UI thread share the map.
	 */
	private Map<ImageView, String> viewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executor;

	public ImageLoader(Context context) {
		this.context = context;
		// Building the disk cache runs BaseFileCache's constructor, which creates the image
		// directory that loadBitmap writes downloads into.
		diskCache = new HashFileCache(context);
		executor = Executors.newFixedThreadPool(5);
	}

	public void display(String url, ImageView view, boolean isMemroyOnly) {
		// Recorded before any lookup so isViewReused can later tell whether this request is still
		// the latest for the view.
		viewUrls.put(view, url);
		String key = new FileUtil().getFileName(url);
		Bitmap bitmap = memoryCache.getBitmap(key);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			if (!isMemroyOnly) {
				submitLoad(url, view);
			}
		}
	}

	private void submitLoad(String url, ImageView view) {
		ImageTask task = new ImageTask(url, view);
		executor.submit(new BitmapLoader(task));
	}

	private class ImageTask {
		public String url;
		public View view;

		public ImageTask(String url, View view) {
			this.url = url;
			this.view = view;
		}
	}

	class BitmapLoader implements Runnable {
		ImageTask task;

		BitmapLoader(ImageTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			// Checked before the slow load to skip work for a view that already wants another URL,
			// and again after it.
			if (isViewReused(task))
				return;
			Bitmap bmp = loadBitmap(task.url);
			// Stored even when null; sizeOf counts null as 0, and display treats a null hit as a
			// miss and loads again.
			memoryCache.putBitmap(new FileUtil().getFileName(task.url), bmp);
			if (isViewReused(task))
				return;
			BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, task);
			// The view's context must be an Activity or the cast throws; setImageBitmap has to run
			// on the UI thread.
			Activity act = (Activity) task.view.getContext();
			act.runOnUiThread(bmpDisplayer);
		}

	}

	public Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;

		String fileName = new FileUtil().getFileName(url);

		File f = new File(MyApplication.getImageDir(), fileName);
		if (f != null && f.exists()) {
			bitmap = decodeFile(f);
		}

		if (bitmap != null)
			return bitmap;

		// A non-200 reply writes nothing, so decodeFile finds no file and returns null; any other
		// failure is swallowed and also gives null.
		try {
			File cache = new File(MyApplication.getImageDir(), fileName);
			URL urlNew = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlNew
					.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				FileOutputStream ost = new FileOutputStream(cache);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					ost.write(buffer, 0, len);
				}
				inputStream.close();
				ost.close();
			}
			return decodeFile(cache);
		} catch (Exception e) {

		}

		return null;
	}

	private Bitmap decodeFile(File f) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = 1;

			o.inPreferredConfig = Bitmap.Config.RGB_565;
			o.inPurgeable = true;
			o.inInputShareable = true;

			return BitmapFactory.decodeStream(new FileInputStream(f), null, o);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	boolean isViewReused(ImageTask task) {
		String url = viewUrls.get(task.view);

		// True when display has since mapped the view to a different URL, or when no URL is
		// recorded for it.
		if (url == null || !url.equals(task.url)) {
			return true;
		} else
			return false;
	}

	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageTask task;

		public BitmapDisplayer(Bitmap bitmap, ImageTask task) {
			this.bitmap = bitmap;
			this.task = task;
		}

		public void run() {
			if (isViewReused(task))
				return;

			if (bitmap != null) {
				((ImageView) task.view).setImageBitmap(bitmap);
			}
		}
	}

}
