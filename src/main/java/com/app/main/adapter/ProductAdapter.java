/*
 * Backs a list of goods from a topic detail response, showing each entry's description and a
 * square image loaded through Universal Image Loader. setData swaps the list, getCount and getItem
 * read it, and getView binds one entry into a recycled or freshly inflated row, keeping holder
 * objects in view tags. A synchronized list of image URIs, shared by all rows, records which
 * images have already faded in, so each URI animates only the first time it finishes loading.
 */
package com.app.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ApplicationContext;
import com.app.util.ImageLoaderManager;
import com.renrerio.app.R;
import com.renrerio.app.struct.topic.RspGetTopicDetailBodyGoods;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Stays null until setData; getCount then reports 0, so the list asks getView for no rows.
	 */
	private List<RspGetTopicDetailBodyGoods> mProductList = null;
	/**
	 * Shared by all rows; it gains one entry per distinct image URI and is never trimmed, so a URI
	 * seen once never fades in again.
	 */
	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	
	public ProductAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the list view to
	 * rebind.
	 */
	public void setData(List<RspGetTopicDetailBodyGoods> data) {
		this.mProductList = data;
	}

	@Override
	public int getCount() {
		return mProductList == null ? 0 : mProductList.size();
	}

	@Override
	public Object getItem(int position) {
		if(mProductList != null && position >= 0 && position < mProductList.size()) {
			return mProductList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Expects the list to be set and position to be below getCount, as the list view ensures.
		final RspGetTopicDetailBodyGoods item = mProductList.get(position);
		if(item == null) {
			return new View(ApplicationContext.getInstance());
		} else {
			GraphicViewHolder viewHolder;
			// the plain view of a null entry carries no holder
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new GraphicViewHolder();
				
				convertView = mInflater.inflate(R.layout.product_item_graphic,
						parent, false);

				viewHolder.mItemImage = (ImageView) convertView.findViewById(R.id.item_image);
				viewHolder.mItemDesc = (TextView) convertView.findViewById(R.id.item_desc);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GraphicViewHolder) convertView.getTag();
			}
			
			viewHolder.mItemDesc.setText(item.goodsdes);
			
			// Passing false makes the loader skip measuring the view's actual size when choosing a
			// decode size.
			ImageViewAware image = new ImageViewAware(viewHolder.mItemImage, false);
			ImageLoader.getInstance().displayImage(item.goodsimg,
					image, ImageLoaderManager.getSquareDisplayImageOptions(), new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The 100 ms fade runs only when a bitmap arrived and its URI is not
							// yet recorded; binding the same URI again, for example after
							// scrolling back, shows it without animation.
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !displayedImages
										.contains(imageUri);
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView, 100);
									displayedImages.add(imageUri);
								}
							}
						}
					});
			
			return convertView;
		}
	}
	
	class ViewHolder {
		/** 商品略缩图 */
		public ImageView mItemImage;
	}
	
	class GraphicViewHolder {
		/** 商品略缩图 */
		public ImageView mItemImage;
		/** 商品描述 */
		public TextView mItemDesc;
	}
	
	private ILoadingListener loadingListener;
	
	public void setILoadingListener(ILoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}
	
	public interface ILoadingListener {
		void loadFinish(); 
	}
	
}
