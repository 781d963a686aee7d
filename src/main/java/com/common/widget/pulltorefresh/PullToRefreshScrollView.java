package com.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The views given inside it in a layout become the content of its ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context) {
			@Override
			protected void onScrollChanged(int x, int y, int oldX, int oldY) {
				super.onScrollChanged(x, y, oldX, oldY);
				// The content's own scrolling is reported too, so listeners follow a fling.
				reportScrollChanged(x, y, oldX, oldY);
			}
		};
	}
}
