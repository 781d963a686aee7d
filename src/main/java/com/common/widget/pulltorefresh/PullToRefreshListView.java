/*
 * Puts a ListView inside the pull-to-refresh base and adds a callback for when the last row
 * scrolls into view. createRefreshableView builds the list and installs the scroll listener that
 * drives this callback. setAdapter and setOnItemClickListener pass straight through to the list
 * returned by getRefreshableView.
 */
package com.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/**
	 * Holds the visibility seen at the previous onScroll, so the callback fires only on a change
	 * from false to true and not again while the list stays at the bottom.
	 */
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		// This is the list's only scroll listener; setting another one on the refreshable view
		// replaces it and stops the last-item callback.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reported once each time the last row comes into view.
				boolean lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
				// Example: 20 rows with first visible 15 and 5 visible gives 15 + 5 >= 20, so it
				// fires. An empty list, with 0 rows, never counts as being at the end.
				if (lastItemVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
				mLastItemVisible = lastItemVisible;
			}
		});
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}
}
