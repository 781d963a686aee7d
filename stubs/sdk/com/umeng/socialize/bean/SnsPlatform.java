/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), not the real SDK: its sign-in and posting
 * services can't be had here. Only what the app calls, written from the app's callers.
 */
package com.umeng.socialize.bean;

import java.util.Locale;

/** A platform of the account centre; mOauth tells whether the app is authorised on it. */
public class SnsPlatform {
	public String mKeyword;
	public SHARE_MEDIA mPlatform;
	public boolean mOauth;

	public SnsPlatform(String keyword) {
		mKeyword = keyword;
		mPlatform = SHARE_MEDIA.valueOf(keyword.toUpperCase(Locale.US));
	}
}
