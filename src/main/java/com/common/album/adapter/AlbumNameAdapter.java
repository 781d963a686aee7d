package com.common.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.album.ImageBucket;
import com.renrerio.app.R;

import java.util.List;

/**
 * The album's bucket list: each row shows the bucket name with its number of images, and a mark
 * on the checked bucket.
 */
public class AlbumNameAdapter extends BaseAdapter {

	private Context context;
	private List<ImageBucket> list;

	public AlbumNameAdapter(Context context, List<ImageBucket> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_name_item, parent, false);
		}
		ImageBucket bucket = list.get(position);
		// The "all images" bucket leaves count at 0, so the list size is shown.
		((TextView) convertView.findViewById(R.id.album_name)).setText(bucket.bucketName + " ("
				+ bucket.imageList.size() + ")");
		convertView.findViewById(R.id.album_checked).setVisibility(
				bucket.isChecked ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
