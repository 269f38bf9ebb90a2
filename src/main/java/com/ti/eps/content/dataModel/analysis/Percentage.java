package com.ti.eps.content.dataModel.analysis;

import java.text.NumberFormat;

/**
 * A score in percent, e.g. 85.0 for 85%.
 */
public class Percentage {
	private final double value;

	public Percentage(double value) {
		this.value = value;
	}

	/** Parses the decimal text of a value, as written from {@link #doubleValue()}. */
	public Percentage(String value) {
		// Throws NumberFormatException for text that is not a number.
		this(Double.parseDouble(value));
	}

	public double doubleValue() {
		return value;
	}

	/** The value as a whole percentage for display, e.g. "67%" for 66.67. */
	public String toString() {
		// The percent format multiplies by 100, hence the division. It rounds to a whole percent:
		// 66.67 gives 0.6667, shown as "67%".
		return NumberFormat.getPercentInstance().format(value / 100);
	}
}
