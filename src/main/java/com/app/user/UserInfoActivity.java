/*
 * Shows another user's profile. It reads a user id from the launching intent, requests that user's
 * info over the network, and fills a header with avatar, name and counts when the reply reaches
 * the main-thread handler. Below the header, a tab indicator drives a pager of two grid fragments
 * inside a pull-to-refresh scroll view, and each pull goes to the grid of the current tab. The
 * grids report their content size and header images back through callbacks, and the activity
 * resizes the pager to fit the current tab. Scroll callbacks stretch the header on overscroll and
 * hide the back button while the tab bar sits under it.
 */
package com.app.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.base.BaseSherlockFragmentActivity;
import com.app.data.bean.HostUserInfo;
import com.app.main.MessageActivity;
import com.app.main.fragment.GridFragment;
import com.app.network.MainCtrl;
import com.app.setting.SettingActivity;
import com.app.util.BitmapUtils;
import com.app.util.GeneralUtil;
import com.app.view.HeadIconView;
import com.app.view.pagerindicator.TabPageIndicator;
import com.common.AppContext;
import com.common.util.TLog;
import com.common.widget.pulltorefresh.PullToRefreshBase;
import com.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.renrerio.app.R;
import com.renrerio.app.struct.user.RspUser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseSherlockFragmentActivity implements View.OnClickListener,
        GridFragment.OnUpdateLayoutListener, TabPageIndicator.OnTabReselectedListener {
    private String TAG = UserInfoActivity.class.getSimpleName();
    private FrameLayout mFrameLayout;
    private PullToRefreshScrollView mPullToRefreshScrollView;

    private HeadIconView mFrameLayoutTop;
    private ImageButton mImageViewBack;
    private HeadIconView mImageView;
    private TextView mTextViewName;
    private TextView mTextViewTimes;
    private ViewPager mViewPager;
    private TabPageIndicator mTabPageIndicator;
    /**
     * Tab labels, each a fixed caption, a newline and a count. The counts start at 0 and are
     * replaced by updateUserInfo, and the adapter returns these strings as page titles.
     */
    private String[] titles = { "作品\n0", "喜欢\n0" };
    private List<Fragment> mFragmentList = null;
    private GridFragment mGridFragmentProduct;
    private GridFragment mGridFragmentLove;
    /**
     * Whether the back button is meant to be visible. checkShowTopButton changes it only on a
     * crossing, so visibility is set once per crossing rather than on every scroll event.
     */
    private boolean isShowTopButton = true;

    private HostUserInfo userInfo = new HostUserInfo();
    /**
     * Screen y of the back button's bottom edge, measured by checkShowTopButton when first needed.
     * It is 0 until then.
     */
    int ibtnHeight;
    int titleTop;

    int[] ibtnLocation = new int[2];
    int[] tabLocation = new int[2];
    /**
     * Header width and height, taken from the laid-out header once user info has arrived.
     * Overscroll stretches the header from this size and resets it back to this size.
     */
    int[] initLocation = new int[2];
    float scale = 1f;

    // -----------message---------
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 8 is handled. It carries the reply to the request sent in
            // readIntent: arg1 0 puts a RspUser in obj, and arg1 1 only logs obj.
            switch (msg.what) {
            case 8:
                // The loading dialog is dismissed whatever the value of arg1.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (msg.arg1 == 0) {
                    TLog.d(TAG, "handleMessage   msg.obj = " + msg.obj);
                    RspUser rsp = (RspUser) msg.obj;
                    // The reply is copied into userInfo first, because updateUserInfo reads only
                    // from that object.
                    setUserInfo(rsp);
                    updateUserInfo();
                } else if (msg.arg1 == 1) {
                    TLog.d(TAG, "handleMessage  " + msg.obj.toString());
                }
                break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity);
        // The order matters. init must find the views before data uses them, and listener
        // registers on the grid fragments that data creates.
        init();
        initActionBar();
        bind();
        data();
        listener();
    }

    @Override
    public void init() {
        super.init();
        mFrameLayout = (FrameLayout) findViewById(R.id.content);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll);
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mFrameLayoutTop = (HeadIconView) findViewById(R.id.iv_head_bg);
        mImageViewBack = (ImageButton) findViewById(R.id.iv_back);
        mImageView = (HeadIconView) findViewById(R.id.iv_head);
        mTextViewName = (TextView) findViewById(R.id.tv_name);
        mTextViewTimes = (TextView) findViewById(R.id.tv_times);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tabpage);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        getActionBar().hide();
    }

    @Override
    public void bind() {
        super.bind();

    }

    @Override
    public void data() {
        super.data();
        mFrameLayoutTop.setBackGround(false); // 默认设置没有背景，后期给其背景添加高斯模糊
        mFrameLayoutTop.setBlur(true);
        mFrameLayoutTop.setDefaultImage(R.drawable.me_top_bg);
        String userid = getIntent().getStringExtra("user_id");
        Bundle args = new Bundle();
        args.putString("user_id", userid);
        // The list order fixes the tab indices: 0 is works and 1 is likes. onRefresh and
        // onTabReselected switch on these indices.
        // the grids the manager restored after a recreation are the ones the pager shows, so they are used
        mFragmentList = new ArrayList<Fragment>();
        // Positions 0 and 1 are checked for fragments the manager restored, and a new grid is
        // built only where none exists. The list, the adapter and the listeners therefore all
        // refer to the same instances.
        Fragment product = GeneralUtil.findPagerFragment(getSupportFragmentManager(), R.id.viewpager, 0);
        Fragment love = GeneralUtil.findPagerFragment(getSupportFragmentManager(), R.id.viewpager, 1);
        mGridFragmentProduct = product != null ? (GridFragment) product : new GridFragment(GridFragment.GridType.TYPE_PRODUCT);
        mFragmentList.add(mGridFragmentProduct);
        mGridFragmentLove = love != null ? (GridFragment) love : new GridFragment(GridFragment.GridType.TYPE_LOVE);
        mFragmentList.add(mGridFragmentLove);
        mViewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager()));
        mTabPageIndicator.setViewPager(mViewPager);
        // Sends the user-info request, or finishes the activity when no user id was passed.
        readIntent(getIntent());
    }

    @Override
    public void listener() {
        super.listener();
        mTabPageIndicator.setOnTabReselectedListener(this);
        mImageViewBack.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mGridFragmentProduct.setOnUpdateLayoutListener(this);
        mGridFragmentLove.setOnUpdateLayoutListener(this);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                Log.d(TAG, "onRefresh  Mode = " + refreshView.getCurrentMode());
                // The current tab index decides which grid loads. A start-mode pull calls
                // pullFromStart and an end-mode pull calls pullFromEnd; any other index or mode is
                // ignored.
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
        mPullToRefreshScrollView.setOnScrollChangedListener(new PullToRefreshBase.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(boolean isBeingDragged, int x, int y, int oldX, int oldY) {
                TLog.i(TAG, "onScrollChanged  isBeingDragged = " + isBeingDragged + "  x = " + x + " y = " + y
                        + "  oldX = " + oldX + "  oldY = " + oldY);
                // A negative y means the content is pulled past its top. The header's height is
                // then set to the tab bar's window y, and its width stays at the captured initial
                // width, so the background stretches with the pull.
                if (y < 0) { 
                    mTabPageIndicator.getLocationInWindow(tabLocation);
                    Log.d(TAG, "onScrollChanged  tabLocation[0] = " + tabLocation[0] + "  tabLocation [1] = "
                            + tabLocation[1]);
                    tabLocation[0] = (int) ((float) initLocation[0] / initLocation[1] * tabLocation[1]);
                    mFrameLayoutTop.setLayoutParams(new FrameLayout.LayoutParams(initLocation[0], tabLocation[1]));
                }
                checkShowTopButton();
            }

            @Override
            public void onScrollComplete() {
                Log.e(TAG, "onScrollChanged  initLocation[0] = " + initLocation[0] + "  initLocation [1] = "
                        + initLocation[1]);
                // When the scroll settles, the header returns to the size stored in initLocation.
                mFrameLayoutTop.setLayoutParams(new FrameLayout.LayoutParams(initLocation[0], initLocation[1]));
                checkShowTopButton();
            }

            @Override
            public void onScrolling(MotionEvent event) {
                Log.e(TAG, "onScrollChanged  initLocation[0] = " + initLocation[0] + "  initLocation [1] = "
                        + initLocation[1]);
                checkShowTopButton();
            }
        });

    }

    // 标签栏滚动到返回按钮处时隐藏返回按钮，离开后再显示
    private synchronized void checkShowTopButton() {
        Log.d(TAG, "checkShowTopButton  ");
        // ibtnHeight starts at 0, so the first call measures the back button. Later calls reuse
        // the cached bottom edge as long as it exceeds the button's own height.
        if (ibtnHeight <= mImageViewBack.getHeight()) {
            mImageViewBack.getLocationOnScreen(ibtnLocation);
            ibtnHeight = ibtnLocation[1] + mImageViewBack.getHeight();
        }
        mTabPageIndicator.getLocationInWindow(tabLocation);
        Log.d(TAG, "onScrollChanged  tabLocation[1] = " + tabLocation[1] + "  ibtnHeight = " + ibtnHeight);
        // The button hides once the tab bar's top passes above the button's bottom, but shows
        // again only when the tab bar is 10 pixels or more below it. For example, with ibtnHeight
        // at 120, a tab y of 115 hides the button, 125 keeps it hidden, and 130 shows it.
        if (tabLocation[1] < ibtnHeight) {
            if (isShowTopButton) {
                isShowTopButton = false;
                showTopButton();
            }
        } else if (tabLocation[1] - ibtnHeight >= 10) {
            if (!isShowTopButton) {
                isShowTopButton = true;
                showTopButton();
            }
        }
    }

    private void showTopButton() {
        mImageViewBack.setVisibility(isShowTopButton ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        // Without extras or a user_id, the activity finishes instead of sending a request.
        // onNewIntent reuses this method, so a new intent fetches the profile again.
        if (intent.getExtras() == null) {
            finish();
            return;
        }
        String userid = intent.getExtras().getString("user_id");
        if (userid == null) {
            finish();
        } else {
            // The reply arrives at uiHandler on the main looper.
            MainCtrl.net.sendUserInfo(uiHandler, userid);
        }
    }

    /**
     * Copies the reply body into userInfo, creating the object if it is null. The three counts
     * default to "0" when missing, so the count texts never show null. userid must be a decimal
     * string, because Long.parseLong throws on anything else.
     */
    public void setUserInfo(RspUser rsp) {
        if (userInfo == null) {
            userInfo = new HostUserInfo();
        }
        userInfo.userId = Long.parseLong(rsp.body.userid);
        userInfo.username = rsp.body.username;
        userInfo.userhead = rsp.body.userhead;
        userInfo.background = rsp.body.background;
        if (rsp.body.likednum == null) {
            userInfo.likednum = String.valueOf(0);
        } else {
            userInfo.likednum = rsp.body.likednum;
        }
        userInfo.mobile = rsp.body.mobile;
        userInfo.weixin = rsp.body.weixin;
        userInfo.weibo = rsp.body.weibo;
        userInfo.douban = rsp.body.douban;
        userInfo.is_finish = rsp.body.is_finish;
        if (rsp.body.sharenum == null) {
            userInfo.sharenum = String.valueOf(0);
        } else {
            userInfo.sharenum = rsp.body.sharenum;
        }
        if (rsp.body.likenum == null) {
            userInfo.likenum = String.valueOf(0);
        } else {
            userInfo.likenum = rsp.body.likenum;
        }

    }

    /**
     * Writes userInfo into the header views and tab labels, then gives both grids a bundle holding
     * the user id as a string; for example, id 42 gives user_id "42".
     */
    private void updateUserInfo() {
        if (userInfo != null) {
            String headicon = userInfo.userhead;
            TLog.i(TAG, "data    headicon = " + headicon);
            mImageView.setRound(true);
            mImageView.loadImage(headicon);

            mTextViewName.setText(userInfo.username);
            mTextViewTimes.setText(new StringBuilder(getResources().getString(R.string.product_is_like))
                    .append(userInfo.likednum).append(getResources().getString(R.string.times)).toString());
            titles[0] = "作品\n" + userInfo.sharenum;
            titles[1] = "喜欢\n" + userInfo.likenum;
            mTabPageIndicator.setTabText(0, titles[0]);
            mTabPageIndicator.setTabText(1, titles[1]);

            Bundle args = new Bundle();
            args.putString("user_id", String.valueOf(userInfo.userId));
            mGridFragmentProduct.setArgs(args);
            mGridFragmentLove.setArgs(args);
            // The header size is taken only while initLocation[1] is still 0. The first nonzero
            // height is then kept for every later overscroll reset.
            if (initLocation[1] == 0) {
                initLocation[0] = mFrameLayoutTop.getWidth();
                initLocation[1] = mFrameLayoutTop.getHeight();
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.equals(mImageViewBack)) {
            clickBack();
        } else if (v.equals(mImageView)) {
            clickImage();
        }
    }

    @Override
    public void onUpdateComplete() {
        // Called when a grid finishes loading. The pull-to-refresh indicator is closed only if a
        // refresh is in progress.
        if (mPullToRefreshScrollView.isRefreshing()) {
            mPullToRefreshScrollView.onRefreshComplete();
        }
    }

    /**
     * Last size reported by each grid, width then height. Both values stay 0 until that grid
     * reports.
     */
    int[] productParams = new int[2];
    int[] loveParams = new int[2];
    /**
     * Index of the tab last switched to in onTabReselected, used to tell a real tab change from a
     * tap on the current tab.
     */
    int currentItemIndex = 0;
    boolean isChangeItem = false;

    @Override
    public void OnUpdate(GridFragment.GridType gridType, int width, int height) {
        TLog.d(TAG, "OnUpdate gridType = " + gridType + " width = " + width + "  height = " + height);
        // The height is raised to at least the screen width in pixels. For example, a 600-pixel
        // grid on a 1080-pixel-wide screen gives a 1080-pixel pager.
        if (height < AppContext.getDM().widthPixels) {
            height = AppContext.getDM().widthPixels;
        }
        // Each tab's size is saved so that switching tabs can restore it; the pager takes it only
        // while that tab is shown.
        switch (gridType) {
        case TYPE_PRODUCT:
            productParams[0] = width;
            productParams[1] = height;
            if (mTabPageIndicator.getCurrentTabIndex() == 0) {
                mViewPager.setLayoutParams(new LinearLayout.LayoutParams(productParams[0], productParams[1]));
            }
            break;
        case TYPE_LOVE:
            loveParams[0] = width;
            loveParams[1] = height;
            if (mTabPageIndicator.getCurrentTabIndex() == 1) {
                mViewPager.setLayoutParams(new LinearLayout.LayoutParams(loveParams[0], loveParams[1]));
            }
            break;
        }
    }

    @Override
    public void onUpdateImage(Bitmap bitmap) {
        // A null bitmap is dropped here, so the header keeps its current background.
        if (bitmap != null) {
            setTopFrameBackGround(bitmap);
        }
    }

    @Override
    public void onUpdateImageUrl(String url) {
        if (url != null) {
            setTopFrameBackGround(url);
        }
    }

    class MessagePagerAdapter extends FragmentPagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            return mFragmentList == null ? 0 : mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position within the two titles.
            return titles[position % titles.length];
        }

        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "MessagePagerAdapter  getItem  position = " + position);
            // Returns the prebuilt fragment at that position, so the pager shows the same
            // instances that listener registered on.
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

    @Override
    public void onTabReselected(int position) {
        TLog.i(TAG, "onTabReselected  position = " + position);
        if (currentItemIndex != position) { // 判断如果在改变选项时，让其引用滚动到顶点
            currentItemIndex = position;
            isChangeItem = true;
            // The scroll view jumps to the top at once. fullScroll is posted to run on a later
            // turn of the message loop, after the pager size set below has been applied.
            mPullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mPullToRefreshScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }

        Log.d(TAG, "onTabReselected  position = " + position);
        // Applies the newly selected tab's saved grid size to the pager, whether or not the tab
        // changed.
        switch (position) {
        case 0:
            mViewPager.setLayoutParams(new LinearLayout.LayoutParams(productParams[0], productParams[1]));
            break;
        case 1:
            mViewPager.setLayoutParams(new LinearLayout.LayoutParams(loveParams[0], loveParams[1]));
            break;
        }
    }

    private void clickSet() {
        Log.d(TAG, "-------clickSet-------");
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void clickMsg() {
        Log.d(TAG, "-------clickMsg-------");
        Intent intent = new Intent(this, MessageActivity.class);
        startActivity(intent);
    }

    private void clickBack() {
        this.finish();
    }

    private void clickImage() {

    }

    @SuppressWarnings("deprecation")
    private void setTopFrameBackGround(Bitmap bitmap) {
        if (bitmap == null) {
            mFrameLayoutTop.setBackgroundResource(R.drawable.me_top_bg);
        } else {
            mFrameLayoutTop.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    @SuppressWarnings("deprecation")
    private void setTopFrameBackGround(String url) {
        // A null URL falls back to the default header drawable. Otherwise the header view loads
        // the URL itself.
        if (url == null) {
            mFrameLayoutTop.setBackgroundResource(R.drawable.me_top_bg);
        } else {
            mFrameLayoutTop.loadImage(url);
        }
    }

    private void setHeadImage(Bitmap bitmap) {
        // A null bitmap shows the default head icon. Otherwise the bitmap is replaced by its
        // rounded-corner copy before it is displayed.
        if (bitmap == null) {
            mImageView.setImageResource(R.drawable.ic_default_head_icon);
        } else {
            bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap);
            mImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and page end calls are paired in onResume and onPause, so the analytics
        // page time covers only the period the screen is visible.
        MobclickAgent.onPageStart("用户信息页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("用户信息页");
        MobclickAgent.onPause(this);
    }
}
