/*
 * Supplies the cells of the filter picker from a fixed table of twelve labelled preview drawables,
 * keyed 0 to 11 and built in the constructor. Each list position reads the entry with the same
 * key. getView inflates filter_list_item only when no recycled view is given and caches its image
 * and text views in a ViewHolder tag, then fills them with the entry's drawable and name.
 * PicEditActivity turns a cell's position into a filter ID by subtracting one.
 */
package com.app.product.edit.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrerio.app.R;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

	class Item {
		int res;
		String desc;

		Item(int res, String desc) {
			this.res = res;
			this.desc = desc;
		}
	}

	class ViewHolder {
		ImageView itemImage;
		TextView itemDesc;
	}

	/**
	 * One picker entry: the label shown under the preview, the preview drawable resource, and a
	 * select flag that the constructor sets to false for every entry.
	 */
	private static class FilterSlideShowData {
		public String name = "";
		public int resID;
		public boolean select;

		public FilterSlideShowData(String name, int res, boolean select) {
			this.name = name;
			this.resID = res;
			this.select = select;
		}
	}

	private List<Item> data;
	private Context mContext;
	private SparseArray<FilterSlideShowData> mSlideShowArray;
	private LayoutInflater mInflater;

	public FilterAdapter(Context mContext) {

		this.mContext = mContext;
		// Keys must stay contiguous from 0, because getCount uses the array size and getView looks
		// entries up by position; reordering entries changes which filter ID each cell selects.
		mSlideShowArray = new SparseArray<FilterSlideShowData>();
		mSlideShowArray.put(0, new FilterSlideShowData("原图",
				R.drawable.filter_default_normal, false));
		mSlideShowArray.put(1, new FilterSlideShowData("本色",
				R.drawable.filter_bense_normal, false));
		mSlideShowArray.put(2, new FilterSlideShowData("潮流",
				R.drawable.filter_brannan_normal, false));
		mSlideShowArray.put(3, new FilterSlideShowData("清新",
				R.drawable.filter_sierra_normal, false));
		mSlideShowArray.put(4, new FilterSlideShowData("自然",
				R.drawable.filter_xpro2_normal, false));
		mSlideShowArray.put(5, new FilterSlideShowData("优雅",
				R.drawable.filter_meifu_normal, false));
		mSlideShowArray.put(6, new FilterSlideShowData("高贵",
				R.drawable.filter_amaro_normal, false));
		mSlideShowArray.put(7, new FilterSlideShowData("经典",
				R.drawable.filter_inkwell_normal, false));
		mSlideShowArray.put(8, new FilterSlideShowData("格调",
				R.drawable.filter_earlybrid_normal, false));
		mSlideShowArray.put(9, new FilterSlideShowData("唯美",
				R.drawable.filter_rise_normal, false));
		mSlideShowArray.put(10, new FilterSlideShowData("摩登",
				R.drawable.filter_toaster_normal, false));
		mSlideShowArray.put(11, new FilterSlideShowData("个性",
				R.drawable.filter_1977_normal, false));
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mSlideShowArray == null ? 0 : mSlideShowArray.size();
	}

	@Override
	public Object getItem(int position) {
		return (mSlideShowArray == null || position > mSlideShowArray.size() || position < 0) ? null
				: mSlideShowArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, which match the keys of the table.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterSlideShowData filterData = mSlideShowArray.get(position);
		ViewHolder holder;
		// A null convertView means no recycled cell is available, so one is inflated and its
		// holder attached; otherwise the holder stored as the view's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.filter_list_item, parent,
					false);

			holder.itemImage = (ImageView) convertView
					.findViewById(R.id.item_image);
			holder.itemDesc = (TextView) convertView
					.findViewById(R.id.item_desc);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.itemImage.setBackgroundResource(filterData.resID);
		holder.itemDesc.setText(filterData.name);

		return convertView;
	}

}
