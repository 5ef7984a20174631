// Replacement for the emojicon library (outside code): holds the emoji-click callback that EmojiconsFragment's grid calls on the host activity.
package com.simen.emojicon.view;

public class EmojiconGridFragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
