/*
 * Shows an image from the "url" intent extra on a Stage and lets the user pick a filter from a
 * horizontal list. On 完成 it saves the filtered image and opens ProductShareActivity. onCreate runs
 * init, initActionBar, bind, data and listener in that order, and bind relies on init having
 * already read uri, because it hands that path to the Stage. Saving runs on a worker thread that
 * stores the result in the url field. It then switches back to the UI thread, which either shows a
 * failure toast or forwards url and the incoming "topicid" extra before finishing.
 */
package com.app.product.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseSherlockFragmentActivity;
import com.app.product.ProductShareActivity;
import com.app.product.edit.adapter.FilterAdapter;
import com.app.product.edit.internal.EditedImageData;
import com.app.product.edit.internal.Stage;
import com.app.util.GeneralUtil;
import com.common.widget.horizontallistview.widget.AdapterView;
import com.common.widget.horizontallistview.widget.HListView;
import com.renrerio.app.R;

public class PicEditActivity extends BaseSherlockFragmentActivity implements
		View.OnClickListener {

	private ImageView mTitleLeftBtn;
	private TextView mTitleRightTxt;
	private TextView mTitleText;
	private HListView mFilterList;
	private FilterAdapter mFilterAdapter;
	private Stage mImageContent;
	private Intent mIntent;
	
	private String uri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_edit_activity);
		init();
		initActionBar();
		bind();
		data();
		listener();
	}

	@Override
	public void init() {
		super.init();
		
		// The layout's own top bar takes the place of the action bar, so the action bar is hidden
		// here.
		this.isActionBarInit = false;
		getActionBar().hide();
		
		mIntent = getIntent();
		uri = mIntent.getStringExtra("url");
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
	}

	@Override
	public void bind() {
		super.bind();
		mTitleText = (TextView) this.findViewById(R.id.topbar_title);
		mTitleRightTxt = (TextView) this.findViewById(R.id.topbar_right_txt);
		mTitleLeftBtn = (ImageView) this.findViewById(R.id.topbar_left_btn);
		mTitleLeftBtn.setImageResource(R.drawable.ic_back);
		mFilterList = (HListView) this.findViewById(R.id.filter_list);
		mImageContent = (Stage) this.findViewById(R.id.image_content);
		mFilterAdapter = new FilterAdapter(mContext);
		mFilterList.setAdapter(mFilterAdapter);
		
		EditedImageData data = new EditedImageData();
		//图片地址
		data.imagePathOriginal = uri;
		mImageContent.build(data);
		mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position 0 becomes filter ID -1, which Stage handles by setting the current
				// filter's strength to 0 instead of building a new filter; position 1 becomes
				// filter ID 0, and so on.
				mImageContent.setFilter(position - 1);
			}
		});
		mTitleRightTxt.setText("完成");
		mTitleRightTxt.setVisibility(View.VISIBLE);
		mTitleText.setText("编辑");
	}

	@Override
	public void data() {
		super.data();
	}

	@Override
	public void listener() {
		super.listener();
		mTitleRightTxt.setOnClickListener(this);
		mTitleLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_btn:
			finish();
			break;
		case R.id.topbar_right_txt:
			
			// A failure to show the dialog is only logged, and saving goes ahead regardless.
			try {
				this.loadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// saveSync blocks until the capture and the file write finish, so it runs off the UI
			// thread; the outcome is posted back with runOnUiThread because the dialog and toast
			// are touched there.
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						url = mImageContent.saveSync();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
								// A save that failed gives null: the editor stays, so done can be tapped again.
								if (url == null) {
									loadingDialog.dismiss();
									GeneralUtil.showToastShort(mContext, "保存失败");
									return;
								}
								Intent intent = new Intent(PicEditActivity.this, ProductShareActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("topicid", mIntent.getStringExtra("topicid"));
								startActivity(intent);
								loadingDialog.dismiss();
								finish();
						}
					});
				}
			});
			thread.start();
			break;
		default:
			break;
		}
	}
	/**
	 * Written by the save thread and read in the posted UI runnable; if saveSync is interrupted,
	 * it keeps its previous value.
	 */
	String url = "";

}
