/*
 * Checks TabPageIndicator against a two-page ViewPager. The tabs take the adapter's page titles.
 * Each tap, repeated ones included, reaches the reselect listener and moves the pager. Moving the
 * pager moves the tab selection, and setTabText relabels a tab in place.
 */
package com.app.view.pagerindicator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TabPageIndicatorTest extends AppTestBase {

	@Test
	public void everyTapIsReportedAndSelectsItsPage() {
		final Context context = RuntimeEnvironment.getApplication();
		ViewPager pager = new ViewPager(context);
		// Two plain views with titles; isViewFromObject compares identity because instantiateItem
		// returns the page view itself.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return position == 0 ? "作品\n0" : "喜欢\n0";
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(context);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		TabPageIndicator indicator = new TabPageIndicator(context, null);
		indicator.setViewPager(pager);
		final List<Integer> taps = new ArrayList<Integer>();
		indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
				taps.add(position);
			}
		});
		// The indicator's first child holds the tab views in page order, so child 1 is the second
		// page's tab.
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		assertEquals("喜欢\n0", ((TextView) tabs.getChildAt(1)).getText().toString());

		// Two taps on the same tab are both reported, which gives the two 1s in the expected list
		// [1, 1, 0].
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(1).performClick();
		assertEquals(1, indicator.getCurrentTabIndex());
		assertEquals(1, pager.getCurrentItem());
		tabs.getChildAt(0).performClick();
		assertEquals(0, indicator.getCurrentTabIndex());
		assertEquals("[1, 1, 0]", taps.toString());

		// Changing the pager directly must also move the indicator's current tab.
		pager.setCurrentItem(1);
		assertEquals(1, indicator.getCurrentTabIndex());
		indicator.setTabText(0, "作品\n12");
		assertEquals("作品\n12", ((TextView) tabs.getChildAt(0)).getText().toString());
	}
}
