/*
 * Supplies number labels to a WheelView without storing a list; the item count and each label are
 * computed from the two bounds.
 */
package com.tools.dialog;

/**
 * Wheel items for the whole numbers min..max; item i shows min + i.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both bounds are inclusive, so 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Returns the character count of the wider bound, which WheelView uses to size its width.
		// A minus sign counts as a character.
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}
}
