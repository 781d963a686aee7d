/*
 * Shows one topic's detail screen. onCreate runs init, bind, data and listener in that order, so
 * the topic id from the launching intent is read and the views are found before the detail request
 * is sent with uiHandler. The reply arrives on the main looper, where handleMessage stores its
 * body in data and loadData fills the header, product list, share rows and images. Clicks then
 * read that same data field to open the video, the sale page, the login screen or the camera
 * fragment, and onBackPressed hides that fragment before leaving the screen.
 */
package com.app.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.base.BaseSherlockFragmentActivity;
import com.app.data.DataModel;
import com.app.main.adapter.ProductAdapter;
import com.app.main.fragment.CameraPhotoFragment;
import com.app.network.CmdType;
import com.app.network.MainCtrl;
import com.app.product.ProductShareActivity;
import com.app.square.SquareDetailActivity;
import com.app.user.LoginActivity;
import com.app.user.UserInfoActivity;
import com.app.util.BitmapUtils;
import com.app.util.ImageLoaderManager;
import com.app.view.NoHorizontalScrollView;
import com.app.view.NoScrollListView;
import com.common.AppContext;
import com.renrerio.app.R;
import com.renrerio.app.struct.topic.RspGetTopicDetailBodyShareListItem;
import com.renrerio.app.struct.topic.RspGetTopicDetail;
import com.renrerio.app.struct.topic.RspGetTopicDetailBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak") 
public class FirstDetailActivity extends BaseSherlockFragmentActivity implements OnClickListener {
	/**
	 * Intent extra key the caller must set to the topic id; without it data() sends no request and
	 * the screen keeps its placeholder texts.
	 */
	public static String TOPIC_ID_TAG = "topic_id";
	private TextView mTitleText, mTitleRightTxt, mUsername,mJobName,mNote,mMedal;
	private ImageView mTitleLeftBtn;
	private Button mBuy;
	private NoScrollListView mProductList;
	private NoHorizontalScrollView mDetailContent;
	private ProductAdapter mProductAdapter;
	private ImageView mFloridBG, mProductContain, mVideoThumb, mAuthorhead;
	private LayoutInflater mInflater;
	private LinearLayout mProductShareList,mShareContent,mProductContainContent;
	private Intent mIntent;
	private String topicid;
	private CameraPhotoFragment mCameraPhotoFragment;
	private FragmentManager fragmentManager;
	/**
	 * Arguments for the camera fragment, filled in init with type post and the topic id, then
	 * handed over in showFragment.
	 */
	private Bundle bundle = new Bundle();
	private TextView mFloridContent;
	
	
	/**
	 * Bound to the main looper, so loadData touches views on the UI thread; it also carries the
	 * delayed scroll posted in onResume.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {

			// topic detail response; arg1 == 0 means success
			case CmdType.GET_TOPIC_DETAIL:
				
				// Any other arg1 is dropped without effect, so data stays null and the clicks that
				// read it do nothing.
				if (msg.arg1 == 0) {
					
					final RspGetTopicDetail rsp = (RspGetTopicDetail) msg.obj;

					// rsp is msg.obj cast, so both checks test the same object; a null body skips
					// loadData.
					if(null != rsp && null != msg.obj) {
						
						data = rsp.body;
						loadData();
						
					}

				}

				break;

			}

		}
	};
	private ImageLoader mImageLoader;
	/**
	 * Body of the last topic reply; null until a successful response arrives, which is why onClick
	 * checks it before use.
	 */
	private RspGetTopicDetailBody data;
	private ImageView itemImage;
	private TextView itemDesc;
	private ImageView itemPortrait;
	private FrameLayout mVideoContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_detail_activity);
		// init must run before data, which sends topicid, and bind before listener, which attaches
		// to the views bind finds.
		init();
		initActionBar();
		bind();
		data();
		listener();
	}

	@Override
	public void init() {
		super.init();
		isActionBarInit = false;
		getActionBar().hide();
		mInflater = LayoutInflater.from(mContext);
		
		mCameraPhotoFragment=new CameraPhotoFragment();
		fragmentManager = getSupportFragmentManager();
		bundle.putString("type", "post");
		mIntent = getIntent();

		// May be null or empty if the caller gave no extra; data() checks for that.
		topicid = mIntent.getStringExtra(TOPIC_ID_TAG);
		mImageLoader = ImageLoader.getInstance();
		bundle.putString("topicid", topicid);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
	}

	@SuppressLint("NewApi")
	@Override
	public void bind() {
		super.bind();

		mBuy = (Button)findViewById(R.id.buy);
		mTitleText = (TextView)findViewById(R.id.topbar_title);
		mTitleRightTxt = (TextView) findViewById(R.id.topbar_right_txt);
		mTitleLeftBtn = (ImageView)findViewById(R.id.topbar_left_btn);
		mTitleLeftBtn.setImageResource(R.drawable.ic_back);
		mProductList = (NoScrollListView)findViewById(R.id.product_list);
		mTitleRightTxt.setVisibility(View.VISIBLE);
		mProductAdapter = new ProductAdapter(mContext);
		mFloridBG = (ImageView) findViewById(R.id.florid_bg);
		mProductList.setAdapter(mProductAdapter);
		mTitleRightTxt.setText("晒作品");
		mTitleText.setText("Hello,mr bear");
		mProductShareList = (LinearLayout)findViewById(R.id.product_share_list);
		mDetailContent = (NoHorizontalScrollView)findViewById(R.id.detail_content);
		mFloridContent = (TextView) findViewById(R.id.florid_content);
		mAuthorhead = (ImageView) findViewById(R.id.authorhead);
		mUsername = (TextView) findViewById(R.id.nick_name);
		mJobName = (TextView) findViewById(R.id.job_name);
		
		mMedal = (TextView) findViewById(R.id.medal);
		mNote = (TextView) findViewById(R.id.note);
		mProductContain = (ImageView) findViewById(R.id.product_contain);
		mVideoThumb = (ImageView) findViewById(R.id.viedo_url);
		mShareContent = (LinearLayout) findViewById(R.id.share_content);
		mProductContainContent = (LinearLayout) findViewById(R.id.product_contain_content);
		mVideoContent = (FrameLayout) findViewById(R.id.viedio_content);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoThumb.getLayoutParams();
		// Makes a 16:9 box across the full screen width; with 1080 pixels the height is 1080 * 9 /
		// 16 = 607, integer division dropping the .5.
		params.width = AppContext.getDM().widthPixels;
		params.height = params.width * 9 / 16;
		mVideoThumb.setLayoutParams(params);
	}

	@Override
	public void data() {
		super.data();
		// No request without a topic id, so handleMessage never runs and loadData is never called.
		if(!TextUtils.isEmpty(topicid)){
			MainCtrl.net.sendGetTopicDetail(uiHandler, topicid);
		}
	}

	@Override
	public void listener() {
		super.listener();
		mBuy.setOnClickListener(this);
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightTxt.setOnClickListener(this);
		mTitleRightTxt.setOnClickListener(this);
		mVideoContent.setOnClickListener(this);
		mAuthorhead.setOnClickListener(this);
	}
	private void showFragment(String tag) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//得到FragmentTx;  
		CameraPhotoFragment fragment=(CameraPhotoFragment) fragmentManager.findFragmentByTag(tag);
		// The first call adds the fragment kept in mCameraPhotoFragment with the bundle as its
		// arguments; later calls reuse the one found by tag and pass the bundle through setArgs,
		// since setArguments is meant for a fragment not yet added.
		if (fragment==null) {
			mCameraPhotoFragment.setArguments(bundle);
			transaction.add(R.id.content, mCameraPhotoFragment,tag);
		} else {
			fragment.setArgs(bundle);
			transaction.show(fragment); 
		}
		//为容器指定需要显示的碎片  
		transaction.commit();
	}
	@Override
	public void onClick(View v) {
		// Stays null for the cases that start nothing, such as missing URLs or showing the camera
		// fragment, so the final check skips startActivity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.viedio_content:
			// Checked again even though loadData hides the video area when the URL is empty,
			// because a tap can come before the reply.
			if (data != null&& data.topic != null && !TextUtils.isEmpty(data.topic.videourl)) {
				intent = new Intent(mContext, MediaActivity.class);
				intent.putExtra("mediaUrl", data.topic.videourl);
				MobclickAgent.onEvent(mContext, "视频");
			}
			break;
		case R.id.buy:
			if (data != null&& data.topic != null && !TextUtils.isEmpty(data.topic.saleurl)) {
				String webUrl = data.topic.saleurl;
				intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("webUrl", webUrl);
				MobclickAgent.onEvent(mContext, "购买");
			}
			break;
		case R.id.topbar_left_btn:
			finish();
			break;
		case R.id.topbar_right_txt:	
			// A non-null host user counts as logged in; otherwise the login screen opens instead
			// of the camera fragment.
			if (DataModel.getInstance().getCurrentHostUserInfo()!=null) {
				MobclickAgent.onEvent(mContext, "晒作品");
				showFragment("camera");
			} else {
				intent = new Intent(mContext, LoginActivity.class);
			}
			break;
		case R.id.take_photo:
			intent = new Intent(mContext, ProductShareActivity.class);
			break;
		default:
			break;
		}
		
		if(null != intent) {
			
			startActivity(intent);
			
		}
	}
	private View addView(final RspGetTopicDetailBodyShareListItem item){
		// Inflated with the share list as parent for its layout params but not attached; loadData
		// adds the returned view.
		View view = mInflater.inflate(R.layout.product_share_item, mProductShareList, false);
		// The item view fields are overwritten for each row; the click listeners capture the final
		// item, so each row opens its own share and user.
		itemImage = (ImageView) view.findViewById(R.id.item_image);
		mImageLoader.displayImage(item.shareimg, itemImage,
				ImageLoaderManager.getDefaultImageDisplayImageOptions(),
				ImageLoaderManager.animateFirstListener);
		itemDesc = (TextView)view.findViewById(R.id.item_desc);
		itemDesc.setText(item.sharecontent);
		itemImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入晒详情页面
				Intent intent=new Intent(v.getContext(), SquareDetailActivity.class);
				intent.putExtra("share_id", item.shareid);				
				startActivity(intent);
			}
		});
		itemPortrait = (ImageView) view.findViewById(R.id.item_portrait);
		final ImageViewAware image=new ImageViewAware(itemPortrait);
		// The portrait is loaded into the row's own aware wrapper, so two rows of one url each get
		// it, and is set again cropped to a circle. A failed load leaves the view unchanged.
		mImageLoader.displayImage(item.userhead, image, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage!=null) {
					image.setImageBitmap(BitmapUtils.createCircleBitmap(loadedImage));
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		itemPortrait.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入用户信息页面
				Intent intent=new Intent(v.getContext(), UserInfoActivity.class);
				intent.putExtra("user_id", item.userid);				
				startActivity(intent);
			}
		});
		return view;
	}
	@Override
	public void onBackPressed() {
		// Hiding rather than removing keeps the fragment under its tag, so the next
		// showFragment call shows it again instead of adding a second one.
		// Looked up by tag: after a rotation the shown fragment is the restored one.
		Fragment camera = fragmentManager.findFragmentByTag("camera");
		if (camera != null && camera.isVisible()) {
			//获得FragmentTransaction  
			FragmentTransaction transaction =fragmentManager.beginTransaction();
			//隐藏碎片  
			transaction.hide(camera);
			//提交  
			transaction.commit();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onResume() {
		// Posted as a Runnable, so it runs on the main looper after 300 ms without going through
		// handleMessage; each resume scrolls the content back to the top.
		uiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mDetailContent.fullScroll(View.FOCUS_UP);
			}
		}, 300);
		// Must match the name given to onPageEnd in onPause so the analytics page start and end
		// pair up.
		MobclickAgent.onPageStart("专题详情");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("专题详情");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	private void loadData() {
		// With no topic in the reply nothing is filled, not even the product list or share rows.
		if(data.topic != null){
			// An empty title keeps the placeholder set in bind.
			if (!TextUtils.isEmpty(data.topic.title)) {
				mTitleText.setText(data.topic.title);
			}
			mFloridContent.setText(data.topic.flowerdes);
			mNote.setText(data.topic.note);
			mUsername.setText(data.topic.authorname);
			mMedal.setText(data.topic.medal);
			mProductAdapter.setData(data.goodslist);
			mProductAdapter.notifyDataSetChanged();
			
			// Rows are appended to whatever the list already holds; a null or empty share list
			// hides the whole share section instead.
			if (data.sharelist!=null&& data.sharelist.size()>0) {
				for(RspGetTopicDetailBodyShareListItem item : data.sharelist){
					View v = addView(item);
					mProductShareList.addView(v);
				}
				
			} else {
				mShareContent.setVisibility(View.GONE);
			}
			
			
			if (data.goodslist != null && data.goodslist.size()>0) {
				// blurred background from the third product, or the last one if fewer
				int i = 0;
				// Uses index 2 when there are three or more goods, else the last one: 5 goods use
				// index 2, 2 goods use 1, 1 good uses 0.
				if (data.goodslist.size()>=3) {
					i = 2;
				} else {
					i = data.goodslist.size()-1;
				}
				// loadImage fetches without a target view, so the bitmap can be blurred before it
				// is set on the background.
				mImageLoader.loadImage(data.goodslist.get(i).goodsimg, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage!=null) {
							mFloridBG.setImageBitmap(BitmapUtils.blur(loadedImage));
						}
					}
				});
			}
			// Only hiding happens here; sections with a URL keep the visibility the layout gives
			// them.
			if (TextUtils.isEmpty(data.topic.saleurl)) {
				mBuy.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(data.topic.videourl)) {
				mVideoContent.setVisibility(View.GONE);
			}
			// Loaded without a view so the circle crop is what gets shown; a failed load leaves
			// the author view as the layout has it.
			mImageLoader.loadImage(data.topic.authorhead, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage!=null) {
						mAuthorhead.setImageBitmap(BitmapUtils.createCircleBitmap(loadedImage));
					}
				}
			});
			mImageLoader.displayImage(data.topic.videothumb, mVideoThumb,
					ImageLoaderManager.getDefaultImageDisplayImageOptions());
			// An empty departimg hides the whole container rather than showing an empty image.
			if (TextUtils.isEmpty(data.topic.departimg)) {
				mProductContainContent.setVisibility(View.GONE);
			} else {
				mImageLoader.displayImage(data.topic.departimg, mProductContain,
						ImageLoaderManager.getDefaultImageDisplayImageOptions());
			}
		}
	}

}
