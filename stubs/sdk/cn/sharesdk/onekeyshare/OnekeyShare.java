// Stand-in for ShareSDK's OnekeyShare (a share dialog to outside services): show() shares nothing and keeps the fields in lastShown for tests.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
	/** Test hook: the last share that show() was called for. */
	public static OnekeyShare lastShown;

	private boolean ssoDisabled;
	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;

	public OnekeyShare(Context context) {
	}

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		lastShown = this;
		Log.d("OnekeyShare", "share (stand-in, sso " + (ssoDisabled ? "off" : "on") + "): " + title + " | " + text + " | " + url);
	}

	public int getNotificationIcon() { return notificationIcon; }
	public String getNotificationTitle() { return notificationTitle; }
	public String getTitle() { return title; }
	public String getTitleUrl() { return titleUrl; }
	public String getText() { return text; }
	public String getUrl() { return url; }
	public String getComment() { return comment; }
	public String getSite() { return site; }
	public String getSiteUrl() { return siteUrl; }
}
