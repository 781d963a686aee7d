/*
 * Cycling advert pager that starts deep in the virtual page range, so it can be swiped either way
 * from the first page. A handler is supplied along with the adapter. On each touch the pager
 * clears that handler's queued messages, and on release it sends message 1. The public isDown and
 * isRun flags report the touch state.
 */
package com.app.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AdvertisementViewPager extends CycleViewPager {
	private Handler handler;
	public boolean isDown;
	public boolean isRun;
	
	public AdvertisementViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvertisementViewPager(Context context) {
		super(context);
	}

	
	
	
	@Override
	public void setAdapter(CyclePagerAdapter pagerAdapter) {
		super.setAdapter(pagerAdapter);
		// Goes through the override below, so the pager starts at the offset rather than at page
		// 0.
		setCurrentItem(0);
	}


	public void setAdvertisementAdapter(Handler handler, CyclePagerAdapter pagerAdapter) {
		this.handler = handler;
		setAdapter(pagerAdapter);
	}

	@Override
	public void setCurrentItem(int item) {
		// Example: real count 5 gives offset 5000, and item 7 with getCount() 10 becomes 5007;
		// getAdapter() must be non-null, and a count of zero throws ArithmeticException.
		super.setCurrentItem(getOffsetAmount() + (item % getAdapter().getCount()));
	}

	private int getOffsetAmount() {
		if (getAdapter() instanceof AdvertisementPagerAdapter) {
			return ((AdvertisementPagerAdapter) getAdapter()).getRealCount() * 1000;
		} else {
			return 0;
		}
	}

	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isRun = false;
			isDown = true;
			// handler must be set through setAdvertisementAdapter before the first touch. DOWN
			// drops pending messages while the finger is down, and UP or CANCEL sends message 1 again.
			handler.removeCallbacksAndMessages(null);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRun = true;
			isDown = false;
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(1);
			break;
		}
		return super.dispatchTouchEvent(ev);
	};



	@Override
	public void setOffscreenPageLimit(int limit) {
		super.setOffscreenPageLimit(limit);
	}
}
