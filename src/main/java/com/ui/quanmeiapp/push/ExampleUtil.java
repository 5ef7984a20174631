package com.ui.quanmeiapp.push;

/**
 * Small helpers for the push code.
 */
public class ExampleUtil {

	/** True for null, "" or only spaces. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
