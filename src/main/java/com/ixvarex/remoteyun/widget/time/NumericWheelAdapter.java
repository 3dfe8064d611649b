/*
 * Gives a wheel the consecutive integers minValue..maxValue, each formatted with a String.format
 * pattern.
 */
package com.ixvarex.remoteyun.widget.time;

/**
 * 从minValue到maxValue的整数,按format格式显示。
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Inclusive: 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Index 0 is minValue: with "%02d" and min 1 it shows "01"; out-of-range indexes give
		// null.
		return String.format(format, minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Only the two ends are measured; 0..59 with "%02d" gives 2.
		return Math.max(String.format(format, minValue).length(), String.format(format, maxValue).length());
	}
}
