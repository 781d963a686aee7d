package com.app.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * FragmentTabHost that remembers the previous tab and reports each change to a
 * MyTabChangeListener before the tab's fragment is shown. If that listener moves to another tab,
 * the fragment of the refused tab is never shown.
 */
public class MainFragmentTabHost extends FragmentTabHost {
	private MyTabChangeListener mMyTabChangeListener;
	private int mLastTab = 0;
	private int mNowTab = 0;

	public interface MyTabChangeListener {
		void onTabChanged(String TabID, boolean isChanged);
	}

	public MainFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyTabChangeListener(MyTabChangeListener listener) {
		mMyTabChangeListener = listener;
	}

	/**
	 * 上一个标签的下标
	 */
	public int getLastTab() {
		return mLastTab;
	}

	@Override
	public void onTabChanged(String tabId) {
		boolean isChanged = getCurrentTab() != mNowTab;
		if (isChanged) {
			mLastTab = mNowTab;
			mNowTab = getCurrentTab();
		}
		if (mMyTabChangeListener != null) {
			mMyTabChangeListener.onTabChanged(tabId, isChanged);
		}
		if (!tabId.equals(getCurrentTabTag())) {
			return;
		}
		super.onTabChanged(tabId);
	}
}
