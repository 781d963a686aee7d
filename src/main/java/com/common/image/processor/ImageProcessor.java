package com.common.image.processor;

import android.graphics.Bitmap;

/**
 * Post-decode hook by image type. No type needs changes yet, so the bitmap is returned as is.
 */
public class ImageProcessor {

    public static Bitmap process(Bitmap bm, int imageType) {
        return bm;
    }
}
