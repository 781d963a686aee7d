package com.app.product.edit.util;

import android.graphics.Bitmap;

import com.common.image.ImageCallback;
import com.common.image.ImageManager;

public class ImageRequestUtils {

	public static void loadImage(String imageUrl, ImageCallback callback) {
		// Every load passes NORMAL as ImageManager's second argument.
		// A cached bitmap comes back at once and gets no callback from ImageManager: handed on here.
		Bitmap bm = ImageManager.g().loadImage(imageUrl, ImageManager.NORMAL, callback);
		if (bm != null) {
			callback.onLoadedInMainThread(imageUrl, bm);
		}
	}

}
