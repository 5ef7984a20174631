// Stand-in for the gauss recorder (a microphone device): press and release writes a 1 s silent WAV to the save path and calls the listener.
package com.gauss.recorder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordButton extends Button {
	private static final int SAMPLE_RATE = 8000;
	private String savePath;
	private OnFinishedRecordListener listener;

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		savePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener l) {
		listener = l;
	}

	/** Release of the press (a click) ends the recording. */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		finishRecord();
		return handled;
	}

	private void finishRecord() {
		if (savePath == null) {
			return;
		}
		try {
			writeSilence(new File(savePath));
		} catch (IOException e) {
			Log.e("RecordButton", "cannot write " + savePath, e);
			return;
		}
		if (listener != null) {
			listener.onFinishedRecord(savePath);
		}
	}

	private static void writeSilence(File file) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		int dataLen = SAMPLE_RATE * 2;
		byte[] wav = new byte[44 + dataLen];
		putAscii(wav, 0, "RIFF");
		putInt(wav, 4, 36 + dataLen);
		putAscii(wav, 8, "WAVEfmt ");
		putInt(wav, 16, 16);
		wav[20] = 1; // PCM
		wav[22] = 1; // mono
		putInt(wav, 24, SAMPLE_RATE);
		putInt(wav, 28, SAMPLE_RATE * 2);
		wav[32] = 2; // block align
		wav[34] = 16; // bits per sample
		putAscii(wav, 36, "data");
		putInt(wav, 40, dataLen);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(wav);
		} finally {
			out.close();
		}
	}

	private static void putAscii(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}
}
