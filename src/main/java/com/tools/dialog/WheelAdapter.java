/*
 * Supplies a wheel with its item count, item text by index, and maximum item length.
 */
package com.tools.dialog;

public interface WheelAdapter {
	
	int getItemsCount();
	
	String getItem(int index);
	
	int getMaximumLength();
}
