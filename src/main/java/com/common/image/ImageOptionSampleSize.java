package com.common.image;

/**
 * Picks the decode sample size for a target size, so that no decoded bitmap exceeds what the
 * memory cache can hold.
 */
class ImageOptionSampleSize {
    /** 单张图片最大字节数(ARGB_8888) */
    private static int mMaxBitmapBytes = 8 * 1024 * 1024;

    static void initSize(int memoryClass, int cacheSize) {
        mMaxBitmapBytes = Math.min(cacheSize, memoryClass * 1024 * 1024 / 4);
    }

    static int computeSampleSize(int clipWidth, int clipHeight, int srcWidth, int srcHeight) {
        int sampleSize = 1;
        if (srcWidth <= 0 || srcHeight <= 0) {
            return sampleSize;
        }
        while (srcWidth / (sampleSize * 2) >= clipWidth && srcHeight / (sampleSize * 2) >= clipHeight) {
            sampleSize *= 2;
        }
        while ((long) (srcWidth / sampleSize) * (srcHeight / sampleSize) * 4 > mMaxBitmapBytes) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
