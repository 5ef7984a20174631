package com.tools;

import android.widget.EditText;

/**
 * Form checks.
 */
public class ValidateUtil {

	// True when the field is empty; the field then shows "<label>不能为空".
	public static boolean isEmpty(EditText et, String label) {
		if (et.getText().toString().trim().length() == 0) {
			et.setError(label + "不能为空");
			et.requestFocus();
			return true;
		}
		return false;
	}
}
