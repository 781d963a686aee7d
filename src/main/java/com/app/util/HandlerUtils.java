/*
 * Lazily starts one shared background HandlerThread and hands out its Looper.
 */
package com.app.util;

import android.os.HandlerThread;
import android.os.Looper;

public class HandlerUtils {
	private static HandlerThread mNUIThread = null;

	/**
	 * 非 UI 线程的 Looper，所有调用者共用一个后台线程
	 */
	public static synchronized Looper getNUILooper() {
		// synchronized ensures that concurrent first calls start only one thread.
		if (mNUIThread == null) {
			mNUIThread = new HandlerThread("nui_thread");
			mNUIThread.start();
		}
		// HandlerThread.getLooper waits until the started thread has its Looper ready.
		return mNUIThread.getLooper();
	}
}
