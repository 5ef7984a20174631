// Stand-in for the Umeng SDK's log helper: delegates to android.util.Log.
package com.umeng.common;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
