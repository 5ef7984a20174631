/*
 * Reads a whole file into memory and returns it as one Base64 line. It also writes decoded Base64
 * back to a path, creating any missing parent folders. Both methods pass I/O and decoding
 * exceptions to the caller.
 */
package com.tools;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Whole files as Base64 text and back (voice notes in chat).
 */
public class TextUtil {

	public String encodeBase64File(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		// NO_WRAP keeps the text on one line. Decoding with DEFAULT accepts the text with or
		// without line breaks.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public void decoderBase64File(String base64Code, String savePath) throws Exception {
		// Malformed Base64 throws IllegalArgumentException here, before any folder or file is
		// created.
		byte[] data = Base64.decode(base64Code, Base64.DEFAULT);
		File parent = new File(savePath).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(savePath);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
