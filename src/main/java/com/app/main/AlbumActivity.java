/*
 * An image picker screen that shows device album images in a grid whose first cell launches the
 * camera, plus a slide-up list of buckets that filters the grid. A background thread collects the
 * images and buckets, then posts to a Handler so the adapters are attached on the UI thread.
 * allImages is the list the grid reads, and choosing a bucket refills it in place. Picking an
 * image, or a successful camera result, returns the path under the "imagePath" extra with
 * RESULT_OK and closes the screen.
 */
package com.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.BaseSherlockActivity;
import com.app.util.StringUtils;
import com.common.album.AlbumManager;
import com.common.album.CameraAlbumManager;
import com.common.album.ImageBucket;
import com.common.album.ImageItem;
import com.common.album.LruImageManager;
import com.common.album.adapter.AlbumNameAdapter;
import com.renrerio.app.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseSherlockActivity {
	private LinearLayout bottomBar;
	private LinearLayout pictureNamesSuperLayout;
	private RelativeLayout pictureNamesLayout;

	private CameraAlbumManager caManager;
	private String imagePath;

	private GridView pictures;
	private GridViewAdapter gridViewadapter;
	private ListView pictureNames;
	private AlbumNameAdapter pictureNamesAdapter;
	private List<ImageBucket> pnList;

	private AlbumManager pm;

	private TextView select;

	/**
	 * Toggle state for the select button; hide() resets it to false.
	 */
	private boolean isBucketListShown = false;

	/**
	 * 存储被选中的listview的position
	 */
	private int listViewIndex = 0;
	
	private final int rela2=2;
	
	/**
	 * This is the grid's data. Grid cell 0 is the camera, so grid position p maps to
	 * allImages.get(p - 1).
	 */
	private List<ImageItem> allImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_activity);
		init();
		initActionBar();
		bind();
		data();
		listener();
	}

	@Override
	public void init() {
		super.init();
		isActionBarInit = true;
		pm = AlbumManager.getInstance(mContext);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();

	}

	@Override
	public void bind() {
		super.bind();
		pictures = (GridView) findViewById(R.id.pictures);
		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		pictureNamesSuperLayout = (LinearLayout) findViewById(R.id.pictureNamesSuperLayout);
		pictureNamesLayout = (RelativeLayout) findViewById(R.id.pictureNamesLayout);
		pictureNames = (ListView) findViewById(R.id.pictureNames);
		select = (TextView) findViewById(R.id.select);
	}

	@Override
	public void data() {
		super.data();
		caManager = new CameraAlbumManager(this);
		mActionBarTitle.setText("图片");
		// The alpha is on a 0–255 scale, so 80 leaves the bottom bar's background about one-third
		// opaque.
		bottomBar.getBackground().setAlpha(80);

		// The Handler is created inside data(), which runs from onCreate on the main thread, so
		// handleMessage runs there too, where setAdapter must be called. The contents of the
		// message are ignored.
		final Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pictures.setAdapter(gridViewadapter);
				pictureNames.setAdapter(pictureNamesAdapter);

			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 得到所有图片
				allImages = new ArrayList<ImageItem>();
				// Flattens every bucket's images into one list so the grid starts out showing
				// everything.
				for (ImageBucket bucket : pm.getImagesBucketList(false)) {
					for (ImageItem item : bucket.imageList) {
						allImages.add(item);
					}
				}
				pnList = new ArrayList<ImageBucket>();

				// 添加假数据，用于放置所有图片
				ImageBucket allBucket = new ImageBucket();
				allBucket.bucketName = "全部图片";
				allBucket.imageList = new ArrayList<ImageItem>();
				// addAll copies the entries into a separate list. Later, allImages.clear() only
				// empties the grid's list, and this bucket still holds every image to refill it
				// from.
				allBucket.imageList.addAll(allImages);
				allBucket.isChecked = true;
				pnList.add(allBucket);
				pnList.addAll(pm.getImagesBucketList(false));

				// 为adapter和listadapter安装数据源
				gridViewadapter = new GridViewAdapter();
				pictureNamesAdapter = new AlbumNameAdapter(mContext, pnList);
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
				// The message only acts as a signal that the adapters are built; its what value of
				// 1 is never read.
				uiHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	public void listener() {
		super.listener();
		pictures.setOnItemClickListener(pictureListOnItemClickListener());
		select.setOnClickListener(selectOnClickListener());
		pictureNamesLayout
				.setOnClickListener(pictureNamesLayoutOnClickListener());
		pictureNames
				.setOnItemClickListener(pictureNamesListOnItemClickListener());

		pictures.setOnItemClickListener(pictureListOnItemClickListener());
		pictureNames
				.setOnItemClickListener(pictureNamesListOnItemClickListener());
		// The action bar back view closes the bucket panel first when it is showing, and leaves
		// the screen only on a later press.
		mActionBarBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pictureNamesLayout.getVisibility()==View.VISIBLE){
					hide();
				}else{
					finish();
				}
			}
		});
	}

	private OnClickListener pictureNamesLayoutOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		};
	}

	private OnClickListener selectOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// To show the panel, the outer layout is made visible, then the list slides up
				// from one full height of itself (toY goes from 1 to 0) while fading in, using the
				// shared 300 ms timing.
				if (!isBucketListShown) {
					pictureNamesSuperLayout.setVisibility(View.VISIBLE);
					TranslateAnimation ta = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 1f,
							Animation.RELATIVE_TO_SELF, 0f);
					AlphaAnimation aa = new AlphaAnimation(0f, 1f);
					AnimationSet as = new AnimationSet(false);
					as.addAnimation(ta);
					as.addAnimation(aa);
					
					baseIn(pictureNamesLayout, as, durationMillis, delayMillis);
					isBucketListShown = true;
				} else {
					hide();
				}
			}
		};
	}

	/**
	 * This reverses the show animation: the panel slides down one height and fades out. Its
	 * visibility is set to INVISIBLE right after the animation starts, and the toggle flag is
	 * cleared so the next select tap opens it again.
	 */
	private void hide() {
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		AlphaAnimation aa = new AlphaAnimation(1f, 0f);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(ta);
		as.addAnimation(aa);
		
		baseIn(pictureNamesLayout, as, durationMillis, delayMillis);

		pictureNamesLayout.setVisibility(View.INVISIBLE);
		isBucketListShown = false;
	}
	
	/**
	 * This timing is shared by the show and hide animations: 300 ms long with no start offset.
	 */
	long durationMillis = 300;
	long delayMillis = 0;
	
	/**
	 * baseIn makes the view VISIBLE before starting the animation, for hiding as well as showing,
	 * so the view can be drawn while it plays.
	 */
	private void baseIn(View view, Animation anim, long durationMillis, long delayMillis) {
		setEffect(anim, -1, durationMillis, delayMillis);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(anim);
	}

	private void setEffect(Animation anim, int index, long durationMillis, long delayMillis) {
		anim.setDuration(durationMillis);
		anim.setStartOffset(delayMillis);
	}

	private OnItemClickListener pictureListOnItemClickListener() {
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 starts the camera, and its result arrives in onActivityResult. Other
				// positions shift down by one, so position 3 selects allImages.get(2).
				if (position == 0) {
					caManager.requestCamera();
				} else {
					imagePath = allImages.get(position - 1).imagePath;
					close();
				}

			}
		};
	}

	private OnItemClickListener pictureNamesListOnItemClickListener() {
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the bucket that is already selected only closes the panel.
				if (position == listViewIndex) {
					hide();
					return;
				}
				// The old bucket is unchecked before the new one is checked, so only one entry
				// stays checked in the list adapter.
				pnList.get(listViewIndex).isChecked = false;
				listViewIndex = position;

				pnList.get(listViewIndex).isChecked = true;
				pictureNamesAdapter.notifyDataSetChanged();
				// The grid's list is refilled from the chosen bucket. This works for the
				// all-images bucket too because that bucket holds its own copy, and the select
				// text shows the chosen bucket's name.
				allImages.clear();
				select.setText(pnList.get(position).bucketName);
				allImages.addAll(pnList.get(position).imageList);
				gridViewadapter.notifyDataSetChanged();
				hide();
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the bucket panel is visible, the back key closes it and is not passed to super, so
		// the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pictureNamesLayout.getVisibility() == View.VISIBLE) {
				hide();
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is treated as a camera result. caManager resolves the path from
		// requestCode and data, while cancelled results leave the screen open.
		if (resultCode == RESULT_OK) {
			imagePath = caManager.getImagePath(requestCode, data);
			close();
		}
	}

	@Override
	public void finish() {
		// Clears the checked mark on the current bucket when leaving, once the scan has built the list.
		if (pnList != null) {
			pnList.get(listViewIndex).isChecked = false;
		}
		super.finish();
	}

	/**
	 * close() hands the picked path back to the caller. The finish() it calls also clears the
	 * current bucket's check mark.
	 */
	private void close() {
		Intent data = new Intent();
		data.putExtra("imagePath", imagePath);
		setResult(RESULT_OK, data);
		finish();
	}

	private static class ViewHolder {
		ImageView picture;
	}

	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count has one extra cell at position 0 for the camera tile.
			return allImages.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return allImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A view is inflated only when none is recycled, and its ImageView is cached in the
			// tag so reused cells skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.album_activity_gridview_item, null);
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView
						.findViewById(R.id.picture);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				holder.picture.setImageResource(R.drawable.take_a_picture);
			} else {

				String thumbnail_path = allImages.get(position - 1).thumbnailPath;
				// If the image has no thumbnail path, the full image path is loaded instead;
				// either way LruImageManager loads the bitmap into the cell.
				if (StringUtils.isEmpty(thumbnail_path)) {
					LruImageManager.getInstance(mContext).loadBitmap(
							allImages.get(position - 1).imagePath,
							holder.picture);
				} else {
					LruImageManager.getInstance(mContext).loadBitmap(
							thumbnail_path, holder.picture);
				}
			}
			return convertView;
		}

	}
}
