/*
 * Stand-in for the emojicon keyboard library (com.rockerhieu.emojicon), not the real library: no
 * registry serves it. Only what the app calls, written from the app's callers.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The text box emoji are typed into; the platform's fonts draw them. */
public class EmojiconEditText extends EditText {
	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
