package com.app.product.edit.util;

import com.common.image.ImageCallback;
import com.common.image.ImageManager;

public class ImageRequestUtils {

	public static void loadImage(String mImageUrl, ImageCallback mCallback) {
		// Every load passes 2 as ImageManager's second argument.
		ImageManager.g().loadImage(mImageUrl, 2, mCallback);
	}

}
