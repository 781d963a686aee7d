package com.app.view.pagerindicator;

/**
 * A PagerAdapter exposing a specific icon in an {@link IconPageIndicator}
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
