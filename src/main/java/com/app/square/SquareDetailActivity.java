/*
 * Shows one shared post in detail and lets the viewer like it, comment or reply, share it, report
 * it or delete it. onCreate runs init, bind, data and listener in that order: init reads the share
 * id, an optional message id and the current user, bind finds the views and builds the report
 * popup and the delete dialog, data sends the detail request, and listener wires up the clicks.
 * Each network request passes uiHandler, which applies every reply by command type to the cached
 * data field and the two adapters. The bottom bar switches between like/share buttons and
 * emoji/send buttons as the comment box is used, and onScroll switches it back.
 */
package com.app.square;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.BaseSherlockFragmentActivity;
import com.app.data.DataModel;
import com.app.data.bean.HostUserInfo;
import com.app.main.MainActivity;
import com.app.main.adapter.SquareLikedListAdapter;
import com.app.main.fragment.ShareMessageFragment;
import com.app.network.CmdType;
import com.app.network.MainCtrl;
import com.app.share.ShareUtils;
import com.app.user.LoginActivity;
import com.app.util.BitmapUtils;
import com.app.util.ConstantValues;
import com.app.util.DateUtil;
import com.app.util.GeneralUtil;
import com.app.util.ImageLoaderManager;
import com.app.view.CheckableImageView;
import com.app.view.NoHorizontalScrollView;
import com.app.view.NoScrollGridView;
import com.app.view.NoScrollListView;
import com.app.view.PopupWindows;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.renrerio.app.struct.product.RspAddComment;
import com.renrerio.app.struct.product.RspAddReport;
import com.renrerio.app.struct.product.RspDeleteShare;
import com.renrerio.app.struct.product.RspSendLikeShare;
import com.renrerio.app.struct.share.RspGetShareDetail;
import com.renrerio.app.struct.share.RspGetShareDetailBodyComment;
import com.renrerio.app.struct.share.RspGetShareDetailBodyLikeItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the scroll callback so that scrolling the detail resets the input bar, and the emoji
 * fragment callbacks so that emoji taps edit mComment.
 */
