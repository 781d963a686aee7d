/*
 * Gives settings fragments one shared way to set the screen title. On attach, each fragment stores
 * its activity in a single static field if that activity implements OnUpdateTitleListener, and
 * setTitle forwards to whichever listener was stored last.
 */
package com.app.setting.fragment;

import android.app.Activity;

import com.app.base.BaseFragment;

public class SettingBaseFragment extends BaseFragment {
	
	public static OnUpdateTitleListener titleListener;
	
	public static OnUpdateTitleListener getTitleListener() {
		return titleListener;
	}

	public static void setTitleListener(OnUpdateTitleListener titleListener) {
		SettingBaseFragment.titleListener = titleListener;
	}
	
	public SettingBaseFragment() {}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is only logged, so the listener from an earlier attach stays in place.
			titleListener = ((OnUpdateTitleListener)activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTitle(String title) {
		if (titleListener != null) {
			titleListener.updateTitle(title);
		}
	}
	
	public interface OnUpdateTitleListener {
		public void updateTitle(String title);
	}
}
