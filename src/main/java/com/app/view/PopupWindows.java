package com.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Holds a PopupWindow that covers the screen with its content view.
 */
public class PopupWindows {
	protected Context mContext;
	protected PopupWindow mWindow;

	public PopupWindows(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
	}

	public void setBackgroundDrawable(Drawable background) {
		mWindow.setBackgroundDrawable(background);
	}

	public void setContentView(View root) {
		mWindow.setContentView(root);
	}

	/**
	 * Full screen, focusable, and dismissed by a touch outside it.
	 */
	public void preShow() {
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
