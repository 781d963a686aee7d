package com.app.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.main.MainActivity;
import com.app.square.SquareTestBase;
import com.common.widget.pulltorefresh.PullToRefreshListView;
import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareListBodyItem;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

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
		throw new AssertionError(type + " not shown");
	}

	static MainActivity squareTab()
	{
		MainActivity main = startMain().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void bothListsPageAndRefreshWithoutRepeats()
	{
		newUser();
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
			assertTrue(list.getCount() <= 20);
			assertEquals(list.getCount(), shareids(list).size());

			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			drag(view, 50, 300);
			settle();
			await("refresh", () -> list.getCount() == 10);
		}
	}

	@Test
	public void likeAndUnlikeChangeTheCountOnTheServer()
	{
		newUser();
		String shareid = addShare(userid(), "like me", "");
		ListView list = page(squareTab(), SquareNewFragment.class).getRefreshableView();
		await("newest", () -> list.getCount() > 0);
		assertEquals(shareid, ((RspGetShareListBodyItem) list.getItemAtPosition(0)).shareid);

		list.getChildAt(0).findViewById(R.id.btn_like).performClick();
		await("liked", () -> likes(list).equals("1喜欢"));
		assertEquals("1", detail(shareid).body.share.likenum);
		list.getChildAt(0).findViewById(R.id.btn_like).performClick();
		await("unliked", () -> likes(list).equals("0喜欢"));
		assertEquals("0", detail(shareid).body.share.likenum);
	}

	static String likes(ListView list)
	{
		return ((TextView) list.getChildAt(0).findViewById(R.id.item_liked_num)).getText().toString();
	}
}
