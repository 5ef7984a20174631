package com.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * JID and text helpers.
 */
public class StringUtil {
	/** The XMPP service name; the same value as the string resource xmpp_service_name. */
	public static final String XMPP_SERVICE_NAME = "quanmei";

	// user + "@" + service name.
	public static String getJidByName(String userName) {
		return userName + "@" + XMPP_SERVICE_NAME;
	}

	// The part of a JID before "@" (and before "/" when there is no "@").
	public static String getUserNameByJid(String jid) {
		if (jid == null) {
			return null;
		}
		int i = jid.indexOf("@");
		if (i < 0) {
			i = jid.indexOf("/");
		}
		return i < 0 ? jid : jid.substring(0, i);
	}

	// Splits a "," list.
	public static String[] convertStrToArray(String str) {
		return str.split(",");
	}

	// Splits an "@" list (chat location "name@lat@lon").
	public static String[] convertStrtToArray(String str) {
		return str.split("@");
	}

	// "yyyy-MM-dd HH:mm:ss"
	public static String getNow() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// "yyyy-MM-dd HH:mm:ss"
	public static String getallNow() {
		return getNow();
	}

	// Whether a "yyyy-MM-dd" date is today.
	public static boolean isNow(String date) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(f.parse(date)).equals(f.format(new Date()));
	}
}
