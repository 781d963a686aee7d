/*
 * ScrollView that reports scroll changes and reaching the top or bottom of its content, and uses a
 * ScrollStatus to limit which vertical drags it takes from its children. Each scroll change runs
 * the border check. That check sets SCROLL_UP at the top and SCROLL_DOWN at the bottom.
 * Interception then compares the drag since ACTION_DOWN with that status, and SCROLL_NO also
 * refuses the view's own touch events.
 */
package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.common.util.TLog;

public class BorderScrollView extends ScrollView {
	private String TAG = BorderScrollView.class.getSimpleName();

	private OnScrollChangedListener onScrollChangedListener;
	private OnBorderListener onBorderListener;
	private View contentView;

	private boolean isFirstMove = false;
	private boolean isVertical = false;

	private float mMoveY;

	private float mStartX;
	private float mMoveX;
	private float mStartY;
	private float moveDistance;
	private ScrollStatus scrollStatus = ScrollStatus.SCROLL_UP;

	public ScrollStatus getScrollStatus() {
		return scrollStatus;
	}

	/**
	 * The from argument is used only in the log line, to name the caller.
	 */
	public synchronized void setScrollStatus(String from,ScrollStatus scrollStatus) {
		TLog.i(TAG, "setScrollStatus status = "+from +" scrollStatus = "+scrollStatus);
		this.scrollStatus = scrollStatus;
	}

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		TLog.i(TAG, "onScrollChanged  scrollStatus = "+getScrollStatus()+"   x = " + x + " y = " + y + "  oldX = " + oldX + "  oldY = " + oldY);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(x, y, oldX, oldY);
		}
		if (onBorderListener != null) {
			doOnBorderListener();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		 int action = ev.getAction();
		 TLog.d(TAG, "onInterceptTouchEvent  scrollStatus = "+scrollStatus +"  action = " +action);
		 switch (action) {
		 case MotionEvent.ACTION_DOWN:
			 // mStartY is the base for moveDistance in every later MOVE, UP and CANCEL of the same
			 // gesture.
			 mStartY = ev.getY();
			 isFirstMove = true;
			 return super.onInterceptTouchEvent(ev);
		 case MotionEvent.ACTION_MOVE:
			 return checkInterceptTouch(ev);
		 case MotionEvent.ACTION_UP:
			 return checkInterceptTouch(ev);
		 case MotionEvent.ACTION_CANCEL:
			 return checkInterceptTouch(ev);
		 default:
			 return super.onInterceptTouchEvent(ev);
		 }
	}
	 
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();     
        TLog.d(TAG, "onTouchEvent  scrollStatus = "+scrollStatus +"  action = " +action);
        switch (scrollStatus) {
		case SCROLL_BOTH:
			return super.onTouchEvent(ev);
		case SCROLL_UP:
			return super.onTouchEvent(ev);
		case SCROLL_DOWN:
			return super.onTouchEvent(ev);
		case SCROLL_NO:
			return false;
		default:
			return super.onTouchEvent(ev);
		}
    }
	// 按当前滚动状态与滑动方向决定是否拦截触摸事件
	private boolean checkInterceptTouch(MotionEvent ev){
		mMoveY = ev.getY();
		moveDistance = mMoveY - mStartY;
		TLog.d(TAG, "checkInterceptTouch  scrollStatus = "+scrollStatus +"  moveDistance = " +moveDistance);
		switch (scrollStatus) {
		case SCROLL_BOTH:
			return super.onInterceptTouchEvent(ev);
		case SCROLL_UP:
			// Example: SCROLL_UP with start y 300 and current y 250 gives -50, a finger moving up,
			// so the normal ScrollView check decides; at 350 (+50) the method falls through to
			// false and children keep the drag.
			if (moveDistance <= 0) {
				return super.onInterceptTouchEvent(ev);
			}
		
			break;
		case SCROLL_DOWN:
			// Mirror of SCROLL_UP: only finger-down drags (distance 0 or more) reach the normal
			// check.
			if (moveDistance >= 0) {
				return super.onInterceptTouchEvent(ev);
			}
			break;
		case SCROLL_NO:
			return false;
		default:
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	public OnBorderListener getOnBorderListener() {
		return onBorderListener;
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
		// Falls back to the first child only if no content view was set; if the listener is set
		// before any child exists, contentView stays null until setContentView is called.
		if (onBorderListener != null && contentView == null) {
			contentView = getChildAt(0);
		}
	}

	public View getContentView() {
		return contentView;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	private void doOnBorderListener() {
		TLog.d(TAG, "doOnBorderListener scrollStatus = "+getScrollStatus()+"  contentView.getMeasuredHeight() = "+(contentView != null ? contentView.getMeasuredHeight() : 0));
		TLog.d(TAG, "doOnBorderListener  getScrollY() = "+getScrollY()+"  getHeight() = "+getHeight());
		// Example: content 2000 px tall, view 800 px and scrollY 1200 give 2000 <= 2000, so
		// bottom. The bottom test runs first, so content shorter than the view counts as bottom
		// even at scrollY 0.
		if (contentView != null && contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
			setScrollStatus("doOnBorderListener  bottom",ScrollStatus.SCROLL_DOWN);
			if (onBorderListener != null) {
				onBorderListener.onBottom();
			}
		} else if (getScrollY() == 0) {
			setScrollStatus("doOnBorderListener  top",ScrollStatus.SCROLL_UP);
			if (onBorderListener != null) {
				onBorderListener.onTop();
			}
		}
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int x, int y, int oldX, int oldY);
	}

	public interface OnBorderListener {
		void onBottom();

		void onTop();
	}
	
	public enum ScrollStatus{
		SCROLL_BOTH,SCROLL_UP,SCROLL_DOWN,SCROLL_NO
	}

}
