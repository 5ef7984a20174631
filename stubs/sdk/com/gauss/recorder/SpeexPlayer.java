// Stand-in for the gauss Speex player (a loudspeaker device): reads the audio file and logs it; nothing is audible.
package com.gauss.recorder;

import android.util.Log;

import java.io.File;

public class SpeexPlayer {
	/** Test hook: the path of the last file played. */
	public static String lastPlayedPath;

	private final String path;

	public SpeexPlayer(String path) {
		this.path = path;
	}

	public void startPlay() {
		File file = new File(path);
		if (!file.isFile()) {
			Log.e("SpeexPlayer", "no audio file: " + path);
			return;
		}
		lastPlayedPath = path;
		Log.d("SpeexPlayer", "playing (stand-in) " + path + ", " + file.length() + " bytes");
	}
}
