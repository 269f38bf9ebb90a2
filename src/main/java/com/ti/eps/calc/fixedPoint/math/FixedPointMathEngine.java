package com.ti.eps.calc.fixedPoint.math;

import com.ti.eps.calc.java.math.JavaMathEngine;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathEngine;
import com.ti.eps.calc.math.MathNumber;

import java.math.BigDecimal;

/**
 * The fixed point engine: exact decimal add, subtract, multiply, divide (to 16 digits), abs and
 * negative; the other functions go through doubles. Results are FixedPointNumbers.
 */
public class FixedPointMathEngine extends JavaMathEngine {

	private static final FixedPointMathEngine instance = new FixedPointMathEngine();

	private FixedPointMathEngine() {
	}

	/**
	 * Returns the shared engine.
	 */
	public static MathEngine getInstance() {
		return instance;
	}

	/**
	 * The double-based functions inherited from JavaMathEngine build their results here, so they
	 * also return FixedPointNumbers.
	 */
	protected MathNumber newNumber(double value) {
		return new FixedPointNumber(value);
	}

	private static BigDecimal big(Number n) {
		// A FixedPointNumber keeps its exact decimal; any other Number goes through its double,
		// rounded to 16 digits.
		return new FixedPointNumber(n).bigDecimalValue();
	}

	private static Number number(BigDecimal value) {
		// The result is never a fraction, even when an operand was one.
		return new FixedPointNumber(value.toString());
	}

	public Number add(Number a, Number b, MathContext ctx) {
		return number(big(a).add(big(b)));
	}

	public Number subtract(Number a, Number b, MathContext ctx) {
		return number(big(a).subtract(big(b)));
	}

	public Number mult(Number a, Number b, MathContext ctx) {
		// Exact: scales add, so 0.1 times 0.1 is 0.01 with no rounding.
		return number(big(a).multiply(big(b)));
	}

	/**
	 * @throws ArithmeticException on division by zero
	 */
	public Number divide(Number a, Number b, MathContext ctx) {
		// Only the quotient is rounded, so 1 / 3 ends as 0.3333333333333333.
		return number(big(a).divide(big(b), FixedPointNumber.PRECISION));
	}

	public Number abs(Number x, MathContext ctx) {
		return number(big(x).abs());
	}

	public Number negative(Number x, MathContext ctx) {
		return number(big(x).negate());
	}

	public MathNumber getNumberFromString(String text) {
		return new FixedPointNumber(text);
	}
}
