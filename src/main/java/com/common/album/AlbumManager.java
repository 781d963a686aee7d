/*
 * Queries MediaStore for external images and builds ImageBucket lists of ImageItem. A single
 * shared instance caches the result. The query runs on the first call and whenever refresh is
 * true.
 */
package com.common.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册管理器: the device's images from MediaStore, grouped by bucket, newest first. The buckets
 * are read once and kept until a refresh is asked for.
 */
public class AlbumManager {

	/**
	 * Process-wide singleton; getInstance creates it on the first call.
	 */
	private static AlbumManager instance;

	private Context context;
	private List<ImageBucket> bucketList;

	private AlbumManager(Context context) {
		// Only the application context is kept, because the instance outlives the caller.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static synchronized AlbumManager getInstance(Context context) {
		if (instance == null) {
			instance = new AlbumManager(context);
		}
		return instance;
	}

	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (bucketList != null && !refresh) {
			// Returns the same cached list object, not a copy.
			return bucketList;
		}
		// Insertion order keeps buckets in the order their newest image appears, so the bucket
		// with the latest image comes first.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Column indexes below follow the columns array: 0 id, 1 path, 2 bucket id, 3 bucket name.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query gives null when no media provider answers.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String bucketId = cursor.getString(2);
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						// The bucket name is taken from the bucket's first row, which is its
						// newest image.
						bucket.bucketName = cursor.getString(3);
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(0);
					item.imagePath = cursor.getString(1);
					bucket.imageList.add(item);
					// count rises with each add, so it matches imageList's size.
					bucket.count++;
				}
			} finally {
				// The cursor is closed even if reading a row throws.
				cursor.close();
			}
		}
		// Gives an empty list when the query returns null or no rows, and that empty result is
		// cached too.
		bucketList = new ArrayList<ImageBucket>(buckets.values());
		return bucketList;
	}
}
