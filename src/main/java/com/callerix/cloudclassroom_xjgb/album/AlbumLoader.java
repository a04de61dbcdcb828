/*
 * Lazily created singleton that reads the device image store through a ContentResolver. It first
 * maps image ids to thumbnail file paths, then groups every image row into ImageBucket objects
 * keyed by bucket id. init must run before getAlbums, since the resolver is set only there.
 * Results stay in the buckets map until getAlbums is called with refresh true or nothing has
 * loaded yet.
 */
package com.callerix.cloudclassroom_xjgb.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AlbumLoader {

	private static AlbumLoader instance;
	Context context;
	ContentResolver resolver;
	final String tag = getClass().getSimpleName();

	HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
	List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	HashMap<String, ImageBucket> buckets = new HashMap<String, ImageBucket>();

	boolean loaded = false;

	private AlbumLoader() {

	}

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static AlbumLoader getInstance() {
		if (instance == null) {
			instance = new AlbumLoader();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context passed is kept; later calls change nothing.
		if (this.context == null) {
			this.context = context;
			resolver = context.getContentResolver();
		}
	}


	// 获取缩略图列表
	private void queryThumbnails() {
		final String[] columns = new String[]{Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA,};
		// The cursor is used without a null check, so a null result from the resolver would fail
		// in readThumbnails.
		final Cursor cursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
		readThumbnails(cursor);
		cursor.close();
	}

	/**
	 * 读取缩略图
	 */
	private void readThumbnails(Cursor cursor) {
		// An empty cursor leaves the thumbnail map as it was.
		if (cursor.moveToFirst()) {
			int _id;
			int image_id;
			String image_path;
			int _idColumn = cursor.getColumnIndex(Thumbnails._ID);
			int image_idColumn = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);

			do {
				_id = cursor.getInt(_idColumn);
				image_id = cursor.getInt(image_idColumn);
				image_path = cursor.getString(dataColumn);
				// The image id is stored as a decimal string so it matches the Media._ID strings
				// read in loadAlbums; a later row with the same image id replaces the earlier
				// path.
				thumbnailPaths.put(image_id + "", image_path);
			} while (cursor.moveToNext());
		}
	}

	/**
	 * 读取所有图片并按Bucket分组
	 */
	void loadAlbums() {
		long l1 = System.currentTimeMillis();
		queryThumbnails();

		String columns[] = new String[] {
			Media._ID, Media.BUCKET_ID, Media.PICASA_ID, Media.DATA,
			Media.DISPLAY_NAME, Media.TITLE, Media.SIZE, Media.BUCKET_DISPLAY_NAME
		};

		final Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		// Buckets are rebuilt from scratch on each load; thumbnailPaths is not cleared, only
		// overwritten id by id.
		buckets.clear();

		if (cursor.moveToFirst()) {
			// 获取指定列的索引
			int photoIDIndex = cursor.getColumnIndexOrThrow(Media._ID);
			// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
			// the result.
			int photoPathIndex = cursor.getColumnIndexOrThrow(Media.DATA);
			int photoNameIndex = cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int photoTitleIndex = cursor.getColumnIndexOrThrow(Media.TITLE);
			int photoSizeIndex = cursor.getColumnIndexOrThrow(Media.SIZE);
			int bucketDisplayNameIndex = cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cursor.getColumnIndexOrThrow(Media.BUCKET_ID);
			int picasaIdIndex = cursor.getColumnIndexOrThrow(Media.PICASA_ID);

			// 获取图片总数
			cursor.getCount();

			do {
				String _id = cursor.getString(photoIDIndex);
				String name = cursor.getString(photoNameIndex);
				String path = cursor.getString(photoPathIndex);
				String title = cursor.getString(photoTitleIndex);
				String size = cursor.getString(photoSizeIndex);
				String bucketName = cursor.getString(bucketDisplayNameIndex);
				String bucketId = cursor.getString(bucketIdIndex);
				String picasaId = cursor.getString(picasaIdIndex);

				// The first image seen for a bucket id creates the bucket and takes its name from
				// that row; count and images grow together, so count equals images.size().
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					buckets.put(bucketId, bucket);
					bucket.images = new ArrayList<ImageItem>();
					bucket.bucketName = bucketName;
				}
				bucket.count++;

				ImageItem item = new ImageItem();
				item.id = _id;
				item.path = path;
				// thumbPath stays null when no thumbnail row matched this image id.
				item.thumbPath = thumbnailPaths.get(_id);
				bucket.images.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();

		for (Map.Entry<String, ImageBucket> bucketEntry : buckets.entrySet()) {
			ImageBucket bucket = bucketEntry.getValue();
			for (int i = 0; i < bucket.images.size(); i++) {
				ImageItem item = bucket.images.get(i);
			}
		}
		loaded = true;
		long l2 = System.currentTimeMillis();
	}

	/**
	 * Reloads when refresh is true or nothing is loaded yet, otherwise reuses the cached map. Each
	 * call returns a new list holding the same ImageBucket objects, in HashMap iteration order, so
	 * the order is not fixed.
	 */
	public List<ImageBucket> getAlbums(boolean refresh) {
		if (refresh || (!refresh && !loaded))
			loadAlbums();

		List<ImageBucket> bucketList = new ArrayList<ImageBucket>();
		Iterator<Entry<String, ImageBucket>> itr = buckets.entrySet().iterator();
		while (itr.hasNext()) {
			Entry<String, ImageBucket> entry = itr.next();
			ImageBucket bucket = entry.getValue();
			bucketList.add(bucket);
		}

		return bucketList;
	}
}
