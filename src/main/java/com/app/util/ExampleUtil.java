/*
 * Reads device and package facts: the IMEI with a fallback, the push appkey from manifest
 * meta-data, and the version name.
 */
package com.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class ExampleUtil {
	public static final String KEY_APP_KEY = "JPUSH_APPKEY";

	/**
	 * 设备 IMEI，取不到时返回 imei
	 */
	public static String getImei(Context context, String imei) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing phone-state permission, and a null id both fall
			// back to the caller's value.
			String id = tm.getDeviceId();
			return id != null ? id : imei;
		} catch (Exception e) {
			return imei;
		}
	}

	/**
	 * 推送 appkey，取自 manifest 的 meta-data JPUSH_APPKEY
	 */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data, which gives null here
			// as well.
			return ai.metaData != null ? ai.metaData.getString(KEY_APP_KEY) : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String GetVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "Unknown" only when the package manager cannot find this app's own package.
			return "Unknown";
		}
	}
}
