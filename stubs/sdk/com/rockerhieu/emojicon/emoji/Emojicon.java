/*
 * Stand-in for the emojicon keyboard library (com.rockerhieu.emojicon), not the real library: no
 * registry serves it. Only what the app calls, written from the app's callers.
 */
package com.rockerhieu.emojicon.emoji;

public class Emojicon {
	private final String mEmoji;

	public Emojicon(String emoji) {
		mEmoji = emoji;
	}

	public String getEmoji() {
		return mEmoji;
	}
}
