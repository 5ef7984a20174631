/*
 * Gives each screen built on it the shared chat-login plumbing. On creation it gives
 * XmppConnectionManager a connection from the saved settings if it has none. It also installs the
 * static asHanlder so other code can force a logout with what 0. getLoginConfig and
 * saveLoginConfig use the same preferences file and keys, so a read, change and save keeps every
 * field except isFirstStart, which saving sets to false. logout then notifies the server, stops
 * IMChatService, resets LoginTask's static state, saves the config as offline, drops the
 * connection and restarts the task at GroupActivity.
 */
package com.ui.quanmeiapp.asmack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.cyretra.infor.MyIp;
import com.entity.LoginConfig;
import com.mibelia.GetTask;
import com.mibelia.LoginTask;
import com.tools.NetWork;
import com.ui.quanmeiapp.GroupActivity;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.cityselect.CityApplication;

/**
 * Base of the app's screens (a support FragmentActivity, so that the emojicon fragments can be
 * hosted). Keeps the login settings in SharedPreferences, starts and stops the chat service and
 * logs out.
 */
public class ActivitySupport extends FragmentActivity implements IActivitySupport {
	/** what 0 = the account logged in elsewhere (MyReceiver): log out and tell the user. */
	public static Handler asHanlder;
	/**
	 * Set to this in onCreate, so it is null before then; subclasses hand it to the managers.
	 */
	protected Context context;
	protected CityApplication eimApplication;
	/**
	 * Created lazily by getProgressDialog and then reused, so every task run on this screen shares
	 * one dialog.
	 */
	private ProgressDialog pg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Only when there is no connection yet: init disconnects and replaces any existing
		// connection, so calling it on every screen creation would drop a logged-in session.
		if (XmppConnectionManager.getInstance().getConnection() == null) {
			XmppConnectionManager.getInstance().init(getLoginConfig());
		}
		// Each screen created replaces the static handler, so the message reaches the newest
		// screen; the Handler binds to the looper of the thread running onCreate.
		asHanlder = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					Toast.makeText(getApplicationContext(), "您的账号已在别处登录，请重新登录",
							Toast.LENGTH_LONG).show();
					logout();
				}
				// False lets the Handler go on to its own handleMessage, which does nothing for a
				// plain Handler.
				return false;
			}
		});
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public ProgressDialog getProgressDialog() {
		if (pg == null) {
			pg = new ProgressDialog(this);
		}
		return pg;
	}

	@Override
	public CityApplication getEimApplication() {
		if (eimApplication == null) {
			eimApplication = (CityApplication) getApplication();
		}
		return eimApplication;
	}

	/** The saved settings; the XMPP host is MyIp.host, the other defaults come from the resources. */
	@Override
	public LoginConfig getLoginConfig() {
		SharedPreferences sp = getSharedPreferences("login_config", MODE_PRIVATE);
		LoginConfig loginConfig = new LoginConfig();
		// The host is never read from or written to the preferences, so a change in MyIp.host
		// takes effect without clearing saved settings.
		loginConfig.setXmppHost(MyIp.host);
		loginConfig.setXmppPort(sp.getInt("xmppPort", getResources().getInteger(R.integer.xmpp_port)));
		loginConfig.setXmppServiceName(sp.getString("xmppServiceName",
				getString(R.string.xmpp_service_name)));
		// Empty strings, not null, when nothing was saved.
		loginConfig.setUsername(sp.getString("username", ""));
		loginConfig.setPassword(sp.getString("password", ""));
		loginConfig.setAutoLogin(sp.getBoolean("isAutoLogin",
				getResources().getBoolean(R.bool.is_autologin)));
		loginConfig.setNovisible(sp.getBoolean("isNovisible",
				getResources().getBoolean(R.bool.is_novisible)));
		loginConfig.setRemember(sp.getBoolean("isRemember",
				getResources().getBoolean(R.bool.is_remember)));
		// True only until the first saveLoginConfig.
		loginConfig.setFirstStart(sp.getBoolean("isFirstStart", true));
		loginConfig.setOnline(sp.getBoolean("isOnline", false));
		return loginConfig;
	}

	@Override
	public void saveLoginConfig(LoginConfig loginConfig) {
		SharedPreferences.Editor editor = getSharedPreferences("login_config", MODE_PRIVATE).edit();
		editor.putInt("xmppPort", loginConfig.getXmppPort());
		editor.putString("xmppServiceName", loginConfig.getXmppServiceName());
		editor.putString("username", loginConfig.getUsername());
		editor.putString("password", loginConfig.getPassword());
		editor.putBoolean("isAutoLogin", loginConfig.isAutoLogin());
		editor.putBoolean("isNovisible", loginConfig.isNovisible());
		editor.putBoolean("isRemember", loginConfig.isRemember());
		// False whatever loginConfig holds, so any save ends the first-start state.
		editor.putBoolean("isFirstStart", false);
		editor.putBoolean("isOnline", loginConfig.isOnline());
		// commit writes before returning, so the getLoginConfig of the screen opened next sees the
		// new values.
		editor.commit();
	}

	@Override
	public void startService() {
		startService(new Intent(this, IMChatService.class));
	}

	@Override
	public void stopService() {
		stopService(new Intent(this, IMChatService.class));
		// Detaches the listeners at once, because stopService only asks the system and onDestroy
		// would unlisten later.
		IMChatService.unlisten();
	}

	/** False, with a toast, when there is no connected network. */
	@Override
	public boolean validateInternet() {
		if (!NetWork.IsHaveInternet(this)) {
			showToast("请检查网络...");
			return false;
		}
		return true;
	}

	/** Warns when there is no SD card (pictures and voice are kept there). */
	@Override
	public void checkMemoryCard() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showToast("SD卡不存在，图片和语音无法保存");
		}
	}

	@Override
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Asks whether to log out; on yes, logs out and opens the start screen logged out. */
	@Override
	public void isExit() {
		new AlertDialog.Builder(this).setTitle("确定退出登录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						logout();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	private void logout() {
		// Started while LoginTask.uid still holds the logged-in user's id; it is reset to "0" just
		// below.
		new GetTask(this).execute(MyIp.tc + "&uid=" + LoginTask.uid);
		stopService();
		LoginTask.flag = false;
		LoginTask.uid = "0";
		GroupActivity.ym_tag = 0;
		// Re-reads the saved settings so only the online flag changes; username and password stay
		// stored.
		LoginConfig loginConfig = getLoginConfig();
		loginConfig.setOnline(false);
		saveLoginConfig(loginConfig);
		// Runs after the listeners are gone, so packets arriving while closing are not stored or
		// broadcast; the call waits at most 2 seconds for the socket to close.
		XmppConnectionManager.getInstance().disconnect();
		CityApplication.exit();
		Intent intent = new Intent(getApplicationContext(), GroupActivity.class);
		// NEW_TASK is needed because the application context starts it; CLEAR_TASK removes every
		// screen of the task, so back cannot return to a logged-in screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		getApplicationContext().startActivity(intent);
		finish();
	}
}
