/*
 * Keeps downloaded bitmaps as files on external storage so they outlive the process. saveBitmap
 * writes a bitmap into the cache directory and getImage reads it back, and both turn the URL into
 * a file name through fileName, so a lookup only finds what was saved under the identical URL
 * string. A file that no longer decodes is deleted when read, and a successful read refreshes its
 * modification time.
 */
package ImageManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * File cache of downloaded bitmaps on external storage, one PNG file per URL (named by the MD5 of
 * the URL) under /qm_iamge/cache.
 */
public class ImageFileCache {
	private static final String CACHE_DIR = "/qm_iamge/cache";

	public String getDirectory() {
		// The path is rebuilt on each call from the current external storage root.
		return Environment.getExternalStorageDirectory().getPath() + CACHE_DIR;
	}

	// The cached bitmap for url, or null.
	public Bitmap getImage(String url) {
		if (url == null) {
			return null;
		}
		File file = new File(getDirectory(), fileName(url));
		if (!file.exists()) {
			return null;
		}
		Bitmap bm = BitmapFactory.decodeFile(file.getPath());
		if (bm == null) {
			// A file that exists but fails to decode is removed, so later lookups miss cleanly and
			// the next save can write it again.
			file.delete();
		} else {
			file.setLastModified(System.currentTimeMillis());
		}
		return bm;
	}

	public void saveBitmap(Bitmap bm, String url) {
		if (bm == null || url == null) {
			return;
		}
		File dir = new File(getDirectory());
		// mkdirs creates every missing parent; if the directory can't be made, the save is dropped
		// without a message.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName(url)));
			// The quality value is ignored for PNG, which is lossless.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private String fileName(String url) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Masking keeps negative bytes from sign-extending; byte -1 gives "ff", so the
				// 16-byte digest yields 32 hex characters before ".cach".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString() + ".cach";
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the URL's hashCode is used, which may be negative
			// and give a name such as "-42.cach".
			return String.valueOf(url.hashCode()) + ".cach";
		}
	}
}
