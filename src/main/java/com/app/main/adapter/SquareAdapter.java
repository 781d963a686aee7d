/*
 * Binds share-feed items into rows showing the poster's nickname, portrait, time, text, image,
 * like count, like toggle and a small grid of users who liked it. getView fills a cached
 * ViewHolder, then attaches fresh click listeners that capture the row's current item and
 * position. Chat, share and like taps first ask DataModel for a current host user and open
 * LoginActivity when there is none. Otherwise chat opens the detail screen, while share and like
 * are handed to the ISquareShare callback set by the owner.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.data.DataModel;
import com.app.data.bean.HostUserInfo;
import com.app.square.SquareDetailActivity;
import com.app.user.LoginActivity;
import com.app.user.UserInfoActivity;
import com.app.util.BitmapUtils;
import com.app.util.DateUtil;
import com.app.util.ImageLoaderManager;
import com.app.view.CheckableImageView;
import com.app.view.HeadIconView;
import com.app.view.NoScrollGridView;
import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareListBodyItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * “分享”列表的adapter
 * 
 */
public class SquareAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<RspGetShareListBodyItem> data;
	/**
	 * Receives share and like actions; set through setISquareShare before rows can be tapped.
	 */
	private ISquareShare squareShare;

	public SquareAdapter(Context context) {
		super();
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<RspGetShareListBodyItem> data) {
		this.data = data;
	}

	/**
	 * Appends to the list given to setData, so that list must be mutable and already set; a null
	 * argument is ignored.
	 */
	public void addData(List<RspGetShareListBodyItem> data) {
        if (data != null) {
            this.data.addAll(data);
        }
	}

	public int getCount() {
		return (null == data) ? 0 : data.size();
	}

	public Object getItem(int position) {
		return (null == data || position >= data.size() || position < 0) ? null
				: data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Expects data to be set and position to be below getCount, as the list view ensures.
		final RspGetShareListBodyItem item = data.get(position);

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.square_list_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.itemDate = (TextView) convertView
					.findViewById(R.id.item_date);
			viewHolder.itemDesc = (TextView) convertView
					.findViewById(R.id.item_desc);
			viewHolder.itemImage = (ImageView) convertView
					.findViewById(R.id.item_image);
			viewHolder.itemLikeList = (NoScrollGridView) convertView
					.findViewById(R.id.item_liked_list);
			viewHolder.itemLikeNum = (TextView) convertView
					.findViewById(R.id.item_liked_num);
			viewHolder.itemNickname = (TextView) convertView
					.findViewById(R.id.item_nickname);
			viewHolder.itemPortrait = (HeadIconView) convertView
					.findViewById(R.id.item_portrait);

			viewHolder.btnChat = (RelativeLayout) convertView
					.findViewById(R.id.btn_chat);
			viewHolder.btnLike = (RelativeLayout) convertView
					.findViewById(R.id.btn_like);
			viewHolder.btnShare = (RelativeLayout) convertView
					.findViewById(R.id.btn_share);

			viewHolder.isLike = (CheckableImageView) convertView
					.findViewById(R.id.item_islike);

			viewHolder.itemPortrait.setRound(true);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Listeners are replaced on every bind so that the captured item and position match the
		// entry this recycled row now shows.
		viewHolder.btnChat.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				HostUserInfo ui = DataModel.getInstance()
						.getCurrentHostUserInfo();
				MobclickAgent.onEvent(mContext, "分享－聊天按钮");
				if (ui == null) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					v.getContext().startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, SquareDetailActivity.class);
					// The chat tap passes type 1 along with share_id, while the image tap below
					// opens the same screen with share_id only.
					intent.putExtra("type", 1);
					intent.putExtra("share_id", item.shareid);
					v.getContext().startActivity(intent);
				}
			}
		});

		viewHolder.btnShare.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				HostUserInfo ui = DataModel.getInstance()
						.getCurrentHostUserInfo();
				if (ui == null) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					v.getContext().startActivity(intent);
				} else {
					squareShare.share(position);
				}
				MobclickAgent.onEvent(mContext, "分享－分享按钮");
			}
		});
		// A final copy lets the like listener reach this row's toggle.
		final ViewHolder holder = viewHolder;
		viewHolder.btnLike.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "分享－喜欢按钮");
				HostUserInfo ui = DataModel.getInstance()
						.getCurrentHostUserInfo();
				if (ui == null) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					v.getContext().startActivity(intent);
				} else {
					// The toggle flips before the callback, so like receives the new state:
					// tapping an unchecked heart checks it and sends true.
					holder.isLike.toggle();
					if (null != squareShare)
						squareShare.like(holder.isLike.isChecked(),
								item.shareid, position);

				}
			}
		});
		
		viewHolder.itemPortrait.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(mContext,UserInfoActivity.class);
				intent.putExtra("user_id", item.userid);
				v.getContext().startActivity(intent);
			}
		});
		
		viewHolder.itemImage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SquareDetailActivity.class);
				intent.putExtra("share_id", item.shareid);
				v.getContext().startActivity(intent);
			}
		});

		// A new grid adapter is created on each bind and fed item.userlist; it shows at most eight
		// likers.
		SquareLikedListAdapter mSquareLikedListAdapter = new SquareLikedListAdapter(
				mContext);
		viewHolder.itemLikeList.setAdapter(mSquareLikedListAdapter);
		mSquareLikedListAdapter.setData(item.userlist);
		mSquareLikedListAdapter.notifyDataSetChanged();

		// addtime is parsed as a long, so a non-numeric string throws NumberFormatException during
		// the bind.
		viewHolder.itemDate.setText(DateUtil.getDisplayTime(
				Long.parseLong(item.addtime), true, true));

		viewHolder.itemDesc.setText(item.sharecontent);
		// For example, a likenum of 3 shows as "3喜欢".
		viewHolder.itemLikeNum.setText(item.likenum + "喜欢");
		viewHolder.itemNickname.setText(item.username);
		// Any haveliked value other than "0" shows the toggle as checked.
		viewHolder.isLike.setChecked(!item.haveliked.equals("0"));

		ImageLoader.getInstance().displayImage(item.shareoriginal,
				viewHolder.itemImage,
				ImageLoaderManager.getSquareDisplayImageOptions(),
				ImageLoaderManager.animateFirstListener);
		
		final ImageViewAware imageView = new ImageViewAware(
				viewHolder.itemPortrait, false);

		ImageLoader.getInstance().displayImage(item.userhead,
				imageView, ImageLoaderManager.getUserDisplayImageOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A loaded portrait is replaced by the output of
						// BitmapUtils.createCircleBitmap, and a null bitmap falls back to the
						// icon_ren drawable.
						if (loadedImage != null) {
							imageView.setImageBitmap(BitmapUtils
									.createCircleBitmap(loadedImage));
						}else{
							imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_ren));
						}
					}
				});
		return convertView;
	}

	static class ViewHolder {
		TextView itemNickname;
		HeadIconView itemPortrait;
		TextView itemDate;
		TextView itemDesc;
		TextView itemLikeNum;

		NoScrollGridView itemLikeList;

		ImageView itemImage;
		
		RelativeLayout btnChat;
		RelativeLayout btnLike;
		RelativeLayout btnShare;

		CheckableImageView isLike;
	}

	public void setISquareShare(ISquareShare squareShare) {
		this.squareShare = squareShare;
	}

	public interface ISquareShare {

		void share(int position);

		void like(Boolean isLike, String shareId, int position);

	}

}
