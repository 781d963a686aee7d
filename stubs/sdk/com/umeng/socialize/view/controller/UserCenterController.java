/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), not the real SDK: its sign-in and posting
 * services can't be had here. Only what the app calls, written from the app's callers.
 */
package com.umeng.socialize.view.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.net.utils.UResponse;

import java.util.ArrayList;
import java.util.List;

/** The account centre: the posting platforms and whether the app is authorised on each. */
public class UserCenterController {
	private final Context mContext;
	private final UMSocialService mService;

	public UserCenterController(Context context, String descriptor) {
		mContext = context;
		mService = UMServiceFactory.getUMSocialService(descriptor);
	}

	public List<SnsPlatform> getSnsPlatforms() {
		List<SnsPlatform> platforms = new ArrayList<SnsPlatform>();
		for (String keyword : new String[] { "sina", "douban" }) {
			SnsPlatform platform = new SnsPlatform(keyword);
			platform.mOauth = mService.isAuthorized(platform.mPlatform);
			platforms.add(platform);
		}
		return platforms;
	}

	public void oauth(final SnsPlatform platform, final ASYNCListener listener) {
		listener.onStart();
		mService.doOauthVerify(mContext, platform.mPlatform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA media) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA media) {
				listener.onEnd(UResponse.STATUS.FAIL);
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA media) {
				platform.mOauth = true;
				listener.onEnd(UResponse.STATUS.SUCCESS);
			}

			@Override
			public void onCancel(SHARE_MEDIA media) {
				listener.onEnd(UResponse.STATUS.FAIL);
			}
		});
	}

	public interface ASYNCListener {
		void onStart();

		void onEnd(UResponse.STATUS status);
	}
}
