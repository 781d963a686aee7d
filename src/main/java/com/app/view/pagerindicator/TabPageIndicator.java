/*
 * Draws a row of text tabs, one per page of a bound ViewPager, and keeps the selected tab in step
 * with the pager in both directions. A tab click goes through setCurrentItem to the pager. A swipe
 * reaches this class as the pager's page-change listener, and onPageSelected updates the tabs.
 * Every pager callback is then forwarded to the listener given through setOnPageChangeListener,
 * because this class takes the pager's single listener slot. Tabs are rebuilt from the adapter's
 * count and titles in notifyDataSetChanged.
 */
package com.app.view.pagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrerio.app.R;

/**
 * One tab per page of the ViewPager, titled by the adapter's page titles. Tapping a tab shows its
 * page and reports the tap to the OnTabReselectedListener, whether or not the tab changed.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private OnTabReselectedListener mTabReselectedListener;
	/**
	 * Survives a rebuild of the tabs and is clamped when the page count shrinks.
	 */
	private int mSelectedTabIndex;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the tab's index, set when the tabs are built.
			int position = (Integer) view.getTag();
			setCurrentItem(position);
			if (mTabReselectedListener != null) {
				// Called on every click, including a click on the tab already selected.
				mTabReselectedListener.onTabReselected(position);
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The tabs share the width equally.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	public int getCurrentTabIndex() {
		return mSelectedTabIndex;
	}

	public void setTabText(int index, String text) {
		((TextView) mTabLayout.getChildAt(index)).setText(text);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Detaches from the old pager so it stops calling back into this indicator.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		// The pager must already have its adapter, because notifyDataSetChanged reads it at once.
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		// state_selected is listed first because ColorStateList picks the first matching set; the
		// empty set matches every state.
		ColorStateList textColor = new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { getResources().getColor(R.color.main_color), getResources().getColor(R.color.tab_text_color) });
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 16, 0, 16);
			tab.setTextColor(textColor);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 gives every tab an equal share.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		if (mSelectedTabIndex >= count) {
			// Four tabs shrinking to three moves a selection of 3 to 2.
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		// If the page changes, the pager also calls onPageSelected, which selects the same tab
		// again.
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	private void selectTab(int item) {
		mSelectedTabIndex = item;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tabs in step when the user swipes the pager.
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
