package com.app.view;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of an endless pager: the pager sees many copies of the real pages one after another,
 * and position % getRealCount() is the real page.
 */
public abstract class CyclePagerAdapter extends PagerAdapter {

	public abstract int getRealCount();

	@Override
	public int getCount() {
		return getRealCount() * 2000;
	}
}
