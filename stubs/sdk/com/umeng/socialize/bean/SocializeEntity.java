/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), not the real SDK: its sign-in and posting
 * services can't be had here. Only what the app calls, written from the app's callers.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

/** What one post handed the service: the platform, the text and the media (an image with its link). */
public class SocializeEntity {
	public final SHARE_MEDIA platform;
	public final String text;
	public final UMediaObject media;

	public SocializeEntity(SHARE_MEDIA platform, String text, UMediaObject media) {
		this.platform = platform;
		this.text = text;
		this.media = media;
	}
}
