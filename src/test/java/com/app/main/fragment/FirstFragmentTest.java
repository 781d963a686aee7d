/*
 * Drives the first tab of MainActivity against the test server. One test waits for three topics,
 * taps the second row and checks the intent it starts. The other loads the topics once, then
 * relaunches with the singletons reset and no server. It checks that a pull-to-refresh ends and
 * that the rows still match DataModel's cached topic list, a cache the first launch must have
 * filled before the reset.
 */
package com.app.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.app.data.DataModel;
import com.app.data.bean.TopicEntity;
import com.app.main.FirstDetailActivity;
import com.app.main.MainActivity;
import com.app.square.SquareTestBase;
import com.common.widget.pulltorefresh.PullToRefreshListView;
import com.renrerio.app.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FirstFragmentTest extends SquareTestBase
{
	@Test
	public void firstTabListsTheServersTopicsAndATapOpensOne()
	{
		MainActivity main = startMain().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.list)).getRefreshableView();
		await("topics", () -> list.getCount() == 3);
		// Position 1 is the second row; its topicid of 2 must come back as the string extra of the
		// detail intent below.
		assertEquals(2, ((TopicEntity) list.getItemAtPosition(1)).topicid);

		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FirstDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra(FirstDetailActivity.TOPIC_ID_TAG));
	}

	@Test
	public void withoutTheServerTheCachedTopicsStayAndThePullEnds()
	{
		ActivityController<MainActivity> first = startMain();
		ListView shown = ((PullToRefreshListView) first.get().findViewById(R.id.list)).getRefreshableView();
		await("topics", () -> shown.getCount() == 3);
		// Destroying the first activity before resetSingletons means no live screen from the first
		// launch remains when the second launch starts.
		first.pause().stop().destroy();
		resetSingletons();
		withoutServer(() -> {
			PullToRefreshListView refresh = (PullToRefreshListView) startMain().get().findViewById(R.id.list);
			await("no server", () -> "无网络".equals(ShadowToast.getTextOfLatestToast()));
			// A downward drag from y 50 to 300 starts a refresh at the top; the check right after
			// shows the pull is still running before its failed reply ends it.
			drag(refresh, 50, 300);
			assertTrue(refresh.isRefreshing());
			await("pull ended", () -> !refresh.isRefreshing());
			ListView list = refresh.getRefreshableView();
			List<TopicEntity> cached = DataModel.getInstance().getTopicList();
			// The same three rows in the same order as the cached list show the failed refresh
			// kept what was there.
			assertEquals(3, list.getCount());
			for (int i = 0; i < 3; i++)
			{
				assertEquals(cached.get(i).topicid, ((TopicEntity) list.getItemAtPosition(i)).topicid);
			}
		});
	}
}
