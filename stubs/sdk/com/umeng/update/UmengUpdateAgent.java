// Stand-in for the Umeng update SDK (an app-update service): never finds or shows an update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "update check (stand-in, onlyWifi=" + updateOnlyWifi + "): no update");
	}
}
