package com.app.product.edit.util;

import android.graphics.Bitmap;

import com.common.image.ImageCallback;
import com.common.image.ImageManager;

public class ImageRequestUtils {

	public static void loadImage(String mImageUrl, ImageCallback mCallback) {
		// Every load passes 2 as ImageManager's second argument.
		// A cached bitmap comes back at once and gets no callback from ImageManager: handed on here.
		Bitmap bm = ImageManager.g().loadImage(mImageUrl, 2, mCallback);
		if (bm != null) {
			mCallback.onLoadedInMainThread(mImageUrl, bm);
		}
	}

}
