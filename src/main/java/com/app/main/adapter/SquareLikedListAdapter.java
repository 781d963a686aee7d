/*
 * Supplies the grid of liker portraits under a share row, with at most eight cells however long
 * the list is. Each cell loads the user's head image, showing a placeholder drawable when no
 * bitmap arrives, and opens UserInfoActivity for that user when tapped.
 */
package com.app.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.user.UserInfoActivity;
import com.app.util.BitmapUtils;
import com.app.util.ImageLoaderManager;
import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareDetailBodyLikeItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class SquareLikedListAdapter extends BaseAdapter{
	private List<RspGetShareDetailBodyLikeItem> data;
	private Context mContext;
	private LayoutInflater mLayoutInflater;


	public SquareLikedListAdapter(Context context) {
		super();
		this.mContext = context;
		mLayoutInflater=LayoutInflater.from(mContext);
	}
	
	public void setData(List<RspGetShareDetailBodyLikeItem> data) {
		// Only replaces the reference; SquareAdapter calls notifyDataSetChanged right after
		// setting it.
		this.data = data;
	}

	@Override
	public int getCount() {
		int result = 0;
		if (null!= data) {
			
			// Caps the cell count: 12 likers give 8 cells, 5 give 5.
			result = data.size()>8?8:data.size();
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		// Bounds-checks against the full list, not the capped count, so position 10 of 12 still
		// returns an entry.
		return (null == data || position >= data.size() || position < 0) ? null
				: data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		// Positions come from getView calls bounded by getCount, so they stay below 8.
		final RspGetShareDetailBodyLikeItem item=data.get(position);
		ViewHolder viewHolder=null;
		if (null == convertView) {
			convertView=mLayoutInflater.inflate(R.layout.square_list_item_grid_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.itemImage = (ImageView) convertView
					.findViewById(R.id.item_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind so that a recycled cell opens the user it now shows.
		viewHolder.itemImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,UserInfoActivity.class);
				intent.putExtra("user_id", item.userid);
				// Started from the adapter's context, not from the clicked view's context.
				mContext.startActivity(intent);
			}
		});

		// Passing false makes the loader skip measuring the view's actual size.
		final ImageViewAware image = new ImageViewAware(viewHolder.itemImage,false);
		ImageLoader.getInstance().displayImage(
				item.userhead, image,
				ImageLoaderManager.getUserDisplayImageOptions(), new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A null bitmap gets the icon_ren drawable; otherwise the output of
						// BitmapUtils.createCircleBitmap is shown.
						if (null==loadedImage) {
							image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_ren));
						}else {
							image.setImageBitmap(BitmapUtils.createCircleBitmap(loadedImage));}
					}
				});

		return convertView;
	}
	
	class ViewHolder {
		ImageView itemImage;
	}
}
