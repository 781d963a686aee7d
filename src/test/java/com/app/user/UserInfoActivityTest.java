/*
 * Tests the profile screen against users registered on the local server through Accounts. It
 * checks another user's page: its name, its tab counts and its works grid. It checks that the
 * grids fill again after the activity is recreated and that a pull to refresh then finishes. It
 * also checks that a page opened without extras finishes at once, and that a likes refresh ending
 * while the works tab shows leaves the pager at the works' height.
 */
package com.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.common.AppContext;
import com.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.renrerio.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UserInfoActivityTest extends Accounts
{
	@Test
	public void anotherUsersPageShowsTheirShares()
	{
		// A new account with two shares, so the works label reads 2 and the likes label 0.
		String userid = register(newPhone(), "secret1", "Lily");
		addShare(userid, "roses", "1");
		addShare(userid, "tulips", "1");
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("user_id", userid)).setup().get();
		View root = page.getWindow().getDecorView();
		// The name appearing shows the user info answer has been applied before the tab labels are
		// read.
		await("user info", () -> "Lily".equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString()));
		assertNotNull(byText(root, "作品\n2"));
		assertNotNull(byText(root, "喜欢\n0"));
		GridView works = grid(page.getSupportFragmentManager(), 0);
		await("shares", () -> works.getAdapter().getCount() == 2);

		// rebuilt (a rotation): the restored grids show the shares again and a pull reaches them
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("user_id", userid)).setup();
		// recreate destroys and rebuilds the activity as a configuration change would, so the
		// pager's fragments come back from saved state and must load their grids again.
		controller.recreate();
		UserInfoActivity rebuilt = controller.get();
		// The grid is looked up from the rebuilt activity's fragment manager each time, since
		// works belongs to the destroyed instance.
		await("shares after the rebuild", () -> grid(rebuilt.getSupportFragmentManager(), 0).getAdapter().getCount() == 2);
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) rebuilt.findViewById(R.id.refresh_scroll);
		// Dragging down from y 50 to 350 pulls from the top and starts a refresh, which the wait
		// then expects to end.
		drag(refresh, 50, 350);
		settle();
		await("refresh", () -> !refresh.isRefreshing());
	}

	@Test
	public void pageWithoutExtrasCloses()
	{
		// Built with no intent, so there is no user_id extra.
		assertTrue(Robolectric.buildActivity(UserInfoActivity.class).setup().get().isFinishing());
	}

	/** A refresh of the likes that ends while the works tab is shown leaves the pager at the works' size. */
	@Test
	public void likesRefreshKeepsTheWorksSize()
	{
		String userid = register(newPhone(), "secret1", "Lily");
		for (int i = 0; i < 10; i++)
		{
			addShare(userid, "rose " + i, "1");
		}
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("user_id", userid)).setup().get();
		View root = page.getWindow().getDecorView();
		// loveParams and productParams are read by reflection, and index 1 of productParams is
		// later compared with the pager's height. Waiting until the likes value is set and all ten
		// works are in the grid means both sizes are known.
		await("likes", () -> ((int[]) field(page, "loveParams"))[1] > 0 && grid(page.getSupportFragmentManager(), 0).getAdapter().getCount() == 10);
		int works = ((int[]) field(page, "productParams"))[1];
		// Ten shares push the works height past the screen width, so the final check compares
		// against a height set by a full grid.
		assertTrue(works > AppContext.getDM().widthPixels);

		// The likes tab is opened and a refresh started there, then the works tab is reopened
		// before the refresh ends, so it completes while works is shown.
		byText(root, "喜欢\n0").performClick();
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) page.findViewById(R.id.refresh_scroll);
		drag(refresh, 50, 350);
		settle();
		byText(root, "作品\n10").performClick();
		await("refresh", () -> !refresh.isRefreshing());
		assertEquals(works, page.findViewById(R.id.viewpager).getLayoutParams().height);
	}
}
