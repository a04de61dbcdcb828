/*
 * Keeps bitmaps in memory up to a byte budget, evicting the least recently used entries once the
 * summed bitmap sizes exceed it.
 */
package com.callerix.cloudclassroom_xjgb.cache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU位图缓存
 */
public class LruBitmapCache {
	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long currentSize = 0;
	private long maxSize = 1000000;

	public LruBitmapCache() {
		// Replaces the 1,000,000 field default with a tenth of the VM's maximum heap.
		setMaxSize(Runtime.getRuntime().maxMemory()/10);
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public Bitmap getBitmap(String key) {
		try {
			if (!cache.containsKey(key))
				return null;

			return cache.get(key);
		} catch (NullPointerException e) {
			return null;
		}
	}

	public void putBitmap(String key, Bitmap bitmap) {
		try {
			// Subtracting the old bitmap's size first keeps a replaced key from being counted
			// twice in currentSize.
			if (cache.containsKey(key))
				currentSize -= sizeOf(cache.get(key));

			cache.put(key, bitmap);
			currentSize += sizeOf(bitmap);
			trimToSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private void trimToSize() {
		if (currentSize > maxSize) {
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet()
					.iterator();
			// Removes from the oldest end until the total fits, so a single bitmap larger than
			// maxSize empties the whole cache, itself last.
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				currentSize -= sizeOf(entry.getValue());
				iter.remove();

				if (currentSize <= maxSize)
					break;
			}
		}
	}

	long sizeOf(Bitmap value) {
		if (value == null)
			return 0;
		// For example, a 100 by 100 RGB_565 bitmap has 200 row bytes, giving 20,000 bytes.
		return value.getRowBytes() * value.getHeight();
	}

}
