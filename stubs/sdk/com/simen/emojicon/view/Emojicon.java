// Replacement for the emojicon library (outside code): one emoji, held as its Unicode string.
package com.simen.emojicon.view;

public class Emojicon {
	private final String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
