/*
 * Debounces clicks app-wide using one shared timestamp.
 */
package com.app.util;

public class Utils {
	private static long lastClickTime = 0;

	/**
	 * 两次点击间隔不足 800 毫秒时返回 true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// Every call resets the time, even one that returns true.
		lastClickTime = time;
		// The first call compares against 0, so it returns false.
		return interval >= 0 && interval < 800;
	}
}
