/*
 * Screen where the host user describes an image passed as the "url" extra, picks share targets,
 * uploads it with a server request, and after a successful reply posts a link to the chosen social
 * platforms and closes. onCreate runs init, bind, data and listener in that order, because later
 * steps use the fields and views set by earlier ones. The confirm click sends the request with
 * uiHandler as the reply target; the ADD_SHARE message then leads into shareMultPlatform. The
 * Weibo and Douban checked states follow the authorisation state from UserCenterController, while
 * the WeChat and Moments buttons are plain local toggles read only at share time.
 */
package com.app.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseSherlockFragmentActivity;
import com.app.data.DataModel;
import com.app.data.bean.HostUserInfo;
import com.app.network.CmdType;
import com.app.network.MainCtrl;
import com.app.share.ShareContent;
import com.app.share.ShareController;
import com.app.util.BitmapUtils;
import com.app.util.GeneralUtil;
import com.app.util.Utils;
import com.app.view.CheckableImageView;
import com.common.image.CommonImageView;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.renrerio.app.struct.product.RspAddShare;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.net.utils.UResponse;
import com.umeng.socialize.view.controller.UserCenterController;

import java.util.List;

public class ProductShareActivity extends BaseSherlockFragmentActivity implements View.OnClickListener {

	private String TAG = ProductShareActivity.class.getSimpleName();

	private Intent mIntent;

	private TextView mTitleText;
	private ImageView mTitleLeftBtn;

	private Button mBtnConfim;

	private CommonImageView mShareImage;

	private EditText mContent;

	private CheckableImageView mBtnweixin;
	private CheckableImageView mBtnweibo;
	private CheckableImageView mBtndouban;
	private CheckableImageView mBtnpengyouquan;

	private String uri;
	private String topicid;

	ShareController shareController;
	UserCenterController userCenterController;

	private HostUserInfo hostuser;

