package com.app.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the given banner views in an endless cycle.
 */
public class AdvertisementPagerAdapter extends CyclePagerAdapter {
	private List<View> mViews;
	// The pager position each view is shown at now.
	private Map<View, Integer> mPositions = new HashMap<View, Integer>();

	public AdvertisementPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getRealCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position % getRealCount());
		// A view of a neighbouring copy may still be shown; it moves to this position.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		mPositions.put(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Left alone when the view has moved on to another position.
		if (mPositions.get(object) == position) {
			container.removeView((View) object);
		}
	}
}
