/*
 * Holds the parts of a share (title, site, target link, text, image and media object) so they can
 * travel in a Parcel. writeToParcel and the Parcel constructor must keep the same order, four
 * strings then two values, or fields land in the wrong slots.
 */
package com.app.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

/**
 * 分享内容
 */
public class ShareContent implements Parcelable {
	
	public String title;
	
	public String appWebSite;
	public String targetUrl;
	public String shareContent;
	public UMImage shareImage;
	public UMediaObject shareMedia;
	
	public ShareContent() {}
	public ShareContent(String title, String appWebSite, String targetUrl, String shareContent, UMImage shareImage, UMediaObject shareMedia) {
		this.title = title;
		this.appWebSite = appWebSite;
		this.targetUrl = targetUrl;
		this.shareContent = shareContent;
		this.shareImage = shareImage;
		this.shareMedia = shareMedia;
	}
	
	public ShareContent(Parcel source) {
		title = source.readString();
		appWebSite = source.readString();
		targetUrl = source.readString();
		shareContent = source.readString();
        // readValue needs a class loader that can find the Umeng media classes; writeValue throws
        // at runtime for types a Parcel cannot write.
        shareImage = (UMImage)source.readValue(UMImage.class.getClassLoader());
        shareMedia = (UMediaObject)source.readValue(UMediaObject.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
        dest.writeString(appWebSite);
        dest.writeString(targetUrl);
        dest.writeString(shareContent);
        dest.writeValue(shareImage);
        dest.writeValue(shareMedia);
	}
	
	/**
	 * Android looks up this creator by the exact name CREATOR when rebuilding the object from a
	 * Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public ShareContent[] newArray(int size) {
			return new ShareContent[size];
		}

		@Override
		public ShareContent createFromParcel(Parcel source) {
			return new ShareContent(source);
		}
	};
}
