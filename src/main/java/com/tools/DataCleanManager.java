/*
 * Empties app storage folders by resolving a directory in each public method and passing it to the
 * one private helper. The helper does nothing for a null path or one that is not a directory, so a
 * missing folder is not an error.
 */
package com.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Clears the app's caches and local data (settings "clear cache").
 */
public class DataCleanManager {

	// /data/data/<package>/cache
	public static void cleanInternalCache(Context context) {
		deleteFilesIn(context.getCacheDir());
	}

	// /data/data/<package>/databases
	public static void cleanDatabases(Context context) {
		deleteFilesIn(new File(context.getApplicationInfo().dataDir, "databases"));
	}

	// /data/data/<package>/shared_prefs
	public static void cleanSharedPreference(Context context) {
		deleteFilesIn(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
	}

	// /mnt/sdcard/Android/data/<package>/cache
	public static void cleanExternalCache(Context context) {
		// getExternalCacheDir can return null when storage is unavailable. The mounted check
		// avoids most such cases, and the helper tolerates null anyway.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesIn(context.getExternalCacheDir());
		}
	}

	/**
	 * A path to a plain file rather than a folder deletes nothing.
	 */
	public static void cleanCustomCache(String filePath) {
		if (filePath != null) {
			deleteFilesIn(new File(filePath));
		}
	}

	// Deletes the files directly in dir; sub-folders are left.
	private static void deleteFilesIn(File dir) {
		if (dir != null && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						// The result of delete is not checked, so a file that cannot be removed is
						// passed over silently.
						f.delete();
					}
				}
			}
		}
	}
}
