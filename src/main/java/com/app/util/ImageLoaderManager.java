/*
 * Supplies lazily built, cached DisplayImageOptions for Universal Image Loader, plus a shared
 * listener that fades an image in the first time its URI is shown. Each getter builds its options
 * once, with disk and memory caching and RGB_565 bitmaps, and later calls return the same
 * instance. The option sets differ in placeholder drawable, and the image options also add exact
 * scaling and rounded corners.
 */
package com.app.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.renrerio.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderManager {

	private static DisplayImageOptions squareOptions;
	private static DisplayImageOptions options;
	private static DisplayImageOptions defaultOptions;
	private static DisplayImageOptions useroption;
	/**
	 * The set of shown URIs is static and only grows, so each URI fades in once per process,
	 * whichever view shows it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 100 ms; a load that ends with a null bitmap gets no animation and
					// is not recorded.
					FadeInBitmapDisplayer.animate(imageView, 100);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	public static DisplayImageOptions getSquareDisplayImageOptions(){
		if(squareOptions==null){
			// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and drops the alpha channel.
			squareOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.default_large_image).showImageOnFail(R.drawable.default_large_image).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return squareOptions;
	}
	
	public static DisplayImageOptions getUserDisplayImageOptions(){
		if(useroption==null){
			useroption = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.icon_ren).showImageOnFail(R.drawable.icon_ren).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return useroption;
	}
	
	
	
	public static DisplayImageOptions getImageDisplayImageOptions() {
		if (options == null) {
			// EXACTLY scaling plus a 5-pixel corner radius; the displayer set here replaces the
			// default display.
			options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.default_small_image).showImageOnFail(R.drawable.default_small_image).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(5)).build();
		}
		return options;
	}
	public static DisplayImageOptions getDefaultImageDisplayImageOptions(){
		if(defaultOptions==null){
			defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.default_large_image).showImageOnFail(R.drawable.default_large_image).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return defaultOptions;
	}
	
	/**
	 * One listener instance shared by all callers; its only state is the static URI list.
	 */
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
