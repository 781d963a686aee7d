/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), not the real SDK: its sign-in and posting
 * services can't be had here. Only what the app calls, written from the app's callers.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Sign-in answers the uid of the local account of the platform (accounts, by default
 * "<platform>_local") and its profile, whose picture is one the local server ("app.server") serves; posting records what was posted (posts) and completes with
 * code 200. Answers come on the main thread after the call returns, as the network's would.
 */
public class UMSocialService {
	/** The local account each platform signs in as. */
	public static final Map<SHARE_MEDIA, String> accounts = new HashMap<SHARE_MEDIA, String>();
	/** Every post, in order. */
	public final List<SocializeEntity> posts = new ArrayList<SocializeEntity>();

	private final Set<SHARE_MEDIA> mAuthorized = EnumSet.noneOf(SHARE_MEDIA.class);
	private String mText;
	private UMediaObject mMedia;

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public boolean isAuthorized(SHARE_MEDIA platform) {
		return mAuthorized.contains(platform);
	}

	private static String uidOf(SHARE_MEDIA platform) {
		String uid = accounts.get(platform);
		return uid != null ? uid : platform.name().toLowerCase(Locale.US) + "_local";
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		mAuthorized.add(platform);
		final Bundle value = new Bundle();
		value.putString("uid", uidOf(platform));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(value, platform);
			}
		});
	}

	/** The profile of the signed-in local account, keyed as the platform keys it. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String uid = uidOf(platform);
		String head = System.getProperty("app.server", "") + "/files/avatar2.png";
		final Map<String, Object> info = new HashMap<String, Object>();
		if (platform == SHARE_MEDIA.SINA) {
			info.put("uid", uid);
			info.put("screen_name", "weibo " + uid);
			info.put("profile_image_url", head);
		} else {
			info.put("openid", uid);
			info.put("nickname", "wechat " + uid);
			info.put("headimgurl", head);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(200, info);
			}
		});
	}

	/** Text of the next posts. */
	public void setShareContent(String text) {
		mText = text;
	}

	/** Media of the next posts. */
	public void setShareMedia(UMediaObject media) {
		mMedia = media;
	}

	public void directShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		final SocializeEntity entity = new SocializeEntity(platform, mText, mMedia);
		posts.add(entity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 200, entity);
			}
		});
	}

	public void postShareMulti(Context context, SocializeListeners.SnsPostListener listener,
			SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA platform : platforms) {
			directShare(context, platform, listener);
		}
	}
}
