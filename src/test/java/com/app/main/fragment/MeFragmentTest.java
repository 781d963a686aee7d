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
import com.renrerio.app.R;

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
		ok("like theirs", h -> MainCtrl.net.sendLikeShare(h, me, theirs, "0"));
		ok("like mine", h -> MainCtrl.net.sendLikeShare(h, other, mine, "0"));
		login(phone, "secret1");

		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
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

		liked.performItemClick(liked.getAdapter().getView(0, null, liked), 0, 0);
		ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SquareDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(theirs, detail.intent.getStringExtra("share_id"));
		ok("unlike", h -> MainCtrl.net.sendLikeShare(h, me, theirs, "-1"));
		shadowOf(main).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("userinfo_update", true));
		await("refresh", () -> byText(root, "喜欢\n0") != null && liked.getAdapter().getCount() == 0);
	}

	/** Both grids of the shown tab hold the one work and the one liked share. */
	private static void awaitGrids(MeFragment fragment)
	{
		shadowOf(Looper.getMainLooper()).idle();
		await("grids", () -> grid(fragment.getChildFragmentManager(), 0).getAdapter().getCount() == 1
				&& grid(fragment.getChildFragmentManager(), 1).getAdapter().getCount() == 1);
	}
}
