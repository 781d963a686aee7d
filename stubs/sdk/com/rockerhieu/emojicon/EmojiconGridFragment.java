/*
 * Stand-in for the emojicon keyboard library (com.rockerhieu.emojicon), not the real library: no
 * registry serves it. Only what the app calls, written from the app's callers.
 */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

/** Holds the listener the activity implements to hear which emoji of the grid was chosen. */
public class EmojiconGridFragment {
	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
