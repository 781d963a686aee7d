package com.app.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.app.data.bean.TopicEntity;
import com.app.main.FirstDetailActivity;
import com.app.main.MainActivity;
import com.app.square.SquareTestBase;
import com.common.widget.pulltorefresh.PullToRefreshListView;
import com.renrerio.app.R;

import org.junit.Test;

public class FirstFragmentTest extends SquareTestBase
{
	@Test
	public void firstTabListsTheServersTopicsAndATapOpensOne()
	{
		MainActivity main = startMain().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.list)).getRefreshableView();
		await("topics", () -> list.getCount() == 3);
		assertEquals(2, ((TopicEntity) list.getItemAtPosition(1)).topicid);

		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FirstDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra(FirstDetailActivity.TOPIC_ID_TAG));
	}
}