public class SquareDetailActivity extends BaseSherlockFragmentActivity implements NoHorizontalScrollView.OnScrollListener,
		View.OnClickListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		EmojiconGridFragment.OnEmojiconClickedListener {
	/**
	 * Intent extra key for the entry mode. When its value is COMMENT_TYPE_NEW (1), bind focuses
	 * the comment box and opens the keyboard. A missing extra reads as 0, which means a plain
	 * view.
	 */
	public static final String COMMENT_TYPE = "type";

	public static final int COMMENT_TYPE_NEW = 1;

	private TextView mTitleText;

	private ImageView mTitleLeftBtn;

	private TextView mTitleRightTxt;

	private ImageView mPortrait;

	private TextView mNickname;

	private TextView mDate;

	private TextView mDesc;

	private ImageView mImage;

	private TextView mLikeNum;

	private NoScrollListView mCommentList;

	private SquareDetailCommentAdapter mCommentAdapter;

	private SquareLikedListAdapter mLikedListAdapter;

	private NoScrollGridView mLikeList;

	private CheckableImageView mBtnEmoji;

	private CheckableImageView mBtnLike;

	private ImageView mBtnShare;

	private TextView mBtnSend;

	private InputMethodManager imm;

	private ImageLoader mImageLoader;

	private NoHorizontalScrollView mDetailContent;

	private Intent mIntent;

	private PopupWindows mPopupWindows;

	private View mReportView;

	private Button mBtnAdvertising;

	private Button mBtnLifeAttack;

	private Button mBtnLimitInfo;

	private Button mBtnPorn;

	private Button mCancel;

	private RelativeLayout mOtherContent;

	private ShareMessageFragment mShareMessageFragment;

	private FragmentManager fragmentManager;

	private Fragment mEmojicon;

	/**
	 * Copied from the COMMENT_TYPE extra in init, which runs before bind reads it.
	 */
	private int type = 0;

	/**
	 * Read from the "share_id" extra and sent with every request about this post.
	 */
	private String shareid;
	
	/**
	 * Read from the "msg_id" extra. When it is non-empty, data marks that message read, and both
	 * the back key and the left title button start MainActivity before this screen closes.
	 */
	private String mid;

	/**
	 * Holds the current user's id as a string, or null when nobody is logged in. It is compared
	 * with the post owner's id and with comment authors' ids.
	 */
	private String userid = null;

	private HostUserInfo hostuser;

	private EmojiconEditText mComment;

	/**
	 * The last successful detail reply. It stays null until GET_SHARE_DETAIL succeeds, and
	 * isEmptyData checks it before sharing, deleting, reporting or commenting.
	 */
	private RspGetShareDetail data;
	
	private boolean isUserinfoUpdate=false;

	private AlertDialog.Builder mAlertDialog; 

	/**
	 * The comment being replied to. Null means a top-level comment, and onScroll clears it.
	 */
	private RspGetShareDetailBodyComment replyUser = null;

	/**
	 * One bundle reused by every showFragment call; each call overwrites its "share_message"
	 * entry.
	 */
	private Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_detail_activity);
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
		mIntent = getIntent();
		mShareMessageFragment = new ShareMessageFragment();
		fragmentManager = getSupportFragmentManager();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		type = mIntent.getIntExtra(COMMENT_TYPE, 0);
		shareid = mIntent.getStringExtra("share_id");
		mid = mIntent.getStringExtra("msg_id");
		mImageLoader = ImageLoader.getInstance();
		hostuser = DataModel.getInstance().getCurrentHostUserInfo();
		
		// With nobody logged in, userid stays null and is passed as null to the first detail
		// request.
		if(hostuser!=null){
			userid = String.valueOf(hostuser.userId);
		}
	}

	@Override
	protected void onResume() {
		// Re-read on every resume, so a login made through LoginActivity from this screen takes
		// effect on return; the detail is then fetched again for the new viewer.
		hostuser = DataModel.getInstance().getCurrentHostUserInfo();
		// On the first resume after onCreate the ids already match, so no second request is sent.
		// After a login made elsewhere, for example userid null and userId 42, "42" differs, so
		// the detail is fetched again for that user.
		if(hostuser!=null && !String.valueOf(hostuser.userId).equals(userid)){
			userid = String.valueOf(hostuser.userId);
			MainCtrl.net.sendGetShareDetail(uiHandler, shareid , userid);
		}
		MobclickAgent.onPageStart("分享详情"); 	
	    MobclickAgent.onResume(this);       
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("分享详情"); 
	    MobclickAgent.onPause(this);  
		super.onPause();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
	}

	@Override
	public void bind() {
		super.bind();
		// The builder is made once. listener attaches its buttons, and each tap on delete creates
		// a new dialog from it.
		mAlertDialog = new AlertDialog.Builder(mContext);
		mAlertDialog.setTitle("提示");
		mAlertDialog.setMessage("确认删除吗？");
		mPortrait = (ImageView) findViewById(R.id.item_portrait);
		mNickname = (TextView) findViewById(R.id.item_nickname);
		mDate = (TextView) findViewById(R.id.item_date);
		mDesc = (TextView) findViewById(R.id.item_desc);
		mImage = (ImageView) findViewById(R.id.item_image);
		mLikeNum = (TextView) findViewById(R.id.item_liked_num);
		mLikeList = (NoScrollGridView) findViewById(R.id.item_liked_list);
		mTitleText = (TextView) findViewById(R.id.topbar_title);
		mTitleRightTxt = (TextView) findViewById(R.id.topbar_right_txt);
		mTitleLeftBtn = (ImageView) findViewById(R.id.topbar_left_btn);
		mTitleLeftBtn.setImageResource(R.drawable.ic_back);
		mCommentList = (NoScrollListView) findViewById(R.id.comment_list);
		mCommentAdapter = new SquareDetailCommentAdapter(mContext);
		mLikedListAdapter = new SquareLikedListAdapter(mContext);
		mCommentList.setAdapter(mCommentAdapter);
		mLikeList.setAdapter(mLikedListAdapter);
		mReportView = LayoutInflater.from(mContext).inflate(R.layout.report_layout, null);
		mPopupWindows = new PopupWindows(mContext);
		// The ARGB colour is black at roughly half opacity, drawn behind the report buttons.
		mPopupWindows.setBackgroundDrawable(new ColorDrawable(0x7f000000));
		mPopupWindows.setContentView(mReportView);
		mPopupWindows.preShow();

		mBtnAdvertising = (Button) mReportView.findViewById(R.id.btn_advertising);
		mBtnLifeAttack = (Button) mReportView.findViewById(R.id.btn_life_attack);
		mBtnLimitInfo = (Button) mReportView.findViewById(R.id.btn_limit_info);
		mBtnPorn = (Button) mReportView.findViewById(R.id.btn_porn);
		mCancel = (Button) mReportView.findViewById(R.id.cancel);
		mOtherContent = (RelativeLayout) mReportView.findViewById(R.id.othercontent);

		mTitleText.setText("作品详情");
		// This label is the initial one; loadData picks the owner or non-owner label once the
		// detail arrives.
		mTitleRightTxt.setText("删除");
		mTitleRightTxt.setVisibility(View.VISIBLE);

		mDetailContent = (NoHorizontalScrollView) findViewById(R.id.detail_content);

		mBtnLike = (CheckableImageView) findViewById(R.id.btn_like);
		mBtnEmoji = (CheckableImageView) findViewById(R.id.btn_emoji);
		mBtnShare = (ImageView) findViewById(R.id.btn_share);
		mBtnSend = (TextView) findViewById(R.id.btn_send);
		mEmojicon = this.getSupportFragmentManager().findFragmentById(R.id.emojicons);
		// mEmojicon must be looked up first. toggleEmojicon flips the panel's current visibility,
		// so if the layout shows it, it starts hidden.
		toggleEmojicon();
		mComment = (EmojiconEditText) findViewById(R.id.comment);
		if (type == COMMENT_TYPE_NEW) {
			mComment.requestFocus();
			// The 300 ms delay lets the focused view settle before the keyboard is requested.
			final Timer timer = new Timer();
			// Timer runs off the main thread. Only the keyboard request is made here, and view
			// work goes through scrollToComment's post.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					imm.showSoftInput(mComment, 0);
					scrollToComment();
					// The one task is done: the Timer's thread ends.
					timer.cancel();
				}
			}, 300);
		}
	}

	@Override
	public void data() {
		super.data();
		// The reply arrives in uiHandler as GET_SHARE_DETAIL, and loadData fills the screen from
		// it.
		MainCtrl.net.sendGetShareDetail(uiHandler, shareid , userid);
		if(!TextUtils.isEmpty(mid)){
			MainCtrl.net.sendReadMessage(uiHandler, mid);
		}
	}

	/**
	 * Flips the emoji panel between shown and hidden in one committed transaction. It needs
	 * mEmojicon to be non-null.
	 */
	private void toggleEmojicon() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (mEmojicon.isHidden()) {
			transaction.show(mEmojicon);
		} else {
			transaction.hide(mEmojicon);
		}
		transaction.commit();
	}

	@Override
	public void listener() {
		super.listener();

		mTitleLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Behaves like onBackPressed when no share fragment is open: coming from a message
				// returns to MainActivity.
				if(!TextUtils.isEmpty(mid)){
					Intent intent = new Intent(SquareDetailActivity.this, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});

		mDetailContent.setOnScrollListener(this);

		mComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out user is sent to login instead of starting a comment, and onResume
				// refetches after that login.
				if (hostuser == null) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {

					scrollToComment();

					mBtnLike.setVisibility(View.GONE);
					mBtnEmoji.setVisibility(View.VISIBLE);
					mBtnShare.setVisibility(View.GONE);
					mBtnSend.setVisibility(View.VISIBLE);
					// When the emoji button is checked, the panel is hidden and the button
					// unchecked, so the panel and the keyboard are never open together.
					if (mBtnEmoji.isChecked()) {
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						if (!mEmojicon.isHidden()) {
							transaction.hide(mEmojicon);
						}
						mBtnEmoji.toggle();
						transaction.commit();
					}
					mComment.requestFocus();
				}

			}
		});

		mComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before any change to the text, so typing puts the bar into send mode.
				// onScroll's setText("") also triggers it, which is why onScroll sets the buttons
				// after clearing the text.
				mBtnLike.setVisibility(View.GONE);
				mBtnShare.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.VISIBLE);
				mBtnEmoji.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mBtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "分享详情－分享按钮");
				// Sharing needs a login. showFragment also does nothing, apart from a toast, until
				// the detail has loaded.
				if (hostuser != null) {
					showFragment("share");
				} else {
					Intent intent = new Intent(SquareDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		mCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RspGetShareDetailBodyComment comment = (RspGetShareDetailBodyComment) ((Adapter) parent.getAdapter())
						.getItem(position);
				// Only other users' comments can be replied to
				if (!TextUtils.equals(comment.userid, userid)) {
					mBtnLike.setVisibility(View.GONE);
					mBtnShare.setVisibility(View.GONE);
					mBtnEmoji.setVisibility(View.VISIBLE);
					mBtnSend.setVisibility(View.VISIBLE);
					scrollToComment();
					// Storing the target makes sendComment pass its user id and makes the
					// ADD_COMMENT handler fill in the reply fields of the local item.
					setReplyUser(comment);
					mComment.setHint("回复：" + comment.username);
					imm.showSoftInput(mComment, 0);
					mComment.requestFocus();
				}
			}

		});

		mCancel.setOnClickListener(this);
		mOtherContent.setOnClickListener(this);
		mTitleRightTxt.setOnClickListener(this);
		mBtnLike.setOnClickListener(this);
		mBtnEmoji.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mBtnAdvertising.setOnClickListener(this);
		mBtnLifeAttack.setOnClickListener(this);
		mBtnLimitInfo.setOnClickListener(this);
		mBtnPorn.setOnClickListener(this);

		// The delete reply arrives as DELETE_SHARE. Cancel only closes the dialog.
		mAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainCtrl.net.sendDeleteShare(uiHandler, userid, shareid);
				dialog.dismiss();
			}

		});

		mAlertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
	}

	void setReplyUser(RspGetShareDetailBodyComment comment) {
		replyUser = comment;
	}

	/**
	 * Posts the scroll through uiHandler 300 ms later, so it runs on the main looper. That is why
	 * the Timer thread in bind can call it.
	 */
	public void scrollToComment() {
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mDetailContent.fullScroll(View.FOCUS_DOWN);
				mComment.requestFocus();
			}
		}, 300);
	}

	/**
	 * Marks the activity result OK with "userinfo_update" set to true. It is called after a like
	 * change and after deletion, so the opener can refresh.
	 */
	private void setResult() {
		isUserinfoUpdate =true;
		Intent in = new Intent(SquareDetailActivity.this, MainActivity.class);
		in.putExtra("userinfo_update", isUserinfoUpdate);
		setResult(Activity.RESULT_OK, in);
	}

	/**
	 * Requires loaded data. It builds share content from the share id, the text and the original
	 * image. The first call adds mShareMessageFragment into R.id.content under the tag; later
	 * calls show the fragment found under that tag and pass the new bundle through setArgs.
	 */
	private void showFragment(String tag) {
		if (!isEmptyData()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			ShareMessageFragment fragment = (ShareMessageFragment) fragmentManager.findFragmentByTag(tag);
			bundle.putParcelable("share_message", ShareUtils.getShareContent("http://share.example/web/index.php?m=share&a=index&id="
					+ shareid, data.body.share.sharecontent, new UMImage(this, data.body.share.shareoriginal)));
			if (fragment == null) {
				mShareMessageFragment.setArguments(bundle);
				transaction.add(R.id.content, mShareMessageFragment, tag);
			} else {
				transaction.show(fragment);
				mShareMessageFragment.setArgs(bundle);
			}
			transaction.commit();
		}

	}

	@Override
	public void onScroll() {
		// Acts only while the input method is active. It closes the keyboard, clears the text,
		// hint and reply target, hides the emoji panel and puts the bar back to like/share.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
			// Clearing the text fires beforeTextChanged, which shows the send buttons. The
			// visibility calls below come after it, so they win.
			mComment.setText("");
			mComment.setHint("");
			mBtnLike.setVisibility(View.VISIBLE);
			mBtnEmoji.setVisibility(View.GONE);
			mBtnShare.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
			replyUser = null;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (!mEmojicon.isHidden()) {
				transaction.hide(mEmojicon);
			}
			transaction.commit();
		}
	}

	@Override
	public void onBackPressed() {

		// The back key first closes an open share fragment and stays on this screen; only a second
		// press leaves.
		if (mShareMessageFragment.isVisible()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.hide(mShareMessageFragment);
			transaction.commit();
		} else {
			if(!TextUtils.isEmpty(mid)){
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		// Branches that need a login set this intent. It is started once, after the switch.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.topbar_right_txt:
			if (hostuser == null) {
				intent = new Intent(this, LoginActivity.class);
				break;
			}
			if (!isEmptyData()) {
				// The owner gets the delete confirmation; anyone else gets the report popup
				// anchored at the bottom.
				if (data.body.share.userid.equals(userid)) {
					mAlertDialog.create().show();
					MobclickAgent.onEvent(mContext, "分享详情－删除按钮");
				} else {
					mPopupWindows.showAtLocation(findViewById(R.id.content), Gravity.BOTTOM, 0, 0);
					MobclickAgent.onEvent(mContext, "分享详情－举报按钮"); 
				}
			}
			break;
		// The cancel button, or a tap on the area outside the buttons, closes the report popup.
		case R.id.cancel:
		case R.id.othercontent:
			mPopupWindows.dismiss();
			break;
		case R.id.btn_advertising:
			// Each report button sends the same request with its own report type. The ADD_REPORT
			// handler closes the popup whether or not it succeeded.
			MainCtrl.net.sendAddReport(uiHandler, userid, shareid, ConstantValues.REPORT_TYPE_ADVERTISING, "");
			break;
		case R.id.btn_porn:
			MainCtrl.net.sendAddReport(uiHandler, userid, shareid, ConstantValues.REPORT_TYPE_PORN, "");
			break;
		case R.id.btn_life_attack:
			MainCtrl.net.sendAddReport(uiHandler, userid, shareid, ConstantValues.REPORT_TYPE_LIFE_ATTACK, "");
			break;
		case R.id.btn_limit_info:
			MainCtrl.net.sendAddReport(uiHandler, userid, shareid, ConstantValues.REPORT_TYPE_LIMIT_INFO, "");
			break;
		case R.id.btn_like:
			MobclickAgent.onEvent(mContext, "分享详情－喜欢按钮");
			if (hostuser != null) {
				// Toggling first makes isChecked give the new state: checked sends "0", unchecked
				// sends "-1". If the reply fails, LIKE_SHARE toggles the button back.
				mBtnLike.toggle();
				MainCtrl.net.sendLikeShare(uiHandler, userid, shareid, mBtnLike.isChecked() ? "0" : "-1");
			} else {
				intent = new Intent(this, LoginActivity.class);
			}
			break;
		case R.id.btn_emoji:
			// Checked closes the keyboard and shows the panel; unchecked reopens the keyboard and
			// hides the panel.
			mBtnEmoji.toggle();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (mBtnEmoji.isChecked()) {
				imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
				if (mEmojicon.isHidden()) {
					transaction.show(mEmojicon);
				}
			} else {
				imm.showSoftInput(mComment, 0);
				if (!mEmojicon.isHidden()) {
					transaction.hide(mEmojicon);
				}
			}
			transaction.commit();
			break;
		case R.id.btn_send:
			// The text is read here for the request. The ADD_COMMENT handler reads mComment again
			// to build the local item.
			String content = mComment.getText().toString();
			MobclickAgent.onEvent(mContext, "分享详情－评论按钮");
			if (hostuser != null) {
				sendComment(content);
			} else {
				intent = new Intent(this, LoginActivity.class);
			}
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Returns true and shows a network toast when data, its body or its share is missing. Callers
	 * rely on this toast as their only feedback.
	 */
	private boolean isEmptyData() {
		if (data == null || data.body == null || data.body.share == null) {
			GeneralUtil.showToastShort(mContext, "网络不给力哦!");
			return true;
		}
		return false;
	}

	/**
	 * Sends the post owner's id, the viewer's id, and either the reply target's id or an empty
	 * string. The loading dialog stays up until the ADD_COMMENT reply dismisses it.
	 */
	private void sendComment(String content) {
		if (!isEmptyData()) {
			loadingDialog.show();
			MainCtrl.net.sendAddComment(uiHandler, shareid, data.body.share.userid, String.valueOf(hostuser.userId),
					replyUser == null ? "" : replyUser.userid, content);
		}
	}

	/**
	 * Called only after a successful GET_SHARE_DETAIL has set data. It fills the header, the
	 * image, both lists, the like state and the right-hand label.
	 */
	private void loadData() {
		if (data.body.share != null) {
			mNickname.setText(data.body.share.username);
			// The placeholder icon is set when loading starts and is replaced by a circle-cropped
			// bitmap on completion. A failure, or a null bitmap, leaves the placeholder.
			mImageLoader.loadImage(data.body.share.userhead, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					mPortrait.setImageDrawable(getResources().getDrawable(R.drawable.icon_ren));
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						mPortrait.setImageBitmap(BitmapUtils.createCircleBitmap(loadedImage));
					} else {
						mPortrait.setImageDrawable(getResources().getDrawable(R.drawable.icon_ren));
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			// addtime arrives as a string and is parsed to a long for DateUtil.
			mDate.setText(DateUtil.getDisplayTime(Long.parseLong(data.body.share.addtime), true, true));
			mDesc.setText(data.body.share.sharecontent);
			mLikeNum.setText(data.body.share.likenum);
			mImageLoader.displayImage(data.body.share.shareoriginal, mImage,
					ImageLoaderManager.getSquareDisplayImageOptions(), ImageLoaderManager.animateFirstListener);
			mCommentAdapter.setData(data.body.commentlist);
			mCommentAdapter.notifyDataSetChanged();
			mLikedListAdapter.setData(data.body.userlist);
			mLikedListAdapter.notifyDataSetChanged();
			// A haveliked value of 1 checks the like button; any other value unchecks it.
			mBtnLike.setChecked(data.body.haveliked == 1 ? true : false);
			// The label chosen here matches what onClick does for topbar_right_txt: delete for the
			// owner, report otherwise.
			if (data.body.share.userid.equals(userid)) {
				mTitleRightTxt.setText("删除");
			} else {
				mTitleRightTxt.setText("举报");
			}
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Deletes from the comment box as the keyboard backspace would.
		EmojiconsFragment.backspace(mComment);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// Inserts the chosen emoji into the comment box.
		EmojiconsFragment.input(mComment, emojicon);
		TLog.e("emojicon", mComment.getText().toString());
	}

	/**
	 * Bound to the main looper, so replies can update views directly. In each case, arg1 == 0
	 * means the call completed, and rsphead.svrcode == 0 means the server accepted it.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CmdType.GET_SHARE_DETAIL:
				// A failed reply leaves the previous data and screen as they were.
				if (msg.arg1 == 0) {
					data = (RspGetShareDetail) msg.obj;
					loadData();
				}
				break;
			case CmdType.LIKE_SHARE:
				if (msg.arg1 == 0) {
					RspSendLikeShare rsp = (RspSendLikeShare) msg.obj;
					if (rsp.rsphead.svrcode == 0) {
						// Updates the count and the liker list locally instead of refetching. For
						// example, a likenum of "5" with the button now checked becomes "6" with
						// the viewer inserted first; unchecking at "0" gives -1, which is clamped
						// to "0".
						int num = 0;
						RspGetShareDetailBodyLikeItem user = new RspGetShareDetailBodyLikeItem();
						user.userhead = hostuser.userhead;
						user.userid = String.valueOf(hostuser.userId);
						if(!mBtnLike.isChecked()) {
							num = Integer.valueOf(data.body.share.likenum) - 1;
							int i = 0;
							// Removes the viewer's first matching entry. The break follows the
							// removal at once, so the for-each loop never advances over the
							// changed list.
							for (RspGetShareDetailBodyLikeItem likeItem:data.body.userlist){
								if(likeItem.userid.equals(user.userid)){
									data.body.userlist.remove(i);
									break;
								}
								i++;
							}
						} else {
							num = Integer.valueOf(data.body.share.likenum) + 1;
							data.body.userlist.add(0, user);
						}
						data.body.share.likenum = String.valueOf(num<0?0:num);
						mLikeNum.setText(data.body.share.likenum);
						mLikedListAdapter.notifyDataSetChanged();
						setResult();
					} else {
						// The server refused the change, so the button returns to its state before
						// the tap.
						mBtnLike.toggle();
					}
				} else {
					// The like was not made: the button goes back to the state before the tap.
					mBtnLike.toggle();
				}
				break;
			case CmdType.ADD_COMMENT:
				if (msg.arg1 == 0) {
					RspAddComment rsp = (RspAddComment) msg.obj;
					if (rsp.rsphead.svrcode == 0) {
						// Builds the new comment locally from the host user. addtime is in
						// seconds, from currentTimeMillis divided by 1000.
						RspGetShareDetailBodyComment item = new RspGetShareDetailBodyComment();
						item.shareid = shareid;
						item.userid = String.valueOf(hostuser.userId);
						item.userhead = hostuser.userhead;
						item.username = hostuser.username;
						item.addtime = System.currentTimeMillis() / 1000;
						// Must run before onScroll below, which clears the text.
						item.commentcontent = mComment.getText().toString();
						if (replyUser != null) {
							item.replyuserid = replyUser.userid;
							item.replyusername = replyUser.username;
						}
						mCommentAdapter.addData(item);
						mCommentAdapter.notifyDataSetChanged();
						// Resets the bar and clears replyUser, so the next comment is top-level
						// again.
						onScroll();
						GeneralUtil.showToastShort(mContext, "评论成功");
					}
				}
				// Runs on every outcome, so the dialog shown by sendComment always closes.
				loadingDialog.dismiss();
				break;
			case CmdType.ADD_REPORT:
				if (msg.arg1 == 0) {
					RspAddReport rsp = (RspAddReport) msg.obj;
					if (rsp.rsphead.svrcode == 0) {
						GeneralUtil.showToastShort(mContext, "举报成功");
					}
				}
				// Closes the popup on every outcome; only success shows a toast.
				mPopupWindows.dismiss();
				break;
			case CmdType.DELETE_SHARE:
				if (msg.arg1 == 0) {
					RspDeleteShare rsp = (RspDeleteShare) msg.obj;
					if (rsp.rsphead.svrcode == 0) {
						// The result is set before finishing, so the opener sees
						// "userinfo_update". finish runs 100 ms later through the same handler.
						setResult();
						GeneralUtil.showToastShort(mContext, "删除成功");
						uiHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						}, 100);
					}
				}
				break;
			default:
				break;
			}	
		}
	};
	
}
