package com.tools;

import java.util.regex.Pattern;

public class RegexUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	// An 11-digit mainland China mobile number.
	public static boolean isMobileNumber(String str) {
		return str != null && MOBILE.matcher(str.trim()).matches();
	}
}
