package com.common.album;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.app.util.StringUtils;
import com.common.image.BitmapTool;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 基于内存缓存的本地图片加载器
 */
public class LruImageManager {

	/**
	 * Shared singleton; the static cache is created together with the first instance.
	 */
	private static LruImageManager instance;
	private static LruCache<String, Bitmap> mMemoryCache;
	/** The key each view was given last; kept here, since callers hold their own view tags. */
	private static final Map<ImageView, String> mViewKeys = new WeakHashMap<ImageView, String>();
	private AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);

	private LruImageManager() {
	}

	@SuppressLint("NewApi")
	public static LruImageManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new LruImageManager();
			ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			// 给LruCache分配1/8的空间
			int maxMemory = 1024 * 1024 * activityManager.getMemoryClass();
			int cacheSize = maxMemory / 8;
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@SuppressLint("NewApi")
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Size is in bytes, to match cacheSize.
					return value.getByteCount();
				}

			};
		}

		return instance;
	}

	/**
	 * 加载图片
	 * 
	 * @param key
	 * @param iv
	 */
	public void loadBitmap(final String key, final ImageView iv) {
		// The decode thread keeps this cache, so a clearCache meanwhile does not null it there.
		final LruCache<String, Bitmap> cache = mMemoryCache;
		// The view shows the key it was given last; a late decode for an earlier key is dropped.
		mViewKeys.put(iv, key);
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {// 图片缓存存在,则直接设置成图片
			iv.setImageBitmap(bitmap);
		} else {
			// On a miss, each call starts its own decode thread, even for a key that is already
			// loading.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = BitmapTool.createBitmap(key);
					// An empty key or a failed decode caches nothing and leaves the ImageView
					// unchanged.
					if (!StringUtils.isEmpty(key) && bitmap != null) {
						cache.put(key, bitmap);
						Message msg = new Message();
						ViewHolder vh = new ViewHolder();
						vh.key = key;
						vh.iv = iv;
						vh.bitmap = bitmap;
						msg.obj = vh;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		// After this, getInstance must be called again before loadBitmap, because the cache is
		// null.
		instance = null;
		if (mMemoryCache != null) {
			if (mMemoryCache.size() > 0) {
				mMemoryCache.evictAll();
			}
			mMemoryCache = null;
		}
	}

	/**
	 * Runs on the thread that created the manager, which is where the ImageView is updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewHolder vh = (ViewHolder) msg.obj;
			if (!vh.key.equals(mViewKeys.get(vh.iv))) {
				return;
			}
			vh.iv.setImageBitmap(vh.bitmap);
			vh.iv.startAnimation(alphaAnimation);
		}
	};

	private class ViewHolder {
		String key;
		ImageView iv;
		Bitmap bitmap;
	}

}
