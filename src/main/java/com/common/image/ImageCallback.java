package com.common.image;

import android.graphics.Bitmap;

/**
 * Main-thread callbacks for a load's download progress and final bitmap; needProcess gates the
 * progress calls.
 */
public interface ImageCallback {
    void onProcessInMainThread(String url, long totalsize, long loadedsize);

    void onLoadedInMainThread(String url, Bitmap bm);

    boolean needProcess();
}
