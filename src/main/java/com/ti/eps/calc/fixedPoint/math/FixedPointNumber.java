package com.ti.eps.calc.fixedPoint.math;

import com.ti.eps.calc.math.DefaultNumberFormatter;
import com.ti.eps.calc.math.Fraction;
import com.ti.eps.calc.math.MathNumber;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.swing.text.NumberFormatter;

/**
 * A decimal number without binary rounding noise (1 + 3 * 0.1 is 1.3), or a fraction
 * unit numerator/denominator.
 */
public class FixedPointNumber extends MathNumber {

	/**
	 * The precision of quotients and of numbers made from doubles.
	 */
	static final MathContext PRECISION = MathContext.DECIMAL64;

	private final BigDecimal value;
	/**
	 * The fraction parts in lowest terms (numerator below denominator); denominator is 0 when the
	 * number is no fraction.
	 */
	private int unit;
	private int numerator;
	private int denominator;

	public FixedPointNumber(double value) {
		// Takes the exact binary value rounded to 16 digits, so 0.1 becomes 0.1000000000000000.
		this(new BigDecimal(value, PRECISION));
	}

	/**
	 * @throws NumberFormatException if the text is no decimal number
	 */
	public FixedPointNumber(String value) {
		// Blanks around the text are allowed; the written scale is kept, so "2.50" has scale 2.
		this(new BigDecimal(value.trim()));
	}

	/**
	 * Makes a fixed point number of the value of any Number.
	 */
	public FixedPointNumber(Number value) {
		// Other Numbers go through their double, so a long above 2^53 can lose its low digits.
		this(value instanceof FixedPointNumber ? ((FixedPointNumber) value).value
				: new BigDecimal(value.doubleValue(), PRECISION));
	}

	/**
	 * Makes the fraction unit + numerator/denominator, reduced to lowest terms and to a proper
	 * numerator: (0, 238, 100) is 2 19/50.
	 */
	public FixedPointNumber(int unit, int numerator, int denominator) {
		// A zero denominator throws ArithmeticException here, before any fraction part is set.
		this(new BigDecimal(unit).add(new BigDecimal(numerator).divide(new BigDecimal(denominator), PRECISION)));
		int gcd = (int) Fraction.getGCD(numerator, denominator);
		this.unit = unit + numerator / denominator;
		// The gcd also divides the remainder: 238 % 100 = 38, 38 / 2 = 19. A negative numerator
		// truncates toward zero, so (0, -3, 2) gives unit -1 and numerator -1.
		this.numerator = numerator % denominator / gcd;
		this.denominator = denominator / gcd;
	}

	/**
	 * The fraction fields stay 0 here, so numbers from every other constructor are no fractions.
	 */
	private FixedPointNumber(BigDecimal value) {
		this.value = value;
	}

	/**
	 * Returns the decimal value.
	 */
	BigDecimal bigDecimalValue() {
		return value;
	}

	public NumberFormatter getNumberFormatter() {
		return new DefaultNumberFormatter(FixedPointNumber.class);
	}

	public int intValue() {
		return value.intValue();
	}

	public long longValue() {
		return value.longValue();
	}

	public float floatValue() {
		return value.floatValue();
	}

	public double doubleValue() {
		return value.doubleValue();
	}

	public byte byteValue() {
		return value.byteValue();
	}

	public short shortValue() {
		return value.shortValue();
	}

	public boolean isNaN() {
		return false;
	}

	public boolean isInfinite() {
		return false;
	}

	public boolean isFraction() {
		return denominator != 0;
	}

	public String getFractionSign() {
		checkFraction();
		// The sign comes from the value, as a unit of 0 can't carry it: (0, -1, 2) shows as -0
		// U+2423 1 U+F01E 2.
		return value.signum() < 0 ? "-" : "";
	}

	public String getFractionUnit() {
		checkFraction();
		return Integer.toString(Math.abs(unit));
	}

	public String getFractionNumerator() {
		checkFraction();
		return Integer.toString(Math.abs(numerator));
	}

	public String getFractionDenominator() {
		checkFraction();
		return Integer.toString(denominator);
	}

	/**
	 * Returns the fraction as text with U+2423 after the unit and U+F01E as fraction bar.
	 */
	public String toUniFractionString() {
		checkFraction();
		return getFractionSign() + getFractionUnit() + '\u2423' + getFractionNumerator() + '\uf01e'
				+ getFractionDenominator();
	}

	private void checkFraction() {
		if (!isFraction()) {
			throw new IllegalStateException("Not A Fraction");
		}
	}

	/**
	 * Numbers are equal when their values are, whatever their scale.
	 */
	public boolean equals(Object o) {
		// The fraction form is ignored too, so 2.5 equals 2.50 and the fraction 2 1/2.
		return o instanceof FixedPointNumber && value.compareTo(((FixedPointNumber) o).value) == 0;
	}

	public int hashCode() {
		// Values that compare equal give the same double, so equal numbers hash alike whatever
		// their scale.
		return Double.hashCode(value.doubleValue());
	}

	/**
	 * Returns the plain decimal text without trailing zeros, or the fraction text.
	 */
	public String toString() {
		// For example 2.50 prints as 2.5 and 1E+3 as 1000.
		return isFraction() ? toUniFractionString() : value.stripTrailingZeros().toPlainString();
	}
}
