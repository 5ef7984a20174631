// Stand-in for ShareSDK's OnekeyShare (a share dialog to outside services): show() shares nothing and keeps the fields in lastShown for tests.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
	/** Test hook: the last share that show() was called for. */
	public static OnekeyShare lastShown;

	private String title;
	private String text;
	private String url;

	public OnekeyShare(Context context) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		lastShown = this;
		Log.d("OnekeyShare", "share (stand-in): " + title + " | " + text + " | " + url);
	}

	public String getTitle() { return title; }
	public String getText() { return text; }
	public String getUrl() { return url; }
}
