/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), not the real SDK: its sign-in and posting
 * services can't be had here. Only what the app calls, written from the app's callers.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	@Override
	public int getRequestCode() {
		return 5659;
	}
}
