/*
 * Stand-in for the emojicon keyboard library (com.rockerhieu.emojicon), not the real library: no
 * registry serves it. Only what the app calls, written from the app's callers.
 */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * The emoji keyboard: a grid of a few emoji and a backspace key. A chosen emoji goes to the
 * activity's OnEmojiconClickedListener, the backspace key to its OnEmojiconBackspaceClickedListener;
 * input() and backspace() then edit the text box.
 */
public class EmojiconsFragment extends Fragment {
	static final String[] EMOJI = { "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE18",
			"\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\u2764", "\uD83C\uDF39",
			"\uD83C\uDF89", "\uD83D\uDCF7" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(6);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, EMOJI));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
					((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
							.onEmojiconClicked(new Emojicon(EMOJI[position]));
				}
			}
		});
		Button backspace = new Button(getActivity());
		backspace.setText("\u232B");
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(backspace);
		return root;
	}

	/** Types the emoji over the selection. */
	public static void input(EditText editText, Emojicon emojicon) {
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
	}

	/** Deletes as the keyboard's delete key does (a whole emoji at a time). */
	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.KEYCODE_ENDCALL));
	}

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}
}
