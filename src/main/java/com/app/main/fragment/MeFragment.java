/*
 * Shows the signed-in user's profile screen: a blurred header, avatar, name and like count, plus a
 * pager of two grid pages (works and likes) under a tab indicator, all inside a pull-to-refresh
 * scroll view. Network replies for user info, unread count and avatar upload arrive as Messages on
 * uiHandler, which updates the header, tab titles and message icon. Scroll callbacks stretch the
 * header while it is pulled past the top, and a handler polling loop waits for a fling to stop
 * before hiding or showing the top buttons. Each grid reports its measured size through OnUpdate,
 * which resizes the pager, and refresh gestures are forwarded to the grid of the current tab.
 */
package com.app.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.base.BaseFragment;
import com.app.data.DataModel;
import com.app.main.MainActivity;
import com.app.main.MessageActivity;
import com.app.network.CmdType;
import com.app.network.MainCtrl;
import com.app.setting.SettingActivity;
import com.app.util.BitmapUtils;
import com.app.util.ConstantValues;
import com.app.util.GeneralUtil;
import com.app.view.HeadIconView;
import com.app.view.pagerindicator.TabPageIndicator;
import com.common.AppContext;
import com.common.util.TLog;
import com.common.widget.pulltorefresh.PullToRefreshBase;
import com.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.renrerio.app.R;
import com.renrerio.app.struct.my.RsqGetUnReadmsgCount;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment implements
		View.OnClickListener, GridFragment.OnUpdateLayoutListener,
		CameraPhotoFragment.OnUpdatePhotoListener,
		MainActivity.IMessageUpdate {

	public static final String MESSAGES_ACTION = "com.app.main.fragment.action.MESSAGES";

	private String TAG = MeFragment.class.getSimpleName();
	private Bundle args;
	private ImageButton mImageBtnSet;
	private ImageButton mImageBtnMsg;
	private HeadIconView mImageView;
	private TextView mTextViewName;
	private TextView mTextViewTimes;

	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	private PullToRefreshScrollView mPullToRefreshScrollView;

	private GridFragment mGridFragmentProduct, mGridFragmentLove;

	/**
	 * Tab labels as "label, newline, count". updateUserInfo rewrites them in place and
	 * getPageTitle reads them, so both counts show 0 until user info arrives.
	 */
	private String[] titles = new String[] { "作品\n0", "喜欢\n0" };
	/**
	 * Stays null until data() builds it, and the adapter reports zero pages while it is null.
	 */
	private List<Fragment> mFragmentList = null;

	private HeadIconView mFrameLayoutTop;

	/**
	 * Current visibility of the settings and message buttons. checkShowTopButton flips it only on
	 * a change, so showTopButton runs only at transitions.
	 */
	private boolean isShowTopButton = true;
	/**
	 * Obtained on ACTION_DOWN and recycled when the scroll poll sees the view at rest.
	 */
	private VelocityTracker velocityTracker;

	/**
	 * Registers this fragment so MainActivity can call update(). The cast means the host must be a
	 * MainActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		((MainActivity) activity).setIMessageUpdate(this);
		super.onAttach(activity);
	}

	/**
	 * The order matters: init finds the views that data() fills, and data() creates the two grids
	 * that listener() registers on, so listener must run after data.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.me_fragment, container, false);
		init();
		initActionBar();
		bind();
		data();
		listener();
		return mView;
	}

	@Override
	public void init() {
		super.init();
		mPullToRefreshScrollView = (PullToRefreshScrollView) mView
				.findViewById(R.id.refresh_scroll);
		// BOTH lets a pull from either end fire onRefresh, which the refresh listener maps to
		// pullFromStart or pullFromEnd.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mFrameLayoutTop = (HeadIconView) mView.findViewById(R.id.iv_head_bg);
		mImageBtnSet = (ImageButton) mView.findViewById(R.id.ibtn_setting);
		mImageBtnMsg = (ImageButton) mView.findViewById(R.id.ibtn_message);
		mImageView = (HeadIconView) mView.findViewById(R.id.iv_head);
		mTextViewName = (TextView) mView.findViewById(R.id.tv_name);
		mTextViewTimes = (TextView) mView.findViewById(R.id.tv_times);

		mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
		mTabPageIndicator = (TabPageIndicator) mView.findViewById(R.id.tabpage);
		// The pager starts as a square with a side of the screen width. OnUpdate later replaces
		// this with a grid's reported size.
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(AppContext
				.getDM(mContext).widthPixels, AppContext.getDM(mContext).widthPixels));

	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		getActivity().getActionBar().hide();
	}

	@Override
	public void bind() {
		super.bind();

	}

	@Override
	public void data() {
		super.data();
		mFrameLayoutTop.setBackGround(false);
		mFrameLayoutTop.setBlur(true);
		mFrameLayoutTop.setDefaultImage(R.drawable.me_top_bg);
		Bundle args = new Bundle();
		if (DataModel.getInstance().getCurrentHostUserInfo() != null) {
			args.putString("user_id",
					String.valueOf(DataModel.getInstance()
							.getCurrentHostUserInfo().userId));
		}
		// built once: the child manager keeps the grids while the tab is detached and attaches them again;
		// the grids it restored after a recreation are the ones the pager shows, so they are used
		if (mFragmentList == null) {
			mFragmentList = new ArrayList<Fragment>();
			Fragment product = GeneralUtil.findPagerFragment(getChildFragmentManager(), R.id.viewpager, 0);
			Fragment love = GeneralUtil.findPagerFragment(getChildFragmentManager(), R.id.viewpager, 1);
			mGridFragmentProduct = product != null ? (GridFragment) product : new GridFragment(GridFragment.GridType.TYPE_PRODUCT);
			mGridFragmentLove = love != null ? (GridFragment) love : new GridFragment(GridFragment.GridType.TYPE_LOVE);

			mFragmentList.add(mGridFragmentProduct);
			mFragmentList.add(mGridFragmentLove);
		}
		// A new adapter is set on every data() call over the same fragment list. The indicator is
		// then rebound so its tabs match the pager.
		mViewPager.setAdapter(new MessagePagerAdapter(
				getChildFragmentManager()));
		mTabPageIndicator.setViewPager(mViewPager);

		// A new camera fragment is made on each data() call. addFragment adds it only when no
		// fragment tagged "camera" exists yet; otherwise it reuses the existing one.
		cameraPhotoFragment = new CameraPhotoFragment();
		cameraPhotoFragment.setOnUpdatePhotoListener(this);
		// Starts the two server requests whose replies come back through uiHandler.
		updateView();

	}

	/**
	 * Bound to the main looper, so replies run on the UI thread. Every message, including scroll
	 * polls, first dismisses the loading dialog. For server replies, an arg1 of 0 applies the
	 * result and an arg1 of 1 only logs msg.obj.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			Log.i(TAG, "handleMessage what = " + msg.what);
			switch (msg.what) {
			case CmdType.USER_USERINFO:
				if (msg.arg1 == 0) {
					updateUserInfo();
				} else if (msg.arg1 == 1) {
					TLog.d(TAG, "handleMessage  " + msg.obj.toString());
				}
				break;
			case CmdType.UNREAD_MSG_COUNT:
				if (msg.arg1 == 0) {
					RsqGetUnReadmsgCount rsp = (RsqGetUnReadmsgCount) msg.obj;
					// An unparseable count stays 0. Only a count above zero sets the new-message
					// flag; a zero count never clears it here.
					int count = 0;
					try {
						count = Integer.parseInt(rsp.body.count);
					} catch (Exception e) {

					}
					if (count > 0) {
						isNew = true;
						updateMessageView();
					}
				} else if (msg.arg1 == 1) {
					TLog.d(TAG, "handleMessage  " + msg.obj.toString());
				}
				break;
			// Reloads the header from the cached user info, the same as a user-info reply with
			// arg1 0.
			case 8213:
				updateUserInfo();
				break;
			// Reply to the avatar upload started in setHeadImage.
			case CmdType.USER_UPDATE:
				if (msg.arg1 == 0) {
					updateUserInfo();
					GeneralUtil.showToastShort(getActivity(), "头像修改成功!");
				} else if (msg.arg1 == 1) {
					TLog.d(TAG, "handleMessage  " + msg.obj.toString());
				}
				break;
			case scroll_what:
				// Keep polling until the scroll view has stopped moving
				View scroller = (View) msg.obj;
				TLog.i(TAG, "handleMessage  lastY = " + lastY
						+ "  scroller.getScrollY() = " + scroller.getScrollY());
				TLog.i(TAG, "handleMessage  ScrollVelocity = "
						+ getScrollVelocity());
				// The view counts as stopped when the truncated velocity is 0 and scrollY has not
				// changed since the last poll. For example, polls reading 300 and then 300 again
				// stop the loop, while polls reading 300 and then 312 poll again after 10 ms.
				if (getScrollVelocity() == 0 && lastY == scroller.getScrollY()) {
					recycleVelocityTracker();
					// The first stop after a touch, armed by ACTION_DOWN, schedules one more poll
					// 100 ms later to confirm the stop. The second stop runs checkShowTopButton.
					if (isRecycle) {
						isRecycle = false;
						uiHandler.sendMessageDelayed(
								uiHandler.obtainMessage(scroll_what, scroller),
								100);
						lastY = scroller.getScrollY();
					} else {
						uiHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								checkShowTopButton();
							}
						}, 100);
					}
				} else {
					uiHandler.sendMessageDelayed(
							uiHandler.obtainMessage(scroll_what, scroller), 10);
					lastY = scroller.getScrollY();
				}
				break;
			}
		};
	};

	/**
	 * Does nothing until DataModel has a host user. Null counts display as 0; for example, a
	 * sharenum of "12" gives the first tab "作品\n12". It also hands both grids a bundle holding the
	 * user's id.
	 */
	private void updateUserInfo() {
		TLog.d(TAG, "updateUserInfo  UserInfo = "
				+ DataModel.getInstance().getCurrentHostUserInfo());
		if (DataModel.getInstance().getCurrentHostUserInfo() != null) {

			String headicon = DataModel.getInstance().getCurrentHostUserInfo().userhead;
			TLog.i(TAG, "data    headicon = " + headicon);
			mImageView.setRound(true);
			mImageView.loadImage(headicon);
			mTextViewName.setText(DataModel.getInstance()
					.getCurrentHostUserInfo().username);

			if (DataModel.getInstance().getCurrentHostUserInfo().likednum == null) {
				mTextViewTimes.setText(getResources().getString(
						R.string.product_is_like)
						+ 0
						+ getResources().getString(R.string.times));
			} else {
				mTextViewTimes.setText(getResources().getString(
						R.string.product_is_like)
						+ DataModel.getInstance().getCurrentHostUserInfo().likednum
						+ getResources().getString(R.string.times));
			}

			if (DataModel.getInstance().getCurrentHostUserInfo().sharenum == null) {
				titles[0] = "作品\n0";
			} else {
				titles[0] = "作品\n"
						+ DataModel.getInstance().getCurrentHostUserInfo().sharenum;
			}
			if (DataModel.getInstance().getCurrentHostUserInfo().likenum == null) {
				titles[1] = "喜欢\n0";
			} else {
				titles[1] = "喜欢\n"
						+ DataModel.getInstance().getCurrentHostUserInfo().likenum;
			}
			mTabPageIndicator.setTabText(0, titles[0]);
			mTabPageIndicator.setTabText(1, titles[1]);
			Bundle args = new Bundle();
			args.putString("user_id",
					String.valueOf(DataModel.getInstance()
							.getCurrentHostUserInfo().userId));

			mGridFragmentProduct.setArgs(args);
			mGridFragmentLove.setArgs(args);

			// Records the header's resting size only once, while the stored height is still 0. If
			// the header has not been laid out yet, its height is 0, so a later call retries. The
			// stored size is the base used for stretching and restoring the header.
			if (initLocation[1] == 0) {
				initLocation[0] = mFrameLayoutTop.getWidth();
				initLocation[1] = mFrameLayoutTop.getHeight();
			}
		}
	}

	/**
	 * The bottom edge of the settings button in screen pixels, computed lazily in
	 * checkShowTopButton.
	 */
	int ibtnHeight;

	@Override
	public void listener() {
		super.listener();
		mImageBtnSet.setOnClickListener(this);
		mImageBtnMsg.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		mGridFragmentProduct.setOnUpdateLayoutListener(this);
		mGridFragmentLove.setOnUpdateLayoutListener(this);
		mTabPageIndicator
				.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
					@Override
					public void onTabReselected(int position) {
						mPullToRefreshScrollView.scrollTo(0, 1);
						mPullToRefreshScrollView
								.getRefreshableView().fullScroll(View.FOCUS_UP);
					}
				});

		// Reselecting a tab resizes the pager to that grid's last reported size, with the height
		// raised to at least the screen width. For example, a stored height of 700 on a
		// 1080-pixel-wide screen becomes 1080.
		mTabPageIndicator
				.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
					@Override
					public void onTabReselected(int position) {
						Log.d(TAG, "onTabReselected  position = " + position
								+ "  productParams[1] = " + productParams[1]
								+ "  loveParams[1] = " + loveParams[1]
								+ "  AppContext.getDM().widthPixels = "
								+ AppContext.getDM().widthPixels);
						switch (position) {
						case 0:
							if (productParams[1] < AppContext.getDM(mContext).widthPixels)
								productParams[1] = AppContext
										.getDM(mContext).widthPixels;
							mViewPager
									.setLayoutParams(new LinearLayout.LayoutParams(
											productParams[0], productParams[1]));
							break;
						case 1:
							if (loveParams[1] < AppContext.getDM(mContext).widthPixels)
								loveParams[1] = AppContext.getDM(mContext).widthPixels;
							mViewPager
									.setLayoutParams(new LinearLayout.LayoutParams(
											loveParams[0], loveParams[1]));
							break;
						}
					}
				});

		// The refresh goes to the grid of the current tab, and the pull direction picks which load
		// runs. onUpdateComplete later ends the refresh indicator.
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						Log.d(TAG,
								"onRefresh  Mode = "
										+ refreshView.getCurrentMode());
						switch (mTabPageIndicator.getCurrentTabIndex()) {
						case 0:
							if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								mGridFragmentProduct.pullFromStart();
							} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
								mGridFragmentProduct.pullFromEnd();
							}
							break;
						case 1:
							if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								mGridFragmentLove.pullFromStart();
							} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
								mGridFragmentLove.pullFromEnd();
							}
							break;
						}
					}
				});
		mPullToRefreshScrollView
				.setOnScrollChangedListener(new PullToRefreshBase.OnScrollChangedListener() {
					@Override
					public void onScrollChanged(boolean mIsBeingDragged, int x,
							int y, int oldX, int oldY) {
						TLog.i(TAG, "onScrollChanged  mIsBeingDragged = "
								+ mIsBeingDragged + "  x = " + x + " y = " + y
								+ "  oldX = " + oldX + "  oldY = " + oldY);
						// A negative y means the view is pulled past its top. The header's height
						// is set to the tab indicator's window y, so the header stretches to fill
						// the gap while keeping its recorded width.
						if (y < 0) {
							mTabPageIndicator.getLocationInWindow(tabLocation);
							Log.d(TAG, "onScrollChanged  tabLocation[0] = "
									+ tabLocation[0] + "  tabLocation [1] = "
									+ tabLocation[1]);
							tabLocation[0] = (int) (((float) initLocation[0]
									/ initLocation[1] * tabLocation[1]));
							mFrameLayoutTop
									.setLayoutParams(new FrameLayout.LayoutParams(
											initLocation[0], tabLocation[1]));
						}
						checkShowTopButton();
					}

					// The pull has ended, so the header returns to the size recorded in
					// updateUserInfo.
					@Override
					public void onScrollComplete() {
						scale = 1.0f;
						TLog.e(TAG, "onScrollChanged  initLocation[0] = "
								+ initLocation[0] + "  initLocation [1] = "
								+ initLocation[1]);
						mFrameLayoutTop
								.setLayoutParams(new FrameLayout.LayoutParams(
										initLocation[0], initLocation[1]));
						checkShowTopButton();
					}

					// ACTION_DOWN arms the confirmation poll and starts velocity tracking.
					// ACTION_UP starts the handler poll after 5 ms, because the content can keep
					// flinging after the finger lifts.
					@Override
					public void onScrolling(MotionEvent event) {
						int action = event.getAction();
						Log.d(TAG, "onScroling  action = " + event.getAction());
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							isRecycle = true;
							addVelocityTracker(event);
							checkShowTopButton();
							break;
						case MotionEvent.ACTION_MOVE:
							checkShowTopButton();
							break;
						case MotionEvent.ACTION_UP:
							uiHandler.sendMessageDelayed(uiHandler
									.obtainMessage(scroll_what,
											mPullToRefreshScrollView), 5);
							break;
						}
					}
				});
	}

	/**
	 * A single tracker is reused and obtained only when none exists.
	 */
	private void addVelocityTracker(MotionEvent event) {
		if (null == velocityTracker) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * Nulling the field makes getScrollVelocity return 0 and makes the next touch obtain a fresh
	 * tracker.
	 */
	private void recycleVelocityTracker() {
		if (null != velocityTracker) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Velocity is measured in pixels per 10 ms, and the int cast truncates toward zero. For
	 * example, 0.8 px per 10 ms reads as 0, which counts as stopped.
	 */
	private int getScrollVelocity() {
		if (null == velocityTracker) {
			return 0;
		} else {
			velocityTracker.computeCurrentVelocity(10);
			return (int) velocityTracker.getYVelocity();
		}
	}

	/**
	 * Measures the button while ibtnHeight is not above the button's own height, which includes
	 * the initial 0. With a button height of 100 and ibtnHeight of 200, the buttons hide once the
	 * tab's y is 250 or less and show once it is above 250, because the first branch takes the
	 * tie.
	 */
	private void checkShowTopButton() {
		Log.d(TAG, "checkShowTopButton  ");
		if (ibtnHeight <= mImageBtnSet.getHeight()) {
			mImageBtnSet.getLocationOnScreen(ibtnLocation);
			ibtnHeight = ibtnLocation[1] + mImageBtnSet.getHeight();
		}
		mTabPageIndicator.getLocationInWindow(tabLocation);
		Log.d(TAG, "onScrollChanged  tabLocation[1] = " + tabLocation[1]
				+ "  ibtnHeight = " + ibtnHeight);
		if (tabLocation[1] <= ibtnHeight + mImageBtnSet.getHeight() / 2) {
			if (isShowTopButton) {
				isShowTopButton = false;
				showTopButton();
			}
		} else if (tabLocation[1] - ibtnHeight >= mImageBtnSet.getHeight() / 2) {
			if (!isShowTopButton) {
				isShowTopButton = true;
				showTopButton();
			}
		}
	}

	/**
	 * GONE removes the buttons from layout, not just from view.
	 */
	private void showTopButton() {
		mImageBtnSet.setVisibility(isShowTopButton ? View.VISIBLE : View.GONE);
		mImageBtnMsg
				.setVisibility(isShowTopButton ? View.VISIBLE : View.GONE);
	}

	int[] ibtnLocation = new int[2];
	int[] tabLocation = new int[2];
	/**
	 * The header's resting width and height, set once by updateUserInfo.
	 */
	int[] initLocation = new int[2];
	float scale = 1.0f;
	/**
	 * This is a case label in uiHandler's switch, so Java requires it to differ from the CmdType
	 * codes and 8213 used there.
	 */
	public final int scroll_what = 0x2000;
	/**
	 * The scrollY seen at the previous poll, used to detect that scrolling has stopped.
	 */
	public int lastY = 0;
	/**
	 * Set on each ACTION_DOWN and cleared by the first stop the poll sees, which buys one
	 * confirming poll.
	 */
	boolean isRecycle = false;

	@Override
	public void onStart() {
		super.onStart();
		TLog.i(TAG, "onStart  ");
	}

	@Override
	public void onResume() {
		isVisible();
		// The page start here pairs with the page end in onPause for Umeng page statistics.
		MobclickAgent.onPageStart("个人页－MeFragment");
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("个人页－MeFragment");
		super.onPause();
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	public Bundle getArgs() {
		return args;
	}

	/**
	 * Stores the bundle and refetches user info and the unread count.
	 */
	public void setArgs(Bundle args) {
		this.args = args;
		updateView();
	}

	/**
	 * Without a host user no request is sent. Both replies are delivered to uiHandler.
	 */
	private void updateView() {
		if (DataModel.getInstance().getCurrentHostUserInfo() != null) {
			String userid = String.valueOf(DataModel.getInstance()
					.getCurrentHostUserInfo().userId);
			DataModel.getInstance().getUserInfo(uiHandler, userid);
			MainCtrl.net.sendGetUnReadmsgCount(uiHandler, userid);
		}
	}

	/**
	 * The last width and height each grid reported through OnUpdate; they stay 0 until the first
	 * report.
	 */
	int[] productParams = new int[2];
	int[] loveParams = new int[2];

	@Override
	public void onClick(View v) {
		if (v.equals(mImageBtnSet)) {
			clickSet();
		} else if (v.equals(mImageBtnMsg)) {
			clickMsg();
		} else if (v.equals(mImageView)) {
			clickImage();
		}
	}

	/**
	 * Called when a grid finishes loading. It ends the refresh indicator only if one is running.
	 */
	@Override
	public void onUpdateComplete() {
		if (mPullToRefreshScrollView.isRefreshing()) {
			mPullToRefreshScrollView.onRefreshComplete();
		}
	}

	/**
	 * The height is clamped to at least the screen width. For example, width 1080 and height 600
	 * on a 1080-pixel screen give a 1080 by 1080 pager. The pager takes whichever grid reported
	 * last, whatever tab is showing.
	 */
	@Override
	public void OnUpdate(GridFragment.GridType gridType, int width, int height) {
		TLog.e(TAG, "OnUpdate gridType = " + gridType + " width = " + width
				+ "  height = " + height
				+ "  AppContext.getDM().widthPixels = "
				+ AppContext.getDM(mContext).widthPixels);
		if (height < AppContext.getDM(mContext).widthPixels) {
			height = AppContext.getDM(mContext).widthPixels;
		}
		switch (gridType) {
		case TYPE_PRODUCT:
			productParams[0] = width;
			productParams[1] = height;
			mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
					productParams[0], productParams[1]));
			break;
		case TYPE_LOVE:
			loveParams[0] = width;
			loveParams[1] = height;
			mViewPager.setLayoutParams(new LinearLayout.LayoutParams(
					loveParams[0], loveParams[1]));
			break;
		}
	}

	@Override
	public void onUpdateImage(Bitmap bitmap) {
		// A null bitmap is ignored, so the header keeps its current background.
		if (bitmap != null)
			setTopFrameBackGround(bitmap);
	}

	@Override
	public void onUpdateImageUrl(String url) {
		if (url != null)
			setTopFrameBackGround(url);
	}

	@Override
	public void updatePhoto(Bitmap bitmap) {
		setHeadImage(bitmap);
	}

	@Override
	public void updatePhoto(String bitmapurl) {
		// Decodes the file at the given path, scales it to 160 by 160 and uploads it through
		// setHeadImage.
		Bitmap bitmap = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		bitmap = BitmapFactory.decodeFile(bitmapurl);
		// a file that cannot be read or decoded leaves the head as it is
		if (bitmap == null) {
			return;
		}
		TLog.d(TAG, "updatePhoto  width = " + bitmap.getWidth() + "  height = "
				+ bitmap.getHeight());
		TLog.d(TAG, "updatePhoto 1 length = "
				+ BitmapUtils.bitmapToBytes(bitmap).length);
		bitmap = BitmapUtils.zoomImage(bitmap, 160, 160);
		TLog.d(TAG, "updatePhoto  width = " + bitmap.getWidth() + "  height = "
				+ bitmap.getHeight());
		TLog.d(TAG, "updatePhoto 2 length = "
				+ BitmapUtils.bitmapToBytes(bitmap).length);
		setHeadImage(bitmap);
	}

	private void clickSet() {
		TLog.d(TAG, "-------clickSet-------");
		Intent intent = new Intent(getActivity(), SettingActivity.class);
		// The result returns to onActivityResult under this request code.
		startActivityForResult(intent, ConstantValues.REQUEST_SETTING);
	}

	private void clickMsg() {
		TLog.d(TAG, "-------clickMsg-------");
		Intent intent = new Intent(getActivity(), MessageActivity.class);
		startActivityForResult(intent, ConstantValues.REQUEST_MESSAGE);
	}

	private void clickImage() {
		// Shows the camera fragment, which reports back through updatePhoto and onUpdateImage.
		addFragment(new Bundle(), "camera");
	}

	private void setTopFrameBackGround(Bitmap bitmap) {
		if (bitmap == null) {
			mFrameLayoutTop.setBackgroundResource(R.drawable.me_top_bg);
		} else {
			mFrameLayoutTop.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	private void setTopFrameBackGround(String url) {
		TLog.e(TAG, "setTopFrameBackGround  url = " + url);
		if (url == null) {
			mFrameLayoutTop.setBackgroundResource(R.drawable.me_top_bg);
		} else {
			mFrameLayoutTop.loadImage(url);
		}
	}

	/**
	 * A null bitmap only resets the avatar locally and does not upload. Otherwise the upload needs
	 * a host user, since its id and name are read. The dialog shown here is dismissed by whatever
	 * message uiHandler receives next.
	 */
	private void setHeadImage(Bitmap bitmap) {
		if (bitmap == null) {
			mImageView.setImageResource(R.drawable.ic_default_head_icon);
		} else {
			loadingDialog.update("正在上传头像");
			loadingDialog.show();
			String userid = String.valueOf(DataModel.getInstance()
					.getCurrentHostUserInfo().userId);
			String username = DataModel.getInstance().getCurrentHostUserInfo().username;
			DataModel.getInstance().updateUserImg(uiHandler, userid, bitmap,
					username);
		}
	}

	private CameraPhotoFragment cameraPhotoFragment;

	/**
	 * Works in the activity's fragment manager and the main_content container. Any tag other than
	 * "camera" commits an empty transaction.
	 */
	private void addFragment(Bundle args, String tag) {
		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		if (fragment == null) {
			if (tag.equals("camera")) {
				cameraPhotoFragment.setArguments(args);
				transaction.add(R.id.main_content, cameraPhotoFragment,
						tag);
			}
		} else if (tag.equals("camera")) {
			((CameraPhotoFragment) fragment).setArgs(args);
			((CameraPhotoFragment) fragment).setOnUpdatePhotoListener(this);
			transaction.show(fragment);
		}
		transaction.commit();
	}

	/**
	 * Decides whether the message button shows the new-message icon.
	 */
	private boolean isNew;

	/**
	 * Called by MainActivity through IMessageUpdate to mark new messages.
	 */
	@Override
	public void update() {
		isNew = true;
		updateMessageView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TLog.i(TAG, "onActivityResult  requestCode = " + requestCode
				+ "  resultCode = " + resultCode + " data = " + data);
		// Only RESULT_OK results are handled. REQUEST_MESSAGE reads "message_status" with a
		// default of false, so returning from messages clears the icon unless the extra is true.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ConstantValues.REQUEST_MESSAGE:
				isNew = data.getBooleanExtra("message_status", false);
				updateMessageView();
				break;
			case ConstantValues.REQUEST_SHARE_DETAIL:
			// Handled the same as REQUEST_SHARE_DETAIL.
			case 65555:
				sharedetail(data);
				break;
			case ConstantValues.REQUEST_SETTING:
				updateUserInfo();
				break;
			}
		}
	}

	public void onUpdate() {
		updateView();
	}

	/**
	 * Refetches only when the result carries "userinfo_update" set to true.
	 */
	private void sharedetail(Intent data) {
		boolean isupdate = data.getBooleanExtra("userinfo_update", false);
		TLog.i(TAG, "onActivityResult REQUEST_SHARE_DETAIL  isupdate = "
				+ isupdate);
		if (isupdate) {
			updateView();
		}
	}

	private void updateMessageView() {
		if (isNew) {
			mImageBtnMsg.setImageResource(R.drawable.ic_msg_come);
		} else {
			mImageBtnMsg.setImageResource(R.drawable.ic_msg);
		}
	}

	/**
	 * FragmentPagerAdapter keeps its pages in the child fragment manager and calls getItem only
	 * for positions the manager does not already hold. This is why data() reuses grids the manager
	 * restored.
	 */
	class MessagePagerAdapter extends FragmentPagerAdapter {

		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragmentList == null ? 0 : mFragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the two-entry titles array.
			return titles[position % titles.length];
		}

		@Override
		public Fragment getItem(int position) {
			TLog.d(TAG, "MessagePagerAdapter  getItem  arg0 = " + position);
			return mFragmentList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}

}
