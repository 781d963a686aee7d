/*
 * Checks that HListView with a FilterAdapter lays all twelve filters out in one row, and that
 * tapping one calls the item click listener with its position and id.
 */
package com.common.widget.horizontallistview.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.AppTestBase;
import com.app.product.edit.adapter.FilterAdapter;
import com.renrerio.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HListViewTest extends AppTestBase {

	@Test
	public void showsEveryFilterInOneRowAndReportsTheTappedPosition() {
		HListView list = new HListView(RuntimeEnvironment.getApplication(), null);
		list.setAdapter(new FilterAdapter(RuntimeEnvironment.getApplication()));
		// Index 0 gets the position and index 1 the id; both start at -1, so a listener that never
		// runs fails the asserts.
		final long[] clicked = { -1, -1 };
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
				clicked[1] = id;
			}
		});
		// The first child of the list's first child is the row holding the item views.
		ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		assertEquals(12, row.getChildCount());
		View item = row.getChildAt(5);
		assertEquals("优雅", ((TextView) item.findViewById(R.id.item_desc)).getText().toString());
		item.performClick();
		assertEquals(5, clicked[0]);
		// FilterAdapter reports position 5 with id 5 as well.
		assertEquals(5, clicked[1]);
	}
}
