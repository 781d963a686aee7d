package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves mostly horizontal drags to its children and reports scrolling done by
 * the user's finger.
 */
public class NoHorizontalScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll();
	}

	private OnScrollListener mOnScrollListener;
	private boolean mTouching;
	private float mStartX;
	private float mStartY;

	public NoHorizontalScrollView(Context context) {
		super(context);
	}

	public NoHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mStartX) > Math.abs(ev.getY() - mStartY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// Only a scroll while the finger is down counts; fullScroll from code does not.
		if (mTouching && mOnScrollListener != null) {
			mOnScrollListener.onScroll();
		}
	}
}
