/*
 * Callback invoked when a wheel's value changes from an old value to a new one.
 */
package com.tools.dialog;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
