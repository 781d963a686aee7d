/*
 * Builds a ShareContent from a link, text and image, passing each value twice to the constructor.
 */
package com.app.share;

import com.umeng.socialize.media.UMImage;

/**
 * 分享工具
 */
public class ShareUtils {

	/**
	 * 分享内容：链接、文字和图片，文字也作标题
	 */
	public static ShareContent getShareContent(String targetUrl, String content, UMImage image) {
		return new ShareContent(content, targetUrl, targetUrl, content, image, image);
	}
}
