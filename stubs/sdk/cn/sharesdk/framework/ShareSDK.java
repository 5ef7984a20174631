// Stand-in for the ShareSDK framework (third-party sign-in/share service): nobody is signed in unless a test sets a user.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	private static final HashMap<String, String[]> testUsers = new HashMap<String, String[]>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform plat = platforms.get(name);
		if (plat == null) {
			plat = new Platform(name);
			platforms.put(name, plat);
		}
		return plat;
	}

	/** Test hook: the account the provider would return for platformName; userId null clears it (and signs the platform out). */
	public static synchronized void setUserForTest(String platformName, String userId, String userName, String userIcon) {
		if (userId == null) {
			testUsers.remove(platformName);
			Platform plat = platforms.get(platformName);
			if (plat != null) {
				plat.removeAccount();
			}
		} else {
			testUsers.put(platformName, new String[] { userId, userName, userIcon });
		}
	}

	static synchronized String[] userOf(String platformName) {
		return testUsers.get(platformName);
	}
}
