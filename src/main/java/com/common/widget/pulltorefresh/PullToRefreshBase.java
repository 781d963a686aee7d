package com.common.widget.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view. Pulling it down at its top refreshes (current mode PULL_FROM_START),
 * pulling it up at its end loads more (PULL_FROM_END). The container itself scrolls while pulled:
 * its scrollY is negative past the top and positive past the end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(boolean isBeingDragged, int x, int y, int oldX, int oldY);

		/** The container is back at rest after a pull. */
		void onScrollComplete();

		/** Every touch event that reaches the container, before it is handled. */
		void onScrolling(MotionEvent event);
	}

	// The pull distance is the finger distance divided by this.
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private int mLoadingHeight;
	private int mTouchSlop;
	private float mInitialX;
	private float mInitialY;
	private boolean mIsBeingDragged;
	private boolean mRefreshing;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private ValueAnimator mScrollAnimator;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnScrollChangedListener mOnScrollChangedListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = createLoadingView(context, "下拉刷新");
		mRefreshableView = createRefreshableView(context);
		mFooterView = createLoadingView(context, "上拉加载更多");
		super.addView(mHeaderView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// Header and footer lie just outside the view; pulling scrolls them in.
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
	}

	protected abstract T createRefreshableView(Context context);

	private TextView createLoadingView(Context context, String text) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		return view;
	}

	/**
	 * Children given in a layout go into the refreshable view, as its content.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * The edge of the last pull: PULL_FROM_START or PULL_FROM_END.
	 */
	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderView.setText("下拉刷新");
			mFooterView.setText("上拉加载更多");
			smoothScrollTo(0);
		}
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	protected boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrolling(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch.
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(ev);
			}
			if (mIsBeingDragged) {
				int value = Math.round((mInitialY - ev.getY()) / FRICTION);
				scrollTo(0, mCurrentMode == Mode.PULL_FROM_START ? Math.min(value, 0) : Math.max(value, 0));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				onRelease();
			}
			return true;
		}
		return false;
	}

	/**
	 * A vertical drag past the touch slop starts a pull when the mode allows that edge and the
	 * refreshable view is already at it.
	 */
	private void checkStartDrag(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		if (mRefreshing || Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mInitialX)) {
			return;
		}
		if (dy > 0 && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
			mCurrentMode = Mode.PULL_FROM_START;
			mIsBeingDragged = true;
		} else if (dy < 0 && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
			mCurrentMode = Mode.PULL_FROM_END;
			mIsBeingDragged = true;
		}
		if (mIsBeingDragged && mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
	}

	/**
	 * Pulled at least the loading height: refresh, holding the header (or footer) in view until
	 * onRefreshComplete. Otherwise spring back.
	 */
	private void onRelease() {
		if (Math.abs(getScrollY()) >= mLoadingHeight && mOnRefreshListener != null) {
			mRefreshing = true;
			boolean start = mCurrentMode == Mode.PULL_FROM_START;
			(start ? mHeaderView : mFooterView).setText("正在加载…");
			smoothScrollTo(start ? -mLoadingHeight : mLoadingHeight);
			mOnRefreshListener.onRefresh(this);
		} else {
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(final int y) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mScrollAnimator.setDuration(200);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (getScrollY() == 0 && mOnScrollChangedListener != null) {
					mOnScrollChangedListener.onScrollComplete();
				}
			}
		});
		mScrollAnimator.start();
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		reportScrollChanged(x, y, oldX, oldY);
	}

	/**
	 * Reports a scroll of the container, or of the refreshable view's content.
	 */
	protected void reportScrollChanged(int x, int y, int oldX, int oldY) {
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged(mIsBeingDragged, x, y, oldX, oldY);
		}
	}
}
