/*
 * Creates a folder under the external storage root only while storage is mounted, and does nothing
 * if the folder already exists.
 */
package com.tools;

import android.os.Environment;

import java.io.File;

public class CreatDir {

	public void createSDCardDir(String subPath) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			// subPath is appended without a separator, so it must start with a slash, for example
			// "/app/img".
			String path = sdcardDir.getPath() + subPath;
			File path1 = new File(path);
			if (!path1.exists()) {
				path1.mkdirs();
			}
		}
	}
}
