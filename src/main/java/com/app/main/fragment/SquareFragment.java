/*
 * Hosts two share-list pages in a ViewPager under two tab labels, and places a camera screen or a
 * share screen over R.id.main_content. Tab clicks and page swipes both go through changeTab, which
 * restyles the labels. Both pages report a share through startShare, which leads to
 * replaceFragment with the SHARE tag. The photo button sends a logged-out user to LoginActivity
 * and otherwise calls replaceFragment with the CAMERA tag. replaceFragment gives new arguments to
 * a fragment already added under the tag and shows it; otherwise it adds the instance that init
 * created.
 */
package com.app.main.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseFragment;
import com.app.data.DataModel;
import com.app.main.adapter.SquareAdapter;
import com.app.main.fragment.CameraPhotoFragment.OnUpdatePhotoListener;
import com.app.main.fragment.SquareChoiceFragment.ISquareShareListener;
import com.app.main.fragment.SquareNewFragment.INewSquareShareListener;
import com.app.product.ProductShareActivity;
import com.app.user.LoginActivity;
import com.app.util.GeneralUtil;
import com.app.view.PopupWindows;
import com.renrerio.app.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 * 
 * 
 */
public class SquareFragment extends BaseFragment implements ISquareShareListener, INewSquareShareListener,
		OnClickListener, OnUpdatePhotoListener {
	
	/**
	 * Created once in init and added by replaceFragment on first use; later uses find them again
	 * by tag.
	 */
	private ShareMessageFragment shareMessageFragment;
	private CameraPhotoFragment cameraPhotoFragment;

	private View mPickPhotoView;
	private ImageView mPickPhoto;
	private View mShareView;

	private ViewPager mViewPager;
	private TextView mTabChoice;
	private TextView mTabNew;

	private PopupWindows mPopupWindows;
	private PopupWindows mSharePopupWindows;

	private SquareChoiceFragment mSquareChoiceFragment;
	private SquareNewFragment mSquareNewFragment;
	private SquareAdapter mSquareAdapter;
	private String[] titles = new String[]{"精选","最新"};

	/**
	 * Pages in pager order: index 0 is the choice list and index 1 is the newest list.
	 */
	private List<Fragment> mFragmentList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.square_fragment, container, false);
		init();
		bind();
		data();
		listener();
		return mView;
	}

	@Override
	public void init() {
		super.init();
		mFragmentList = new ArrayList<Fragment>();
		// Both pages report shares back to this fragment, which shows them in
		// ShareMessageFragment. Pages the manager still holds (or restored after a recreation) are
		// the ones the pager shows again, so they are the ones given the listener.
		Fragment choice = GeneralUtil.findPagerFragment(getFragmentManager(), R.id.square_viewpager, 0);
		mSquareChoiceFragment = choice != null ? (SquareChoiceFragment) choice : new SquareChoiceFragment();
		mSquareChoiceFragment.setISquareShareListener(this);
		Fragment latest = GeneralUtil.findPagerFragment(getFragmentManager(), R.id.square_viewpager, 1);
		mSquareNewFragment = latest != null ? (SquareNewFragment) latest : new SquareNewFragment();
		mSquareNewFragment.setISquareShareListener(this);
		mFragmentList.add(mSquareChoiceFragment);
		mFragmentList.add(mSquareNewFragment);
		
		// The listener is set on this new instance here; replaceFragment sets it again on an
		// instance found by tag.
		cameraPhotoFragment = new CameraPhotoFragment();
		cameraPhotoFragment.setOnUpdatePhotoListener(this);
		shareMessageFragment = new ShareMessageFragment();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();

	}

	@Override
	public void bind() {
		super.bind();
		mViewPager = (ViewPager) mView.findViewById(R.id.square_viewpager);
		mTabChoice = (TextView) mView.findViewById(R.id.tab_choise);
		mTabNew = (TextView) mView.findViewById(R.id.tab_new);
		// The adapter hands out the instances init() put in mFragmentList, so the page order is the
		// add order there.
		mViewPager.setAdapter(new SquarePagerAdapter(getFragmentManager()));
		
		mPickPhoto = (ImageView) mView.findViewById(R.id.take_photo);
	}

	@Override
	public void data() {
		super.data();

	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("分享");

		super.onResume();
	}

	@Override
	public void onPause() {

		MobclickAgent.onPageEnd("分享");

		super.onPause();
	}

	@Override
	public void listener() {
		super.listener();

		mTabChoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(0);
				// changeTab runs first so the labels restyle at once; the pager moves only if it
				// is on the other page.
				if (mViewPager.getCurrentItem() != 0) {
					mViewPager.setCurrentItem(0);
				}
			}
		});

		mTabNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(1);
				if (mViewPager.getCurrentItem() != 1) {
					mViewPager.setCurrentItem(1);
				}
			}
		});

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		
		/**
		 * 拍照
		 */
		mPickPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a logged-in user the camera screen is never opened; the login screen
				// opens instead.
				if (DataModel.getInstance().getCurrentHostUserInfo() == null) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					replaceFragment(new Bundle(), CAMERA);
					MobclickAgent.onEvent(mContext, "分享－照相");
				}
			}
		});
	}

	/**
	 * Resets both label texts, then styles only index 0 or 1; any other index changes only the
	 * texts.
	 */
	private void changeTab(int index) {
		mTabChoice.setText(R.string.square_tab_choice);
		mTabNew.setText(R.string.square_tab_new);
		if (index == 0) {
			mTabChoice.setBackgroundResource(R.drawable.square_tab_checked_bg);
			mTabNew.setBackgroundResource(R.drawable.square_tab_new_unchecked_bg);
			mTabNew.setTextColor(getResources().getColor(R.color.square_tab_unchecked));
			mTabChoice.setTextColor(getResources().getColor(R.color.square_tab_checked));
		} else if (index == 1) {
			mTabChoice.setBackgroundResource(R.drawable.square_tab_choice_unchecked_bg);
			mTabNew.setBackgroundResource(R.drawable.square_tab_checked_bg);
			mTabChoice.setTextColor(getResources().getColor(R.color.square_tab_unchecked));
			mTabNew.setTextColor(getResources().getColor(R.color.square_tab_checked));
		}

	}

	public void share(Bundle bundle) {

		replaceFragment(bundle, SHARE);
	}

	/**
	 * Shows the fragment for SHARE or CAMERA in R.id.main_content, passing args to it; any other
	 * tag adds and shows nothing but still commits.
	 */
	private void replaceFragment(Bundle args, String fragmentTag) {
		FragmentManager fm = getFragmentManager();
		// Finds a fragment added earlier by this method under the same tag.
		Fragment oldFragment = fm.findFragmentByTag(fragmentTag);
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		if (oldFragment != null) {
			// An already-added fragment gets its new args through setArgs, because setArguments is
			// meant for fragments that are not yet added.
			if (fragmentTag.equals(SHARE)){
				((ShareMessageFragment) oldFragment).setArgs(args);
				fragmentTransaction.show(oldFragment);
			} else if (fragmentTag.equals(CAMERA)){
				// The camera screen always receives "type" set to "post", whether reused or newly
				// added.
				args.putString("type", "post");
				((CameraPhotoFragment) oldFragment).setArgs(args);
				((CameraPhotoFragment) oldFragment).setOnUpdatePhotoListener(this);
				fragmentTransaction.show(oldFragment);
			}
			
		} else {
			if (fragmentTag.equals(SHARE)){
				shareMessageFragment.setArguments(args);
				fragmentTransaction.add(R.id.main_content, shareMessageFragment, fragmentTag);
			} else if (fragmentTag.equals(CAMERA)){
				args.putString("type", "post");
				cameraPhotoFragment.setArguments(args);
				fragmentTransaction.add(R.id.main_content, cameraPhotoFragment, fragmentTag);
			}
			
		}
		// Allows the commit after the host state is saved, at the cost that the change may not
		// survive a state restore.
		fragmentTransaction.commitAllowingStateLoss();
	}

	class SquarePagerAdapter extends FragmentPagerAdapter {
		public SquarePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Returns 0 if the list has not been built yet.
			return mFragmentList == null ? 0 : mFragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the stored instances rather than new ones, so each page keeps the listener
			// set in init.
			return mFragmentList.get(position);
		}
	}

	/**
	 * Both page listeners end here and open the share screen with the bundle the page built.
	 */
	@Override
	public void startShare(Bundle bundle) {
		share(bundle);
	}

	/**
	 * Both the take_photo and pick_photo ids open ProductShareActivity; an activity is started
	 * only when one of those ids set the intent.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.topbar_right_txt:
			mPopupWindows.showAtLocation(mView.findViewById(R.id.content), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.cancel:
		case R.id.othercontent:
			mPopupWindows.dismiss();
			break;
		case R.id.take_photo:
			intent = new Intent(mContext, ProductShareActivity.class);
			break;
		case R.id.pick_photo:
			intent = new Intent(mContext, ProductShareActivity.class);
			break;
		case R.id.share_cancel:
		case R.id.share_othercontent:
			mSharePopupWindows.dismiss();
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * These double as fragment-manager tags and as the keys that choose the branch in
	 * replaceFragment.
	 */
	private final String CAMERA = "camera";
	private final String SHARE = "share";

	/**
	 * Photo updates from the camera screen are ignored here.
	 */
	@Override
	public void updatePhoto(Bitmap bitmap) {
		
	}
	@Override
	public void updatePhoto(String bitmapurl) {
		
	}
}
