/*
 * ImageView that shows a default drawable while a URL loads through ImageManager, then shows the
 * loaded bitmap, optionally blurred, rounded, or set as the background instead. loadImage records
 * the URL and size and uses a bitmap returned at once. Otherwise it shows the default and waits
 * for the callback, which applies a result only if its URL matches the latest request. The flags
 * must be set before a bitmap arrives, because setOriginalBitmap reads them at that moment.
 */
package com.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.util.BitmapUtils;
import com.common.image.ImageCallback;
import com.common.image.ImageManager;
import com.common.util.TLog;
import com.renrerio.app.R;

public class HeadIconView extends ImageView {
	public String TAG = HeadIconView.class.getSimpleName();
	private String mUrl = "";
	/**
	 * Remembered so cancelLoadImage cancels with the same size as the last load. NORMAL matches the
	 * default in loadImage(url).
	 */
	private int isThumb = ImageManager.NORMAL;

	private int mDefaultImageResId = R.drawable.ic_default_head_icon;
	private boolean isRound = false;
	private boolean isBackGround = false;
	private boolean isBlur = false;
	private Bitmap originalBitmap;

	private ImageCallback mCallback = new ImageCallback() {

		@Override
		public boolean needProcess() {
			return false;
		}

		@Override
		public void onProcessInMainThread(String imageUrl, long totalSize, long processSize) {

		}

		@Override
		public void onLoadedInMainThread(String imageUrl, Bitmap bm) {
			// Results for an older URL are dropped, so a late result from an earlier load cannot
			// replace the current image.
			if (mUrl != null && mUrl.equals(imageUrl)) {
				setOriginalBitmap(bm);
			}
		};
	};

	public HeadIconView(Context context) {
		super(context);
	}

	public HeadIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	

	public boolean isBlur() {
		return isBlur;
	}

	public void setBlur(boolean isBlur) {
		this.isBlur = isBlur;
	}

	public boolean isBackGround() {
		return isBackGround;
	}

	public void setBackGround(boolean isBackGround) {
		this.isBackGround = isBackGround;
	}

	public Bitmap getOriginalBitmap() {
		TLog.i(TAG, "getOriginalBitmap   originalBitmap = "+originalBitmap);
		if (originalBitmap == null) {
			Drawable d = getResources().getDrawable(mDefaultImageResId);
			// With no loaded bitmap, returns the default drawable's bitmap; the cast fails if that
			// resource is not a BitmapDrawable.
			return ((BitmapDrawable)d).getBitmap();
		} else {
			return originalBitmap;
		}
	}

	public void setOriginalBitmap(Bitmap bitmap) {
		// Keeps the unprocessed bitmap; blur and then rounding apply only to what is displayed.
		originalBitmap = bitmap;
		if (isBlur) {
			bitmap = BitmapUtils.getFuzzyBitmap(bitmap);
		}
		if (isBackGround) {
			Drawable drawable = new BitmapDrawable(isRound() ? BitmapUtils.getRoundedCornerBitmap(bitmap) : bitmap);
			setBackgroundDrawable(drawable);
		} else {
			setImageBitmap(isRound() ? BitmapUtils.getRoundedCornerBitmap(bitmap) : bitmap);
		}
	}

	public boolean isRound() {
		return isRound;
	}

	public void setRound(boolean isRound) {
		this.isRound = isRound;
	}

	/**
	 * 设置默认图片
	 * 
	 * @param resId
	 */
	public void setDefaultImage(int resId) {
		mDefaultImageResId = resId;
		if (isBackGround) {
			setBackgroundResource(resId);
		} else {
			setImageResource(resId);
		}
	}

	/**
	 * 加载原图片 load完后会调用 {@link #setOriginalBitmap(Bitmap)}
	 * 
	 * @param url
	 */
	public void loadImage(String url) {
		loadImage(url, ImageManager.NORMAL);
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param thumbSize
	 */
	public void loadImage(String url, int thumbSize) {
		this.mUrl = url;
		this.isThumb = thumbSize;
		Bitmap bm = ImageManager.g().loadImage(url, thumbSize, mCallback);
		if (bm == null) {
			// Cleared so getOriginalBitmap falls back to the default until the callback delivers a
			// bitmap.
			originalBitmap = null;
			// A resource id of 0 or less clears the image or background instead of showing a
			// default.
			if (mDefaultImageResId > 0) {
				if (isBackGround) {
					setBackgroundResource(mDefaultImageResId);
				} else {
					setImageResource(mDefaultImageResId);
				}
			} else {
				if (isBackGround) {
					setBackgroundDrawable(null);
				} else {
					setImageBitmap(null);
				}
			}
		} else {
			setOriginalBitmap(bm);
		}
	}


	/**
	 * 取消加载图片
	 */
	public void cancelLoadImage() {
		ImageManager.g().cancelLoadImage(this.mUrl, this.isThumb);
	}

}
