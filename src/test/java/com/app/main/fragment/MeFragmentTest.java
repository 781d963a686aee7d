/*
 * Tests the me tab of MainActivity, the fragment tagged 我, against the test server. Users and
 * shares are made through the Accounts helpers, then the tab's two child grids are checked: works
 * at index 0, liked shares at index 1. They are checked after tab switches, a logout and new
 * login, a recreate, a detail result and a failed load-more. awaitGrids idles the main looper and
 * waits for one row in each grid. pull scrolls the scroll view to one end and hands it to
 * SquareListsTest.release.
 */
package com.app.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.data.DataModel;
import com.app.main.MainActivity;
import com.app.network.MainCtrl;
import com.app.square.SquareDetailActivity;
import com.app.user.Accounts;
import com.app.util.DataCleanManager;
import com.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareListBodyItem;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MeFragmentTest extends Accounts
{
	@Test
	public void meTabShowsCountsAndBothGridsAndRefreshesAfterTheDetail()
	{
		String phone = newPhone();
		String me = register(phone, "secret1", "Rose");
		String other = register(newPhone(), "secret1", "Lily");
		String mine = addShare(me, "mine", "1");
		String theirs = addShare(other, "theirs", "1");
		// Each user likes the other's share, so Rose has one liked share and one work liked once,
		// which the counts and the message icon check later.
		ok("like theirs", h -> MainCtrl.net.sendLikeShare(h, me, theirs, "0"));
		ok("like mine", h -> MainCtrl.net.sendLikeShare(h, other, mine, "0"));
		login(phone, "secret1");

		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab 1 is shown before tab 2 and the main looper is idled after each switch, so the work
		// posted by one switch runs before the next.
		for (int tab = 1; tab <= 2; tab++)
		{
			tabs.setCurrentTab(tab);
			shadowOf(Looper.getMainLooper()).idle();
		}
		MeFragment fragment = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("我");
		awaitGrids(fragment);
		// the tab left and shown again, then logout and a new login in the same run
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(2);
		awaitGrids(fragment);
		// Logout plus a new intent must bring the activity back to tab 0, and the same MeFragment
		// instance must load both grids again after the next login.
		DataModel.getInstance().onlogout();
		controller.newIntent(new Intent(main, MainActivity.class));
		assertEquals(0, tabs.getCurrentTab());
		login(phone, "secret1");
		tabs.setCurrentTab(2);
		awaitGrids(fragment);

		View root = fragment.getView();
		await("user info", () -> "Rose".equals(((TextView) root.findViewById(R.id.tv_name)).getText().toString()));
		assertEquals("作品被喜欢1次", ((TextView) root.findViewById(R.id.tv_times)).getText().toString());
		assertNotNull(byText(root, "作品\n1"));
		assertNotNull(byText(root, "喜欢\n1"));
		GridView liked = grid(fragment.getChildFragmentManager(), 1);
		await("unread message", () -> shadowOf(((ImageButton) root.findViewById(R.id.ibtn_message)).getDrawable())
				.getCreatedFromResId() == R.drawable.ic_msg_come);

		// performItemClick is given a real row built by the adapter for position 0, which is the
		// other user's liked share.
		liked.performItemClick(liked.getAdapter().getView(0, null, liked), 0, 0);
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SquareDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(theirs, detail.intent.getStringExtra("share_id"));
		// The unlike goes to the server directly, so only the refresh asked for by the
		// userinfo_update result extra can bring the count to 0 and empty the grid.
		ok("unlike", h -> MainCtrl.net.sendLikeShare(h, me, theirs, "-1"));
		shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("userinfo_update", true));
		await("refresh", () -> byText(root, "喜欢\n0") != null && liked.getAdapter().getCount() == 0);
	}

	/** The screen rebuilt on the 我 tab (a rotation): the restored grids show the works and the liked share again. */
	@Test
	public void aRebuiltMeTabShowsBothGridsAgain()
	{
		String phone = newPhone();
		String me = register(phone, "secret1", "Rose");
		String mine = addShare(me, "mine", "1");
		String theirs = addShare(register(newPhone(), "secret1", "Lily"), "theirs", "1");
		ok("like theirs", h -> MainCtrl.net.sendLikeShare(h, me, theirs, "0"));
		login(phone, "secret1");
		ActivityController<MainActivity> controller = startMain();
		((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		awaitGrids(me(controller));

		new File(DataCleanManager.JSH_FILE_SPLASH_DIRECTORY, "flower_splash.jpg").delete();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is looked up again after recreate because the activity and its fragments
		// are new; each grid's first item must still be the same share.
		MeFragment fragment = me(controller);
		awaitGrids(fragment);
		assertEquals(mine, ((RspGetShareListBodyItem) grid(fragment.getChildFragmentManager(), 0).getAdapter().getItem(0)).shareid);
		assertEquals(theirs, ((RspGetShareListBodyItem) grid(fragment.getChildFragmentManager(), 1).getAdapter().getItem(0)).shareid);
	}

	/** A load-more of the works fails without the server; a refresh then neither repeats nor skips works. */
	@Test
	public void aFailedLoadMoreOfTheWorksLeavesNoGapOrRepeat()
	{
		String phone = newPhone();
		String me = register(phone, "secret1", "Rose");
		// Thirteen works give a first page of twelve and one more on the next page, so a lost or
		// repeated page shows as a wrong count.
		for (int i = 0; i < 13; i++)
		{
			addShare(me, "work " + i, "1");
		}
		login(phone, "secret1");
		ActivityController<MainActivity> controller = startMain();
		((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		MeFragment fragment = me(controller);
		await("works", () -> grid(fragment.getChildFragmentManager(), 0).getAdapter().getCount() == 12);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) fragment.getView().findViewById(R.id.refresh_scroll);
		// The load-more fails without the server, the refresh resets the grid to 12, and the next
		// load-more must add exactly the 13th work.
		withoutServer(() -> pull(scroll, true));
		pull(scroll, false);
		assertEquals(12, grid(fragment.getChildFragmentManager(), 0).getAdapter().getCount());
		pull(scroll, true);
		assertEquals(13, grid(fragment.getChildFragmentManager(), 0).getAdapter().getCount());
	}

	private static MeFragment me(ActivityController<MainActivity> controller)
	{
		// Looked up by tab tag each time, so callers get the fragment of the current activity even
		// after a recreate.
		return (MeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("我");
	}

	/** Pulls the 我 tab up at its end (load more) or down at its top (refresh) until the grid's reply ends the pull. */
	private static void pull(PullToRefreshScrollView view, boolean more)
	{
		// A scroll far past the content reaches the bottom for a load-more; 0 is the top for a
		// refresh.
		view.getRefreshableView().scrollTo(0, more ? 100000 : 0);
		SquareListsTest.release(view, more);
	}

	/** Both grids of the shown tab hold the one work and the one liked share. */
	private static void awaitGrids(MeFragment fragment)
	{
		// Idling first lets work posted by the last tab switch run before the wait begins.
		shadowOf(Looper.getMainLooper()).idle();
		await("grids", () -> grid(fragment.getChildFragmentManager(), 0).getAdapter().getCount() == 1
				&& grid(fragment.getChildFragmentManager(), 1).getAdapter().getCount() == 1);
	}
}
