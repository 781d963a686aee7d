/*
 * Exercises the pull-to-refresh widgets inside a plain activity whose content is 400 pixels tall,
 * using the base class's drag and settle. show builds a PullToRefreshListView of the given number
 * of rows. Its refresh listener records the mode that fired into fired, which setUp renews before
 * each test. The tests cover which edge starts a refresh under each mode, that only one refresh
 * runs at a time, and that short pulls spring back. They also check that the scroll view takes
 * added children into its inner view and reports the pull offset.
 */
package com.common.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PullToRefreshTest extends AppTestBase {

	private Activity activity;
	private List<PullToRefreshBase.Mode> fired;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		fired = new ArrayList<PullToRefreshBase.Mode>();
	}

	private PullToRefreshListView show(int rows) {
		PullToRefreshListView view = new PullToRefreshListView(activity, null);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			items.add("row " + i);
		}
		view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				fired.add(refreshView.getCurrentMode());
			}
		});
		activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		// Idling the main looper runs the pending layout, so the list knows where its edges are
		// before any drag.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void pullAtTopRefreshesAndPullAtEndLoadsMore() {
		PullToRefreshListView view = show(3);
		view.setMode(PullToRefreshBase.Mode.BOTH);

		// Three rows sit at the top, so dragging down from 50 to 350 fires PULL_FROM_START and
		// keeps the header showing, which gives a negative scrollY.
		drag(view, 50, 350);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, fired.get(0));
		assertTrue(view.isRefreshing());
		settle();
		assertTrue("the header stays in view while refreshing", view.getScrollY() < 0);

		// No second refresh while one runs.
		drag(view, 50, 350);
		assertEquals(1, fired.size());

		view.onRefreshComplete();
		assertFalse(view.isRefreshing());
		settle();
		// After completion the header scrolls away fully once the animation settles.
		assertEquals(0, view.getScrollY());

		// Three rows also fit within 400 pixels, so the list is at its end too and an upward drag
		// fires PULL_FROM_END.
		drag(view, 350, 50);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, fired.get(1));
		view.onRefreshComplete();
		settle();

		// A short pull springs back without refreshing.
		drag(view, 50, 100);
		settle();
		// Still only the two refreshes from before.
		assertEquals(2, fired.size());
		assertFalse(view.isRefreshing());
		assertEquals(0, view.getScrollY());
	}

	@Test
	public void onlyTheEdgeTheListIsAtAndTheModeAllowsFires() {
		// 60 rows: the list is at its top, not at its end.
		PullToRefreshListView view = show(60);
		view.setMode(PullToRefreshBase.Mode.BOTH);
		drag(view, 350, 50);
		settle();
		assertTrue(fired.isEmpty());

		// Two rows sit at both edges at once, so only the mode decides. PULL_FROM_START ignores an
		// upward drag, while PULL_FROM_END ignores a downward drag and fires on an upward one.
		PullToRefreshListView shortList = show(2);
		shortList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		drag(shortList, 350, 50);
		assertTrue(fired.isEmpty());
		shortList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		drag(shortList, 50, 350);
		assertTrue(fired.isEmpty());
		drag(shortList, 350, 50);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, fired.get(0));
	}

	@Test
	public void scrollViewTakesLayoutChildrenAndReportsThePull() {
		PullToRefreshScrollView view = new PullToRefreshScrollView(activity, null);
		TextView content = new TextView(activity);
		view.addView(content);
		// addView places the child inside the refreshable ScrollView, not in the outer widget.
		assertSame(view.getRefreshableView(), content.getParent());

		final List<Integer> ys = new ArrayList<Integer>();
		final int[] completes = new int[1];
		view.setOnScrollChangedListener(new PullToRefreshBase.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(boolean isBeingDragged, int x, int y, int oldX, int oldY) {
				ys.add(y);
			}

			@Override
			public void onScrollComplete() {
				completes[0]++;
			}

			@Override
			public void onScrolling(MotionEvent event) {
			}
		});
		activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		shadowOf(Looper.getMainLooper()).idle();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				fired.add(refreshView.getCurrentMode());
			}
		});
		view.setMode(PullToRefreshBase.Mode.BOTH);
		drag(view, 50, 350);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, fired.get(0));
		// The drag from 50 to 350 moves the finger 300 pixels and shows up as a scroll of -150,
		// half the travel.
		assertTrue("pulled from the top, y is negative", ys.contains(-150));
		view.onRefreshComplete();
		settle();
		// Completing the refresh and letting the header scroll back ends with exactly one
		// onScrollComplete call.
		assertEquals(1, completes[0]);
	}
}
