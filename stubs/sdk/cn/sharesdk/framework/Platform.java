// Stand-in for the ShareSDK framework (third-party sign-in/share service): a provider account; reports onError unless a test set a user.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public void removeAccount() {
		db.userId = null;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void SSOSetting(boolean disabled) {
	}

	/** Signs in and reports the user's profile (account is ignored: the signed-in user is asked for). */
	public void showUser(String account) {
		String[] user = ShareSDK.userOf(name);
		if (user == null) {
			removeAccount();
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFOR, new Throwable(name + ": not signed in"));
			}
			return;
		}
		db.userId = user[0];
		String icon = user[2] == null ? "" : user[2];
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", user[0]);
		res.put("openid", user[0]);
		res.put("name", user[1]);
		res.put("nick", user[1]);
		res.put("nickname", user[1]);
		res.put("avatar_hd", icon);
		res.put("https_head", icon);
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}
}
