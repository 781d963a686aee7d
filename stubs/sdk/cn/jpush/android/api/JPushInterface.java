/*
 * Stand-in for the JPush push client (cn.jpush.android.api.JPushInterface), not the real SDK: the
 * push service can't be had here. Written from the app's callers. It keeps the alias the app sets,
 * and push() delivers a custom message the way the service does: as its broadcast to the app's
 * receiver declared for ACTION_MESSAGE_RECEIVED.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String sAlias;

	/** Session bookkeeping of the real client; nothing to count here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Pushes sent to this alias reach this device. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static String getAlias() {
		return sAlias;
	}

	/**
	 * The push service's side: a custom message sent to an alias reaches this device only when the
	 * app has set that alias, as a broadcast to the app's receiver. extras is a JSON object ("{}"
	 * when there are none).
	 */
	public static boolean push(Context context, String alias, String title, String message, String extras) {
		if (alias == null || !alias.equals(sAlias)) {
			return false;
		}
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras == null ? "{}" : extras);
		context.sendBroadcast(intent);
		return true;
	}
}
