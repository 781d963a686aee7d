/*
 * Wraps the Umeng social service registered under DESCRIPTOR. The constructor registers Sina SSO
 * and two WeChat handlers, one for chats and one for Moments. Callers build a ShareContent, load
 * it with setShareContent or one of the add methods, then post with shareMult or directShare.
 * Content is stored on the shared service, so the last content set is what a later share posts.
 */
package com.app.share;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.renrerio.app.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 友盟分享内容控制器：新浪微博、微信、微信朋友圈、豆瓣
 */
public class ShareController {

	/**
	 * Each getController call looks the service up by this key, so all instances work on one
	 * service.
	 */
	public static final String DESCRIPTOR = "com.renrerio.app";
	public static final String APP_WEBSITE = "http://app.example/web/index.php";

	private Context mContext;

	public ShareController(Context context) {
		mContext = context;
		// 添加新浪、微信和微信朋友圈平台
		getController().getConfig().setSsoHandler(new SinaSsoHandler());
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		new UMWXHandler(context, appId, appSecret).addToSocialSDK();
		// This second handler, marked with setToCircle(true), targets WeChat Moments.
		UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	public static UMSocialService getController() {
		return UMServiceFactory.getUMSocialService(DESCRIPTOR);
	}

	public ShareContent getShareContent(String targetUrl, String content, UMImage image) {
		return ShareUtils.getShareContent(targetUrl, content, image);
	}

	/**
	 * 默认分享内容：应用名称、网址和图标
	 */
	public ShareContent getDefaultShareContent(SHARE_MEDIA platform) {
		String name = mContext.getString(R.string.app_name);
		UMImage image = new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_logo_icon));
		return new ShareContent(name, APP_WEBSITE, APP_WEBSITE, name, image, image);
	}

	/**
	 * 设置要分享的文字和图片，图片带上链接和标题
	 */
	public void setShareContent(SHARE_MEDIA platform, ShareContent content) {
		// Changes the caller's image so the link and title travel with it; the text and image then
		// replace whatever the service held before.
		content.shareImage.setTargetUrl(content.targetUrl);
		content.shareImage.setTitle(content.title);
		getController().setShareContent(content.shareContent);
		getController().setShareMedia(content.shareImage);
	}

	/**
	 * Each add method sets the same service-wide content; none keeps a copy per platform.
	 */
	public void addSinaShareContent(ShareContent content) {
		setShareContent(SHARE_MEDIA.SINA, content);
	}

	public void addDoubanShareContent(ShareContent content) {
		setShareContent(SHARE_MEDIA.DOUBAN, content);
	}

	public void addWeiXinShareContent(ShareContent content) {
		setShareContent(SHARE_MEDIA.WEIXIN, content);
	}

	public void shareMult(SHARE_MEDIA... platforms) {
		getController().postShareMulti(mContext, postListener, platforms);
	}

	/**
	 * 直接分享bundle中"share_message"的内容
	 */
	public void directShare(SHARE_MEDIA platform, Bundle bundle) {
		// Expects a parcelable ShareContent under "share_message"; a missing key yields null,
		// which setShareContent dereferences at once.
		ShareContent content = bundle.getParcelable("share_message");
		setShareContent(platform, content);
		getController().directShare(mContext, platform, postListener);
	}

	/**
	 * Both callbacks are empty, so the start and result of a share, eCode included, go unreported.
	 */
	private SocializeListeners.SnsPostListener postListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		}
	};
}
