// Stand-in for the ShareSDK framework (third-party sign-in/share service): the signed-in account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;

	public String getUserId() {
		return userId;
	}
}
