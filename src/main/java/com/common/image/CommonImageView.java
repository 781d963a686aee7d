/*
 * An ImageView that shows a bitmap loaded through the shared ImageManager for a url and image
 * type, with an optional default resource while the load runs. loadImage records the url and type
 * and shows a bitmap at once when the memory cache has it. Otherwise it registers mCallback, which
 * applies a later result only if its url still equals the last one requested, so a reused view
 * ignores results for older urls.
 */
package com.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CommonImageView extends ImageView {
    private String mUrl = "";
    private int mImageType = ImageManager.NORMAL;
    private int mDefaultImageResId = 0;

    public CommonImageView(Context context) {
        super(context);
    }

    public CommonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getImageType() {
        return mImageType;
    }

    public void setImageType(int imageType) {
        mImageType = imageType;
    }

    public void setDefaultImage(int defaultImageResId) {
        mDefaultImageResId = defaultImageResId;
        setImageResource(defaultImageResId);
    }

    public void loadImage(String url) {
        loadImage(url, ImageManager.NORMAL);
    }

    public void loadImage(String url, int imageType) {
        mUrl = url;
        mImageType = imageType;
        Bitmap bm = ImageManager.g().loadImage(url, imageType, mCallback);
        if (bm == null) {
            // A cache miss shows the default image only when a positive resource id was set with
            // setDefaultImage; otherwise the view is cleared until the callback delivers a bitmap.
            if (mDefaultImageResId > 0) setImageResource(mDefaultImageResId);
            else setImageBitmap(null);
        } else {
            setImageBitmap(bm);
        }
    }

    public void cancelLoadImage() {
        // Cancels by the last url and type recorded here; setImageType changes that type without
        // reloading, and loadImage(url) resets it to NORMAL.
        ImageManager.g().cancelLoadImage(mUrl, mImageType);
    }

    private ImageCallback mCallback = new ImageCallback() {
        @Override
        public void onProcessInMainThread(String url, long totalsize, long loadedsize) {
        }

        @Override
        public void onLoadedInMainThread(String url, Bitmap bm) {
            if (mUrl != null && mUrl.equals(url)) {
                setImageBitmap(bm);
            }
        }

        @Override
        public boolean needProcess() {
            // Returning false makes ImageManager skip posting progress for this view.
            return false;
        }
    };
}
