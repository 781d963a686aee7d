/*
 * List adapter over a comment list held by reference: setData swaps the list, addData appends and
 * creates it when absent, and getView fills recycled rows through a ViewHolder. Neither mutator
 * calls notifyDataSetChanged, so callers must call it after changing data. Avatars load
 * asynchronously and are cropped to circles when loading finishes.
 */
package com.app.square;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.util.BitmapUtils;
import com.app.util.DateUtil;
import com.app.util.ImageLoaderManager;
import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareDetailBodyComment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a share, oldest first; a reply names the user it answers.
 */
public class SquareDetailCommentAdapter extends BaseAdapter {
	private List<RspGetShareDetailBodyComment> data;
	private LayoutInflater mLayoutInflater;

	public SquareDetailCommentAdapter(Context context) {
		super();
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<RspGetShareDetailBodyComment> data) {
		// Keeps the caller's list itself, so later changes to it show through and addData appends
		// into it.
		this.data = data;
	}

	public void addData(RspGetShareDetailBodyComment item) {
		if (data == null) {
			data = new ArrayList<RspGetShareDetailBodyComment>();
		}
		data.add(item);
	}

	@Override
	public int getCount() {
		return (null == data) ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// A position out of range, or no data, gives null instead of throwing.
		return (null == data || position >= data.size() || position < 0) ? null
				: data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike getItem, this has no bounds check; the ListView asks only for positions below
		// getCount.
		RspGetShareDetailBodyComment item = data.get(position);
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.square_detail_comment_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.itemPortrait = (ImageView) convertView.findViewById(R.id.item_portrait);
			viewHolder.itemNickname = (TextView) convertView.findViewById(R.id.item_nickname);
			viewHolder.itemDate = (TextView) convertView.findViewById(R.id.item_date);
			viewHolder.itemDesc = (TextView) convertView.findViewById(R.id.item_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty replyuserid marks a top-level comment; otherwise the name reads, for example,
		// "A 回复 B".
		if (TextUtils.isEmpty(item.replyuserid)) {
			viewHolder.itemNickname.setText(item.username);
		} else {
			viewHolder.itemNickname.setText(item.username + " 回复 " + item.replyusername);
		}
		viewHolder.itemDate.setText(DateUtil.getDisplayTime(item.addtime, true, true));
		viewHolder.itemDesc.setText(item.commentcontent);

		// The listener writes through this same wrapper, so the circle crop lands on the view the
		// loader targeted.
		final ImageViewAware image = new ImageViewAware(viewHolder.itemPortrait, false);
		ImageLoader.getInstance().displayImage(item.userhead, image,
				ImageLoaderManager.getUserDisplayImageOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// With a null bitmap the view keeps whatever the display options put
						// there.
						if (loadedImage != null) {
							image.setImageBitmap(BitmapUtils.createCircleBitmap(loadedImage));
						}
					}
				});
		return convertView;
	}

	/**
	 * Holds the four row views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView itemPortrait;
		TextView itemNickname;
		TextView itemDate;
		TextView itemDesc;
	}
}
