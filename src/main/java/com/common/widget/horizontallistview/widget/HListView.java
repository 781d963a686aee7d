/*
 * Lays out every adapter item at once in a LinearLayout inside a HorizontalScrollView. The item
 * views are built fresh, with no recycling, whenever the adapter is set or reports a change. Each
 * item gets a click listener that reports its position through performItemClick.
 */
package com.common.widget.horizontallistview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows all of its adapter's items in one horizontally scrolling row.
 */
public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private LinearLayout mRow;
	/**
	 * Both a change and an invalidation rebuild the entire row.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		scroller.setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		scroller.addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first, so its changes no longer rebuild this row.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillRow();
	}

	private void fillRow() {
		mRow.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so the adapter builds a new view for every item on each
			// rebuild.
			View item = mAdapter.getView(position, null, mRow);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mAdapter is read at click time, so the id comes from whichever adapter is
					// set then.
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			mRow.addView(item);
		}
	}
}
