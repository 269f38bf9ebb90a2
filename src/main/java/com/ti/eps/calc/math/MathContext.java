package com.ti.eps.calc.math;

/**
 * A number system: the engine that computes with its numbers and the parser that makes them from
 * text.
 */
public interface MathContext {

	/**
	 * Returns the engine that computes in this context.
	 */
	MathEngine getMathEngine();

	/**
	 * Parses a number of this context. The text may be a decimal with optional E exponent, "NaN",
	 * or a fraction written as unit, U+2423, numerator, U+F01E, denominator (the unit part being
	 * optional).
	 */
	MathNumber parseMathNumber(String text);
}
