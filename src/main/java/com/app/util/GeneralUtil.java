package com.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

public class GeneralUtil {
	/** safeDecodeBitmap 的最大边长(px) */
	private static final int MAX_DECODE_SIZE = 1280;

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showLocationToast(Context context, String msg, int duration, int gravity) {
		Toast toast = Toast.makeText(context, msg, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/**
	 * The page that a FragmentPagerAdapter of this pager left in the manager, found by the tag the
	 * adapter gives it (the pager's id and the position), or null while it has none there.
	 */
	public static Fragment findPagerFragment(FragmentManager manager, int pagerId, int position) {
		return manager.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	/**
	 * 解码本地图片，长边超过 MAX_DECODE_SIZE 时按 2 的倍数缩小，失败返回 null
	 */
	public static Bitmap safeDecodeBitmap(String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sampleSize = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sampleSize > MAX_DECODE_SIZE) {
				sampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
