package com.ti.eps.calc.z80.math;

import com.ti.eps.calc.math.DefaultNumberFormatter;
import com.ti.eps.calc.math.MathNumber;

import java.math.BigDecimal;

import javax.swing.text.NumberFormatter;

/**
 * The MathNumber of the Z80 calculators: a math pack Operand (14-digit decimal or fraction).
 */
public class Z80Number extends MathNumber {

	/**
	 * getOperand returns this constant's own operand, so changing that operand changes ZERO.
	 */
	public static final Z80Number ZERO = new Z80Number(0.0);

	private final Operand operand;

	public Z80Number(double value) {
		this((Operand) VarConverter83.doubleToMathPack2(value));
	}

	/**
	 * @see Operand#Operand(String)
	 */
	public Z80Number(String text) {
		this(new Operand(text));
	}

	/**
	 * Wraps the operand itself, not a copy.
	 */
	public Z80Number(Operand operand) {
		this.operand = operand;
	}

	/**
	 * Takes another Z80Number's operand as it is; any other number through its double value.
	 */
	public Z80Number(MathNumber number) {
		// Another Z80Number's operand is shared, not copied.
		this(number instanceof Z80Number ? ((Z80Number) number).operand
				: (Operand) VarConverter83.doubleToMathPack2(number.doubleValue()));
	}

	/**
	 * Reads the 9-byte device form at offset: byte 0 is sign (0x80) plus type, byte 1 the exponent
	 * plus 0x80, bytes 2 to 8 fourteen BCD digits. An exponent byte of 0 marks a fraction, laid out
	 * as Z80MathConverter writes it: with a whole part, whole(3) 0 numerator(3) 0 denominator(4);
	 * without one, numerator(6) 00 denominator(4).
	 */
	public Z80Number(byte[] raw, int offset) {
		StringBuilder digits = new StringBuilder();
		for (int i = 2; i < 9; i++) {
			int b = raw[offset + i] & 0xFF;
			digits.append(b >> 4).append(b & 0x0F);
		}
		int sign = raw[offset] & 0x80;
		// The exponent byte is biased by 0x80: 0x80 reads as exponent 0, 0x7F as -1.
		int exponent = raw[offset + 1] & 0xFF;
		long mant = Long.parseLong(digits.toString());
		this.operand = new Operand();
		// An exponent byte of 0 with an all-zero mantissa is read as a decimal zero, not a
		// fraction.
		if (exponent == 0 && mant != 0) {
			// A '0' at digit 3 picks the whole-part layout: 1 2/3 is "00100020003000", whole 1,
			// numerator 2, denominator 3. A whole part that reads as 0 falls back to the six-digit
			// numerator.
			int whole = digits.charAt(3) == '0' ? Integer.parseInt(digits.substring(0, 3)) : 0;
			int numerator = Integer.parseInt(whole == 0 ? digits.substring(0, 6) : digits.substring(4, 7));
			operand.set(sign, whole, numerator, Integer.parseInt(digits.substring(8, 12)));
		}
		else {
			operand.set(sign, exponent - 0x80, mant);
		}
		// Byte 0 carries the sign in its top bit and the type in the low seven bits.
		operand.type = raw[offset] & 0x7F;
	}

	/**
	 * Returns the operand itself, not a copy.
	 */
	public Operand getOperand() {
		return operand;
	}

	public NumberFormatter getNumberFormatter() {
		return new DefaultNumberFormatter(Z80Number.class);
	}

	public int intValue() {
		// Goes through the double, so the value is cut toward zero, and NaN gives 0.
		return (int) doubleValue();
	}

	public long longValue() {
		return (long) doubleValue();
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	public double doubleValue() {
		return VarConverter83.doubleFromMathPack2(operand);
	}

	public byte byteValue() {
		return (byte) doubleValue();
	}

	public short shortValue() {
		return (short) doubleValue();
	}

	public boolean isNaN() {
		return operand.NaN;
	}

	public boolean isInfinite() {
		// Operand has no infinity; failed results are NaN.
		return false;
	}

	public boolean isFraction() {
		return !operand.NaN && operand.isFrac();
	}

	public String getFractionSign() {
		checkFraction();
		return operand.sign != 0 ? "-" : "";
	}

	public String getFractionUnit() {
		checkFraction();
		return Integer.toString(operand.wholenum);
	}

	public String getFractionNumerator() {
		checkFraction();
		return Integer.toString(operand.numerator);
	}

	public String getFractionDenominator() {
		checkFraction();
		return Integer.toString(operand.denominator);
	}

	/**
	 * Returns the fraction with U+2423 after the unit (left out when it is 0) and U+F01E as
	 * fraction bar, the form Operand parses.
	 */
	public String toUniFractionString() {
		checkFraction();
		return getFractionSign() + (operand.wholenum != 0 ? operand.wholenum + "\u2423" : "")
				+ operand.numerator + '\uf01e' + operand.denominator;
	}

	private void checkFraction() {
		if (!isFraction()) {
			throw new IllegalStateException("Not A Fraction");
		}
	}

	/**
	 * Returns "NaN", the fraction text, or the decimal without trailing zeros; exponents of 10 or
	 * more in size are written in E notation (1.5E-12).
	 */
	public String toString() {
		if (operand.NaN) {
			return NaN;
		}
		if (operand.isFrac()) {
			return toUniFractionString();
		}
		BigDecimal value = operand.toBigDecimal().stripTrailingZeros();
		// An exponent of 9 prints plain ("1500000000"), while 10 switches to E notation
		// ("1.5E10"). Zero always prints plain.
		if (operand.mant == 0 || Math.abs(operand.exp) < 10) {
			return value.toPlainString();
		}
		// After stripping, the unscaled value holds only the significant digits: 1.5E-12 has
		// unscaled 15, printed "1" "." "5" "E-12".
		String digits = value.unscaledValue().abs().toString();
		return (operand.sign != 0 ? "-" : "") + digits.charAt(0)
				+ (digits.length() > 1 ? "." + digits.substring(1) : "") + "E" + operand.exp;
	}
}
