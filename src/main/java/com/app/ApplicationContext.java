/*
 * Keeps the running Application in a static field, starts the shared helpers and the image loader
 * when the process starts, and holds one static flag for whether an activity is in front.
 */
package com.app;

import android.app.Application;

import com.common.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ApplicationContext extends Application {
	private static ApplicationContext instance;
	/** 是否有 Activity 在前台 */
	private static boolean activityVisible = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the helpers start, so getInstance returns null only until this onCreate
		// has run.
		instance = this;
		AppContext.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static ApplicationContext getInstance() {
		return instance;
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
