/*
 * Checks that CheckableImageView puts state_checked into its drawable state when checked, keeps it
 * through a click and drops it when toggled off.
 */
package com.app.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.app.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CheckableImageViewTest extends AppTestBase {

	/**
	 * True when state_checked is among the view's current drawable states, the set a selector
	 * drawable matches against.
	 */
	private static boolean checkedState(View view) {
		for (int state : view.getDrawableState()) {
			if (state == android.R.attr.state_checked) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void checkedStateReachesTheDrawableAndAClickDoesNotToggle() {
		CheckableImageView view = new CheckableImageView(RuntimeEnvironment.getApplication(), null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		view.setChecked(true);
		assertTrue(checkedState(view));
		// Even with a click listener set, a click must leave the checked state alone; only toggle
		// flips it.
		view.performClick();
		assertTrue(view.isChecked());
		view.toggle();
		assertFalse(view.isChecked());
		assertFalse(checkedState(view));
	}
}
