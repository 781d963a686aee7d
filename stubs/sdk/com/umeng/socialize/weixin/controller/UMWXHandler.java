/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), not the real SDK: its sign-in and posting
 * services can't be had here. Only what the app calls, written from the app's callers.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

/** WeChat, or WeChat Moments after setToCircle(true). */
public class UMWXHandler extends UMSsoHandler {
	private final String mAppId;
	private boolean mToCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		mAppId = appId;
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	@Override
	public int getRequestCode() {
		return mToCircle ? 10087 : 10086;
	}
}
