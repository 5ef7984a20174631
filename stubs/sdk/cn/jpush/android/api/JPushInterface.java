// Stand-in for the JPush SDK (a push service): no server connection; a test delivers pushes with deliverForTest.
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String RECEIVER = "com.ui.quanmeiapp.push.MyReceiver";
	private static boolean stopped;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void setLatestNotifactionNumber(Context context, int maxNum) {
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/** Test hook: delivers a push as the SDK would, an explicit broadcast to the app's MyReceiver.
	 *  Returns false (and delivers nothing) while push is stopped by stopPush. */
	public static boolean deliverForTest(Context ctx, String action, Bundle extras) {
		if (stopped) {
			Log.d(TAG, "push stopped, not delivered: " + action);
			return false;
		}
		Intent intent = new Intent(action);
		intent.setComponent(new ComponentName(ctx, RECEIVER));
		if (extras != null) {
			intent.putExtras(extras);
		}
		ctx.sendBroadcast(intent);
		return true;
	}
}
