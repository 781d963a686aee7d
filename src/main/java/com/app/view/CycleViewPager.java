/*
 * ViewPager whose adapter setter is typed for a CyclePagerAdapter.
 */
package com.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for a CyclePagerAdapter, whose pages repeat without end.
 */
public class CycleViewPager extends ViewPager {

	public CycleViewPager(Context context) {
		super(context);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hands the adapter to ViewPager unchanged; only the parameter type differs from the inherited
	 * setter.
	 */
	public void setAdapter(CyclePagerAdapter adapter) {
		super.setAdapter(adapter);
	}
}
