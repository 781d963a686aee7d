/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), not the real SDK: its sign-in and posting
 * services can't be had here. Only what the app calls, written from the app's callers.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/** The sign-in handlers the app registered, shared by every service like the SDK's one config. */
public class SocializeConfig {
	private static final SocializeConfig sConfig = new SocializeConfig();
	private final Map<Integer, UMSsoHandler> mHandlers = new HashMap<Integer, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		mHandlers.put(handler.getRequestCode(), handler);
	}

	/** The handler waiting for the activity result with this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return mHandlers.get(requestCode);
	}
}
