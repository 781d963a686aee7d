/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), not the real SDK: its sign-in and posting
 * services can't be had here. Only what the app calls, written from the app's callers.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

/** Sign-in through a platform's own app; here sign-in answers at once, so no result is pending. */
public abstract class UMSsoHandler {
	public abstract int getRequestCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
