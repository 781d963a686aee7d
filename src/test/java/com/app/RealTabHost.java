package com.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (set in robolectric.properties): Robolectric's own
 * ShadowTabHost keeps the tabs in a list and never puts their indicators into the TabWidget, which
 * MainActivity reads and the user taps.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	/** The same for TabSpec, whose indicator and content Robolectric's shadow would keep. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec
	{
	}
}
