package com.app.product.edit.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class TransformerBitmapUtil {

	/**
	 * Scales the bitmap down, keeping its aspect ratio, to fit a square as wide as the screen, and
	 * sets boundary to the size of the result. A bitmap that already fits is returned as it is.
	 */
	public static Bitmap resize4Stage(Bitmap bitmap, Rect boundary) {
		int max = Resources.getSystem().getDisplayMetrics().widthPixels;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width > max || height > max) {
			float scale = Math.min((float) max / width, (float) max / height);
			width = Math.max(1, Math.round(width * scale));
			height = Math.max(1, Math.round(height * scale));
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		boundary.set(0, 0, width, height);
		return bitmap;
	}
}