	/**
	 * Bound to the main looper so the reply from MainCtrl can touch the dialog, toasts and views.
	 * The loading dialog is dismissed whatever the result. A nonzero server code leaves the screen
	 * open without any message to the user.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CmdType.ADD_SHARE: {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				/** 网络请求的返回码 */
				if (msg.arg1 == 0) {
					RspAddShare rsp = (RspAddShare) msg.obj;
					// The public link is formed by appending the server-assigned shareid from the
					// response body to the fixed share page address.
					String shareurl = "http://app.example/web/index.php?m=share&a=index&id="
							+ rsp.body.shareid;
					TLog.i(TAG, "handleMessage   shareurl = " + shareurl);
					if (rsp.rsphead.svrcode == 0) {
						GeneralUtil.showToastShort(mContext, "分享成功");
						// The description is read again here, when the reply arrives, not taken
						// from the moment the request was sent. hostuser is non-null on this path
						// because the request is only sent when it is set.
						String content = mContent.getText().toString();
						shareMultPlatform(shareurl, uri, content,
								String.valueOf(hostuser.userId));
					}
				} else {
					TLog.d(TAG, "handleMessage  " + msg.obj.toString());
				}
				break;
			}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The call order matters: bind must find the views before data loads the image into them
		// and listener attaches handlers and runs checkAuth.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_share_activity);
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
		// The platform action bar is hidden. The layout's own top bar views act as the title and
		// back button instead.
		getActionBar().hide();
		mIntent = getIntent();
		// uri is used three times: to show the preview, to build the Base64 upload and to make the
		// share thumbnail. topicid is only passed through to the request.
		uri = mIntent.getStringExtra("url");
		topicid = mIntent.getStringExtra("topicid");
		hostuser = DataModel.getInstance().getCurrentHostUserInfo();
		shareController = new ShareController(mContext);
		userCenterController = new UserCenterController(this, "com.renrerio.app");
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
	}

	@Override
	public void bind() {
		super.bind();
		mTitleText = (TextView) findViewById(R.id.topbar_title);
		mTitleLeftBtn = (ImageView) findViewById(R.id.topbar_left_btn);
		mBtnConfim = (Button) findViewById(R.id.btn_confim);
		mTitleLeftBtn.setImageResource(R.drawable.ic_back);
		mTitleText.setText("上传作品");

		mShareImage = (CommonImageView) findViewById(R.id.item_image);
		mContent = (EditText) findViewById(R.id.item_desc);
		mBtnweixin = (CheckableImageView) findViewById(R.id.btn_weixin);
		mBtnweibo = (CheckableImageView) findViewById(R.id.btn_weibo);
		mBtndouban = (CheckableImageView) findViewById(R.id.btn_douban);
		mBtnpengyouquan = (CheckableImageView) findViewById(R.id.btn_pengyouquan);
	}

	@Override
	public void data() {
		super.data();
		mShareImage.loadImage(uri);
	}

	@Override
	public void listener() {
		super.listener();
		mTitleLeftBtn.setOnClickListener(this);
		mBtnConfim.setOnClickListener(this);
		mBtndouban.setOnClickListener(this);
		mBtnweibo.setOnClickListener(this);
		mBtnweixin.setOnClickListener(this);
		mBtnpengyouquan.setOnClickListener(this);

		// Runs last so the Weibo and Douban buttons start out matching the current authorisation
		// state.
		checkAuth();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_btn:
			finish();
			break;
		case R.id.btn_weixin:
			mBtnweixin.toggle();
			break;
		case R.id.btn_pengyouquan:
			mBtnpengyouquan.toggle();
			break;
		case R.id.btn_weibo:
			// A checked button is simply unchecked. An unchecked one starts authorisation and is
			// checked when it succeeds.
			if (mBtnweibo.isChecked()) {
				mBtnweibo.toggle();
				return;
			}
			// sinaPlatform may already have been replaced by checkAuth with the controller's own
			// platform entry.
			userCenterController.oauth(sinaPlatform,
					new UserCenterController.ASYNCListener() {
						@Override
						public void onStart() {

						}

						@Override
						public void onEnd(UResponse.STATUS status) {
							TLog.d(TAG, "mBtnweibo  onEnd  status = " + status);
							// Any status other than SUCCESS leaves the button unchecked, so a
							// cancelled or failed authorisation never selects Weibo.
							mBtnweibo.setChecked(status == UResponse.STATUS.SUCCESS);

						}
					});
			break;
		case R.id.btn_douban:
			if (mBtndouban.isChecked()) {
				mBtndouban.toggle();
				return;
			}
			userCenterController.oauth(
					doubanPlatform,
					new UserCenterController.ASYNCListener() {
						@Override
						public void onStart() {

						}

						@Override
						public void onEnd(UResponse.STATUS status) {
							TLog.d(TAG, "mBtndouban  onEnd  status = " + status);
							mBtndouban.setChecked(status == UResponse.STATUS.SUCCESS);
						}
					});
			break;
		case R.id.btn_confim:
			// Guards against a second tap sending the same upload twice.
			if (Utils.isFastDoubleClick()) {
				GeneralUtil.showToastShort(mContext, "连续点击无效！");
				return;
			}
			String content = mContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				GeneralUtil.showToastShort(mContext, "请输入描述");
				return;
			}

			// If there is no host user, nothing happens: no dialog is shown and no request is
			// sent.
			if (hostuser != null) {
				loadingDialog.show();

				// The image is decoded from the same uri shown in the preview. The Base64 text is
				// built once for the size log and again for the request.
				Bitmap bitmap = GeneralUtil.safeDecodeBitmap(uri);
				TLog.i(ProductShareActivity.class.getSimpleName(),
						"btn_confim byte length =  " + BitmapUtils.bitmapToBytes(bitmap).length);
				TLog.i(ProductShareActivity.class.getSimpleName(),
						"btn_confim string length =  " + BitmapUtils.imageToBase64(bitmap).length());
				MainCtrl.net.sendAddShare(uiHandler, String.valueOf(hostuser.userId),
						BitmapUtils.imageToBase64(bitmap), content, topicid);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Default entries are set when the activity is constructed, before onCreate, so oauth has a
	 * platform even if checkAuth finds no match for it.
	 */
	SnsPlatform sinaPlatform = new SnsPlatform("sina") {
	};
	SnsPlatform doubanPlatform = new SnsPlatform("douban") {
	};

	/**
	 * Syncs each reported platform's mOauth flag into its button and keeps the reported entry for
	 * later oauth calls. Platforms other than SINA and DOUBAN are ignored.
	 */
	private void checkAuth() {
		List<SnsPlatform> snsPlatforms = userCenterController
				.getSnsPlatforms();
		for (SnsPlatform sns : snsPlatforms) {
			switch (sns.mPlatform) {
			case SINA:
				sinaPlatform = sns;
				if (sns.mOauth) {
					mBtnweibo.setChecked(true);
				} else {
					mBtnweibo.setChecked(false);
				}
				break;

			case DOUBAN:
				doubanPlatform = sns;
				if (sns.mOauth) {
					mBtndouban.setChecked(true);
				} else {
					mBtndouban.setChecked(false);
				}
				break;
			}
		}
	}

	private void shareMultPlatform(String shareUrl, String bitmapurl,
			String content, String userid) {
		// The thumbnail is decoded again from the uri field, not from bitmapurl. It is scaled to
		// 200 by 200, and the full bitmap is then recycled.
		Bitmap bitmap = GeneralUtil.safeDecodeBitmap(uri);
		final Bitmap thumbnail = BitmapUtils.zoomImage(bitmap, 200.0, 200.0);
		bitmap.recycle();

		ShareContent shareContent = shareController.getShareContent(shareUrl,
				content, new UMImage(mContext, thumbnail));
		final Bundle bundle = new Bundle();
		bundle.putParcelable("share_message", shareContent);
		if (mBtnweibo.isChecked()) {
			shareController.addSinaShareContent(shareContent);
		}
		if (mBtndouban.isChecked()) {
			shareController.addDoubanShareContent(shareContent);
		}
		// When both are checked, one shareMult call carries SINA and DOUBAN together; when one is
		// checked, only that platform is passed.
		if (mBtnweibo.isChecked() && mBtndouban.isChecked()) {
			shareController.shareMult(SHARE_MEDIA.SINA, SHARE_MEDIA.DOUBAN);
		} else if (mBtnweibo.isChecked()) {
			shareController.shareMult(SHARE_MEDIA.SINA);
		} else if (mBtndouban.isChecked()) {
			shareController.shareMult(SHARE_MEDIA.DOUBAN);
		}
		if (mBtnweixin.isChecked()) {
			shareController.addWeiXinShareContent(shareContent);
			// The WeChat share is started first. Its callback then decides whether a Moments share
			// follows, so the two run one after the other.
			ShareController.getController().directShare(this, SHARE_MEDIA.WEIXIN,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
							// The Moments share uses the bundle, which holds the same share
							// content under "share_message".
							if (mBtnpengyouquan.isChecked())
								shareController.directShare(
										SHARE_MEDIA.WEIXIN_CIRCLE, bundle);
							else {
								thumbnail.recycle();
								finish();
							}
						}
					});
		}
		else if (mBtnpengyouquan.isChecked()) {
			shareController.addWeiXinShareContent(shareContent);
			ShareController.getController().directShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
							thumbnail.recycle();
							finish();
						}
					});
		}
		// The thumbnail is recycled now only when no WeChat callback will still need it.
		if (!mBtnweixin.isChecked() && !mBtnpengyouquan.isChecked()) {
			thumbnail.recycle();
		}
		// The activity is finished right after the shares are started. The WeChat callbacks also
		// call finish when they complete.
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked. The event is always passed on, so the touched view still
		// gets it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean shouldHide = false;
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			// Example: an EditText at window (100,400) sized 300 by 80 gives left 100, right 400,
			// top 400 and bottom 480. A touch at (50,420) lies outside, so the keyboard is hidden.
			// The comparisons are strict, so a touch exactly on an edge also counts as outside.
			int left = location[0], top = location[1], bottom = top + v
					.getHeight(), right = left + v.getWidth();
			// hide the keyboard only when the touch falls outside the focused EditText
			if (!(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)) {
				shouldHide = true;
			}
		}
		return shouldHide;
	}

	private void hideSoftInput(IBinder token) {
		// A null token, for example from a view no longer attached, is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
