package com.ti.eps.calc.java.math;

import com.ti.eps.calc.math.MathNumber;

import javax.swing.text.NumberFormatter;

/**
 * The JAVA MathNumber: a double.
 */
public class DoubleMathNumber extends MathNumber {

	/**
	 * Separates the unit from the numerator in fraction text.
	 */
	private static final char TOK_UNIT = '\u2423';
	/**
	 * Separates the numerator from the denominator in fraction text.
	 */
	private static final char TOK_FRACTION = '\uf01e';

	private final double value;

	public DoubleMathNumber(double value) {
		this.value = value;
	}

	/**
	 * Parses "NaN", a decimal (with optional E exponent) or fraction text: [unit U+2423] numerator
	 * U+F01E denominator, whose value is unit + numerator / denominator with the unit's sign.
	 *
	 * @throws NumberFormatException if the text is none of these
	 */
	public DoubleMathNumber(String text) {
		int bar = text.indexOf(TOK_FRACTION);
		if (bar < 0) {
			// parseDouble also accepts surrounding blanks, "Infinity" and a trailing d or f.
			this.value = Double.parseDouble(text);
		}
		else {
			int unitEnd = text.indexOf(TOK_UNIT);
			double unit = unitEnd < 0 ? 0 : Double.parseDouble(text.substring(0, unitEnd));
			// With no unit, unitEnd is -1, so the numerator starts at the beginning of the text.
			double fraction = Double.parseDouble(text.substring(unitEnd + 1, bar))
					/ Double.parseDouble(text.substring(bar + 1));
			// The unit's sign applies to the whole number: -2 U+2423 1 U+F01E 2 is -2 - 0.5 =
			// -2.5. Without a unit, the numerator carries its own sign.
			boolean negative = unitEnd >= 0 && text.trim().startsWith("-");
			this.value = negative ? unit - fraction : unit + fraction;
		}
	}

	public NumberFormatter getNumberFormatter() {
		return new DefaultJavaNumberFormatter(DoubleMathNumber.class);
	}

	public int intValue() {
		// The cast truncates toward zero; NaN gives 0, and values past the int range clamp to its
		// bounds.
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	public float floatValue() {
		return (float) value;
	}

	public double doubleValue() {
		return value;
	}

	public byte byteValue() {
		return (byte) value;
	}

	public short shortValue() {
		return (short) value;
	}

	public boolean isNaN() {
		return Double.isNaN(value);
	}

	public boolean isInfinite() {
		return Double.isInfinite(value);
	}

	public boolean equals(Object o) {
		// Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, matching hashCode.
		return o instanceof DoubleMathNumber
				&& Double.compare(value, ((DoubleMathNumber) o).value) == 0;
	}

	public int hashCode() {
		return Double.hashCode(value);
	}

	public String toString() {
		return Double.toString(value);
	}
}
