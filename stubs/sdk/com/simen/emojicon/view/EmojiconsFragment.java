// Replacement for the emojicon library (outside code): a support-v4 Fragment with a grid of emoji and a backspace button that call the host activity.
package com.simen.emojicon.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmojiconsFragment extends Fragment {
	/**
	 * This stub offers only these 21 emoji on one grid page, while the emojicon library shows many
	 * more emoji spread over several category pages.
	 */
	private static final int[] CODE_POINTS = { 0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605,
			0x1F606, 0x1F609, 0x1F60A, 0x1F60B, 0x1F60E, 0x1F60D, 0x1F618, 0x1F61C, 0x1F622, 0x1F62D,
			0x1F621, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F339 };

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		ImageButton backspace = new ImageButton(getActivity());
		backspace.setImageResource(android.R.drawable.ic_input_delete);
		backspace.setContentDescription("backspace");
		backspace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		root.addView(backspace, lp);

		final String[] emojis = new String[CODE_POINTS.length];
		for (int i = 0; i < emojis.length; i++) {
			emojis[i] = new String(Character.toChars(CODE_POINTS[i]));
		}
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(7);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, emojis) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
					((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
							.onEmojiconClicked(new Emojicon(emojis[position]));
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/** Types the emoji into the EditText, replacing its selection. */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		Editable text = editText.getText();
		text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
	}

	/** Deletes the selection, or the one character (code point) before the cursor. */
	public static void backspace(EditText editText) {
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0 || end < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
		} else if (start > 0) {
			text.delete(Character.offsetByCodePoints(text, start, -1), start);
		}
	}
}
