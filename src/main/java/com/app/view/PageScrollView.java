/*
 * A ScrollView that decides, on the first move after each touch-down, whether the gesture runs
 * mostly sideways or up and down. It intercepts only vertical gestures, so horizontal swipes stay
 * with child views. Down resets the start point and flags, the first move compares its offsets
 * with that point, and later moves reuse the stored choice.
 */
package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义ScrollView 优先接受Touch事件
 */
public class PageScrollView extends ScrollView {
	private String TAG = PageScrollView.class.getSimpleName();
	private int mStartX;
	private int mStartY;
	private int mMoveX;
	private int mMoveY;
	private boolean ishorizontal = false;
	private boolean isfirstmove = false;
	/**
	 * Counts up and cancel events seen by the interceptor; reset to zero on each down.
	 */
	private int touchcount = 0;
	private int mFirstItemIndex = -1;
	private boolean mIsRecord = false;

	public PageScrollView(Context context) {
		super(context);
	}

	public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		Log.e(TAG, "onInterceptTouchEvent  action = " + action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mStartX = (int) ev.getX();
			mStartY = (int) ev.getY();
			touchcount = 0;
			isfirstmove = true;
			ishorizontal = true;
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveX = (int) ev.getX();
			mMoveY = (int) ev.getY();
			Log.i(TAG, "onInterceptTouchEvent   mIsRecord = " + mIsRecord + "  isfirstmove = " + isfirstmove + " mFirstItemIndex = " + mFirstItemIndex);
			if (isfirstmove) {
				isfirstmove = false;
				// 算移动的距离
				int offsetX = mMoveX - mStartX;
				Log.e(TAG, "onInterceptTouchEvent   mMoveX = " + mMoveX + "  mStartX = " + mStartX);
				int offsetY = mMoveY - mStartY;
				Log.e(TAG, "onInterceptTouchEvent   mMoveY = " + mMoveY + "  mStartY = " + mStartY);

				Log.e(TAG, "onInterceptTouchEvent   offsetX = " + offsetX + "  offsetY = " + offsetY);
				// 当触屏的是ScrollView时，
				if (offsetX == 0 & Math.abs(offsetY) > 0) {
					ishorizontal = false;
					return true;
				}
				// 当触屏的是ViewPager时，
				if (offsetY == 0 & Math.abs(offsetX) >= 0) {
					ishorizontal = true;
					return false;
				}

				// 得到横纵偏移的比例
				float angle = (float) offsetX / (float) offsetY;
				angle = Math.abs(angle);
				// 当偏移比例大于1时，则是左右滑动
				if (Math.abs(angle) > 1) {
					ishorizontal = true;
				}
				// 反之
				else {
					ishorizontal = false;
				}
			}
			Log.i(TAG, "A onInterceptTouchEvent  touchcount = " + touchcount + " ishorizontal = " + ishorizontal);
			if (ishorizontal && isfirstmove) {
				return super.onInterceptTouchEvent(ev);
			} else {
				// Every move after the decision returns true for vertical and false for
				// horizontal.
				return !ishorizontal;
			}
		case MotionEvent.ACTION_CANCEL:
			touchcount++;
			break;
		case MotionEvent.ACTION_UP:
			touchcount++;
			break;
		}
		Log.i(TAG, "B onInterceptTouchEvent  touchcount = " + touchcount + " ishorizontal = " + ishorizontal);
		return super.onInterceptTouchEvent(ev);
	}
}
