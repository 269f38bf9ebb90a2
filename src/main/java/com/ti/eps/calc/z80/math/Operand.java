package com.ti.eps.calc.z80.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * A number register of the Z80 math pack. A decimal is sign (0 or 0x80), exponent and a 14-digit
 * mantissa whose first digit is in the 10^13 place: 1.5 is exp 0, mant 15000000000000. A fraction
 * (denominator not 0) is sign, wholenum, numerator and denominator; its mantissa is not used.
 */
public class Operand {

	/**
	 * The number of mantissa digits.
	 */
	private static final MathContext DIGITS = new MathContext(14, RoundingMode.HALF_UP);

	public int sign;
	/**
	 * The type bits of the first byte of the device form (0 for a real number).
	 */
	public int type;
	public int exp;
	public long mant;
	public int wholenum;
	public int numerator;
	public int denominator;
	/**
	 * Set when a computation failed; the other fields then mean nothing.
	 */
	public boolean NaN;

	/**
	 * Makes a zero.
	 */
	public Operand() {
	}

	/**
	 * Makes a copy.
	 */
	public Operand(Operand op) {
		set(op);
	}

	/**
	 * Makes a decimal; mant must have its first digit in the 10^13 place, so 1.5 is (0, 0,
	 * 15000000000000L).
	 */
	public Operand(int sign, int exp, long mant) {
		set(sign, exp, mant);
	}

	/**
	 * Parses "NaN", a decimal with optional E exponent, or a fraction
	 * [-][unit U+2423]numerator(U+F01E or /)denominator. Decimals are rounded to 14 digits; a
	 * fraction of whole numbers is kept as a fraction in lowest terms with a proper numerator.
	 *
	 * @throws NumberFormatException if the text is none of these
	 */
	public Operand(String text) {
		String s = text.trim();
		if (s.equals(com.ti.eps.calc.math.MathNumber.NaN)) {
			NaN = true;
			return;
		}
		// U+F01E wins over '/', which is searched only when no U+F01E is present.
		int bar = s.indexOf('\uf01e');
		if (bar < 0) {
			bar = s.indexOf('/');
		}
		if (bar < 0) {
			setDecimal(new BigDecimal(s));
			return;
		}
		// Without U+2423, unitEnd is -1, so the numerator below starts at index 0 and the unit is
		// zero.
		int unitEnd = s.indexOf('\u2423');
		BigDecimal unit = unitEnd < 0 ? BigDecimal.ZERO : new BigDecimal(s.substring(0, unitEnd)).abs();
		BigDecimal num = new BigDecimal(s.substring(unitEnd + 1, bar)).abs();
		BigDecimal den = new BigDecimal(s.substring(bar + 1)).abs();
		// The parts were taken as absolute values, so the sign comes only from a leading '-' and
		// applies to the whole value.
		boolean negative = s.startsWith("-");
		try {
			// intValueExact throws on a non-integer part or one beyond int, which sends the text
			// to the decimal path below.
			int d = den.intValueExact();
			int total = unit.multiply(den).add(num).intValueExact();
			int gcd = (int) MathUtil.GCD(total, d);
			// E.g. "6/4": total 6, gcd 2, stored as 1 1/2. A zero total, or a denominator that
			// divides the total such as 4/2, becomes a decimal instead.
			if (total != 0 && d / gcd != 1) {
				set(negative ? 0x80 : 0, total / d, total % d / gcd, d / gcd);
				return;
			}
		}
		catch (ArithmeticException notWhole) {
			// not a fraction of whole numbers: it becomes a decimal
		}
		BigDecimal value = unit.add(num.divide(den, DIGITS));
		setDecimal(negative ? value.negate() : value);
	}

	/**
	 * Sets the decimal value, rounded to 14 digits.
	 */
	private void setDecimal(BigDecimal value) {
		// Zero is set directly because rounding a zero such as 0.00 would give a stray exponent;
		// zero is always exp 0, mant 0.
		if (value.signum() == 0) {
			set(0, 0, 0L);
			return;
		}
		// Exponent is precision - scale - 1: 1.5 gives 2 - 1 - 1 = 0, and 0.05 gives 1 - 2 - 1 =
		// -2. The digits are then scaled so the first lands in the 10^13 place.
		BigDecimal r = value.abs().round(DIGITS);
		set(value.signum() < 0 ? 0x80 : 0, r.precision() - r.scale() - 1,
				r.unscaledValue().longValue() * MathUtil.DIGITPLACE[15 - r.precision()]);
	}

	/**
	 * Returns the exact value (fractions to 20 digits); NaN is not handled.
	 */
	BigDecimal toBigDecimal() {
		BigDecimal value;
		if (isFrac()) {
			// The long cast keeps wholenum * denominator from overflowing int.
			value = BigDecimal.valueOf((long) wholenum * denominator + numerator)
					.divide(BigDecimal.valueOf(denominator), MathContext.DECIMAL128);
		}
		else {
			// E.g. mant 15000000000000 with exp 0 is 15000000000000 * 10^-13 = 1.5.
			value = BigDecimal.valueOf(mant).scaleByPowerOfTen(exp - 13);
		}
		return sign != 0 ? value.negate() : value;
	}

	/**
	 * Copies all fields of op.
	 */
	public void set(Operand op) {
		sign = op.sign;
		type = op.type;
		exp = op.exp;
		mant = op.mant;
		wholenum = op.wholenum;
		numerator = op.numerator;
		denominator = op.denominator;
		NaN = op.NaN;
	}

	/**
	 * Sets a decimal value.
	 */
	public void set(int sign, int exp, long mant) {
		this.sign = sign;
		this.exp = exp;
		this.mant = mant;
		// Clearing the denominator makes isFrac false; type is left as it is.
		wholenum = 0;
		numerator = 0;
		denominator = 0;
		NaN = false;
	}

	/**
	 * Sets the fraction whole + numerator/denominator.
	 */
	public void set(int sign, int whole, int numerator, int denominator) {
		set(sign, 0, 0L);
		this.wholenum = whole;
		this.numerator = numerator;
		this.denominator = denominator;
	}

	/**
	 * Exchanges the values of this operand and op.
	 */
	public void swap(Operand op) {
		// A copy is needed because set(op) overwrites this before op receives the old value.
		Operand tmp = new Operand(this);
		set(op);
		op.set(tmp);
	}

	public boolean isFrac() {
		return denominator != 0;
	}

	/**
	 * Turns a fraction into the decimal of its value; a decimal stays as it is.
	 */
	public void fracToDec() {
		if (isFrac()) {
			int type = this.type;
			setDecimal(toBigDecimal());
			this.type = type;
		}
	}

	/**
	 * Compares the values.
	 *
	 * @return -1, 0 or 1 as this operand is less than, equal to or greater than op
	 */
	public int compare(Operand op) {
		// Exact values are compared, so the fraction 1/2 equals the decimal 0.5.
		return Integer.signum(toBigDecimal().compareTo(op.toBigDecimal()));
	}
}
