/*
 * Tests the two square pages, the choice and newest lists on tab 1 of MainActivity, against the
 * test server: paging by ten, refresh, failures without the server, a recreate and likes. The
 * static helpers are also used by other tests. page finds a shown fragment's list by class, and
 * squareTab selects the tab and idles the main looper. pull scrolls a list to one end and calls
 * release, which drags, checks the pull started and waits for it to end. shareids turns rows into
 * a set, so a set smaller than the row count means a repeated row.
 */
package com.app.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.data.DataModel;
import com.app.main.MainActivity;
import com.app.network.MainCtrl;
import com.app.square.SquareTestBase;
import com.app.util.DataCleanManager;
import com.app.view.CheckableImageView;
import com.common.widget.pulltorefresh.PullToRefreshBase;
import com.common.widget.pulltorefresh.PullToRefreshListView;
import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareList;
import com.renrerio.app.struct.share.RspGetShareListBodyItem;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SquareListsTest extends SquareTestBase
{
	static Set<String> shareids(ListView list)
	{
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++)
		{
			ids.add(((RspGetShareListBodyItem) list.getItemAtPosition(i)).shareid);
		}
		return ids;
	}

	/** The square tab's page list of the given fragment class. */
	static PullToRefreshListView page(MainActivity main, Class<?> type)
	{
		for (Fragment f : main.getSupportFragmentManager().getFragments())
		{
			if (type.isInstance(f))
			{
				return (PullToRefreshListView) f.getView().findViewById(R.id.list);
			}
		}
		// Only fragments in the activity's support manager are searched; a class not there fails
		// the test instead of returning null.
		throw new AssertionError(type + " not shown");
	}

	static MainActivity squareTab()
	{
		return squareTab(startMain());
	}

	static MainActivity squareTab(ActivityController<MainActivity> controller)
	{
		MainActivity main = controller.get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Pulls the list up at its end (load more) or down at its top (refresh) until the reply ends the pull. */
	static void pull(PullToRefreshListView view, boolean more)
	{
		ListView list = view.getRefreshableView();
		// For a load-more the last row is selected, clamped to 0 so an empty list still works; for
		// a refresh the first row is.
		list.setSelection(more ? Math.max(list.getCount() - 1, 0) : 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A large scroll pushes the list fully to that end so the drag that follows pulls past it.
		list.scrollListBy(more ? 100000 : -100000);
		release(view, more);
	}

	/** Drags the view, scrolled to that end, up (load more) or down (refresh) and waits until the reply ends the pull. */
	static void release(PullToRefreshBase<?> view, boolean more)
	{
		shadowOf(Looper.getMainLooper()).idle();
		// A load-more drags upward from y 300 to 50; a refresh drags downward from 50 to 300.
		drag(view, more ? 300 : 50, more ? 50 : 300);
		assertTrue(view.isRefreshing());
		settle();
		await("pull ended", () -> !view.isRefreshing());
	}

	@Test
	public void bothListsPageAndRefreshWithoutRepeats()
	{
		newUser();
		// Eleven shares fill a first page of ten and leave at least one row for the next page.
		for (int i = 0; i < 11; i++)
		{
			addShare(userid(), "page " + i, "");
		}
		MainActivity main = squareTab();
		for (Class<?> type : new Class<?>[] { SquareChoiceFragment.class, SquareNewFragment.class })
		{
			PullToRefreshListView view = page(main, type);
			ListView list = view.getRefreshableView();
			await("first page", () -> list.getCount() == 10);

			list.setSelection(9);
			shadowOf(Looper.getMainLooper()).idle();
			list.scrollListBy(100000);
			shadowOf(Looper.getMainLooper()).idle();
			drag(view, 300, 50);
			settle();
			await("next page", () -> list.getCount() > 10);
			// The next page adds at most ten rows, and the id set must be as large as the list, so
			// no row repeats.
			assertTrue(list.getCount() <= 20);
			assertEquals(list.getCount(), shareids(list).size());

			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			drag(view, 50, 300);
			settle();
			// The refresh drops the extra page and leaves only the first ten rows.
			await("refresh", () -> list.getCount() == 10);
		}
	}

	/** Without the server the first page and then a load-more fail; the pulls end and a refresh neither repeats nor skips rows. */
	@Test
	public void failedPagesLeaveNoGapsOrRepeats()
	{
		newUser();
		for (int i = 0; i < 11; i++)
		{
			addShare(userid(), "page " + i, "");
		}
		ActivityController<MainActivity> controller = startMain();
		int toasts = ShadowToast.shownToastCount();
		withoutServer(() -> squareTab(controller));
		MainActivity main = controller.get();
		// Each page shows its own failure toast, so two more toasts than before mean both first
		// loads failed.
		await("both first pages failed", () -> ShadowToast.shownToastCount() >= toasts + 2);
		Class<?>[] types = { SquareChoiceFragment.class, SquareNewFragment.class };
		for (int i = 0; i < 2; i++)
		{
			// searchtype is 1 for the choice page and 2 for the newest page, in the order of
			// types.
			String searchtype = String.valueOf(i + 1);
			PullToRefreshListView view = page(main, types[i]);
			ListView list = view.getRefreshableView();
			// no first page: the next page is dropped
			pull(view, true);
			// The refresh after the dropped load-more must give just the first ten rows.
			pull(view, false);
			assertEquals(10, list.getCount());

			withoutServer(() -> pull(view, true));
			pull(view, false);
			assertEquals(10, list.getCount());
			pull(view, true);
			// After a failed load-more and a refresh, a good load-more must put the first share of
			// this page at row 10, right after the first ten; the same page fetched directly gives
			// the expected id.
			RspGetShareList next = ok("page 1", h -> MainCtrl.net.sendGetShareList(h, "1", searchtype, "0", userid()));
			assertEquals(next.body.sharelist.get(0).shareid, ((RspGetShareListBodyItem) list.getItemAtPosition(10)).shareid);
			assertEquals(list.getCount(), shareids(list).size());
		}
	}

	/** The screen rebuilt (a rotation): a share tap on either page opens the share panel. */
	@Test
	public void aRebuiltSquareStillShares()
	{
		newUser();
		addShare(userid(), "share me", "");
		ActivityController<MainActivity> controller = startMain();
		// The condition calls squareTab on each check, so the tab is selected and the looper idled
		// every time it is tested.
		await("newest", () -> page(squareTab(controller), SquareNewFragment.class).getRefreshableView().getCount() > 0);
		new File(DataCleanManager.JSH_FILE_SPLASH_DIRECTORY, "flower_splash.jpg").delete();
		controller.recreate();
		MainActivity main = squareTab(controller);
		int[] tabs = { R.id.tab_choise, R.id.tab_new };
		Class<?>[] types = { SquareChoiceFragment.class, SquareNewFragment.class };
		for (int i = 0; i < 2; i++)
		{
			// Each page is shown through its tab button before the share button of its first
			// visible row is tapped.
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = page(main, types[i]).getRefreshableView();
			await("rows", () -> list.getChildCount() > 0);
			list.getChildAt(0).findViewById(R.id.btn_share).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("share");
			assertTrue(sheet != null && sheet.isVisible());
			// Cancelling closes the sheet so the next page's tap must open it again.
			sheet.getView().findViewById(R.id.share_cancel).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void likeAndUnlikeChangeTheCountOnTheServer()
	{
		newUser();
		String shareid = addShare(userid(), "like me", "");
		ActivityController<MainActivity> controller = startMain();
		PullToRefreshListView view = page(squareTab(controller), SquareNewFragment.class);
		ListView list = view.getRefreshableView();
		await("newest", () -> list.getCount() > 0);
		assertEquals(shareid, ((RspGetShareListBodyItem) list.getItemAtPosition(0)).shareid);

		// The like button toggles: the first tap likes and the second unlikes, and the server's
		// likenum from the detail is checked after each.
		list.getChildAt(0).findViewById(R.id.btn_like).performClick();
		await("liked", () -> likes(list).equals("1喜欢"));
		assertEquals("1", detail(shareid).body.share.likenum);
		list.getChildAt(0).findViewById(R.id.btn_like).performClick();
		await("unliked", () -> likes(list).equals("0喜欢"));
		assertEquals("0", detail(shareid).body.share.likenum);

		// liked again, then logged out: the refreshed list shows no like of the one who left
		list.getChildAt(0).findViewById(R.id.btn_like).performClick();
		await("liked again", () -> likes(list).equals("1喜欢"));
		DataModel.getInstance().onlogout();
		controller.pause().resume();
		// After logout and a pause and resume, the refresh still shows the one like on the server
		// but no longer marks it as the viewer's.
		pull(view, false);
		assertEquals("1喜欢", likes(list));
		assertFalse(((CheckableImageView) list.getChildAt(0).findViewById(R.id.item_islike)).isChecked());
	}

	static String likes(ListView list)
	{
		// Reads the like count of the first visible child view, not of adapter position 0.
		return ((TextView) list.getChildAt(0).findViewById(R.id.item_liked_num)).getText().toString();
	}
}
