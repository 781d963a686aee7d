/*
 * Logging wrappers over android.util.Log, plus a toast shown only in debuggable builds; a
 * compile-time flag gates the raw protocol dumps.
 */
package com.common.util;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.common.AppContext;

public class TLog {
    /**
     * Turns on the raw protocol dumps; off in release.
     */
    private static final boolean HARD_DEBUG = false;

    public static boolean getHardDebugFlag() {
        return HARD_DEBUG;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Shows a toast from any thread, only in a debuggable build.
     */
    public static void debugToast(final String msg) {
        // Does nothing before the application context exists or when the debuggable flag is off.
        if (AppContext.get() == null
                || (AppContext.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }
        // Posting to the main looper lets background threads call this, because a toast must be
        // shown from a looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.get(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
