/*
 * Reports whether the device has a connected active network. A missing active network, or any
 * exception while querying the connectivity service, counts as offline.
 */
package com.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWork {

	public static boolean IsHaveInternet(final Context context) {
		boolean result = false;

		try {
			final ConnectivityManager manger = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo info = manger.getActiveNetworkInfo();
			result = (info != null && info.isConnected());
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

}
