/*
 * Keeps the application Context in a static field and reads display metrics and the status bar
 * height from resources.
 */
package com.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Holds the application Context, set once by the Application in onCreate.
 */
public class AppContext {
    private static Context mContext = null;

    public static void init(Context context) {
        // Stores the application context, not the passed context, so the static field does not
        // hold the caller's context.
        mContext = context.getApplicationContext();
    }

    public static Context get() {
        // Null until init has run, which also makes getDM() without arguments fail before then.
        return mContext;
    }

    public static DisplayMetrics getDM() {
        return getDM(mContext);
    }

    public static DisplayMetrics getDM(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, which gives a height of 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
