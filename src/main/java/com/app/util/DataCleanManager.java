/*
 * Names the splash image directory on external storage and clears the app's default
 * SharedPreferences.
 */
package com.app.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

public class DataCleanManager {
	/** 闪屏图片目录 */
	public static final String JSH_FILE_SPLASH_DIRECTORY = Environment.getExternalStorageDirectory() + "/jsh/splash";

	/**
	 * 清除本应用的 SharedPreferences
	 */
	public static void cleanSharedPreference(Context context) {
		// commit writes synchronously; its boolean result is ignored.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}
}
