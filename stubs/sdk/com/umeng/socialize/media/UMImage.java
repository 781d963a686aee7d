/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), not the real SDK: its sign-in and posting
 * services can't be had here. Only what the app calls, written from the app's callers.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image to post, from a URL or a bitmap, with the link and title a post shows with it.
 * Parcelable, so it survives the Parcel a share content is written to.
 */
public class UMImage implements UMediaObject, Parcelable {
	public String url;
	public Bitmap bitmap;
	public String targetUrl;
	public String title;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeParcelable(bitmap, flags);
		dest.writeString(targetUrl);
		dest.writeString(title);
	}

	public static final Creator<UMImage> CREATOR = new Creator<UMImage>() {
		@Override
		public UMImage createFromParcel(Parcel source) {
			UMImage image = new UMImage(null, source.readString());
			image.bitmap = source.readParcelable(Bitmap.class.getClassLoader());
			image.targetUrl = source.readString();
			image.title = source.readString();
			return image;
		}

		@Override
		public UMImage[] newArray(int size) {
			return new UMImage[size];
		}
	};
}
