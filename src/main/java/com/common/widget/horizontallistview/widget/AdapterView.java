/*
 * A minimal adapter-backed FrameLayout. Subclasses hold the adapter and call performItemClick when
 * an item is tapped, which plays the click sound and forwards the click to the one registered
 * listener.
 */
package com.common.widget.horizontallistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A view whose items come from an Adapter and report clicks by position.
 */
public abstract class AdapterView<T extends Adapter> extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public boolean performItemClick(View view, int position, long id) {
		// Returns false and plays no sound when no listener is set, so the caller can tell whether
		// the click was handled.
		if (mOnItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
