package com.ti.eps.calc.z80.math;

/**
 * Converts between doubles and math pack operands.
 */
public class VarConverter83 {

	private VarConverter83() {
	}

	/**
	 * Returns the value of the operand; a NaN operand gives Double.NaN.
	 */
	public static double doubleFromMathPack2(Operand op) {
		return op.NaN ? Double.NaN : op.toBigDecimal().doubleValue();
	}

	/**
	 * Returns a new Operand of the value, rounded to 14 digits; NaN and infinities give a NaN
	 * operand.
	 */
	public static Object doubleToMathPack2(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return new Operand(com.ti.eps.calc.math.MathNumber.NaN);
		}
		// Double.toString may give E notation such as "1.0E-5", which the decimal path parses; it
		// never contains '/'.
		return new Operand(Double.toString(value));
	}
}
