package com.ti.eps.calc.math;

/**
 * The arithmetic and functions of one number system. Every operation takes the context it
 * computes in and returns a number of that context; arguments may be any Number.
 */
public interface MathEngine {

	Number add(Number a, Number b, MathContext ctx);

	Number subtract(Number a, Number b, MathContext ctx);

	Number mult(Number a, Number b, MathContext ctx);

	Number divide(Number a, Number b, MathContext ctx);

	/**
	 * Returns base raised to exponent.
	 */
	Number power(Number base, Number exponent, MathContext ctx);

	Number abs(Number x, MathContext ctx);

	Number negative(Number x, MathContext ctx);

	/**
	 * Returns the greatest integer not above x.
	 */
	Number floor(Number x, MathContext ctx);

	Number sqrt(Number x, MathContext ctx);

	Number square(Number x, MathContext ctx);

	/**
	 * Returns 1/x.
	 */
	Number inverse(Number x, MathContext ctx);

	Number sin(Number x, MathContext ctx);

	Number cos(Number x, MathContext ctx);

	Number tan(Number x, MathContext ctx);

	Number asin(Number x, MathContext ctx);

	Number acos(Number x, MathContext ctx);

	Number atan(Number x, MathContext ctx);

	Number sinh(Number x, MathContext ctx);

	Number cosh(Number x, MathContext ctx);

	Number tanh(Number x, MathContext ctx);

	Number asinh(Number x, MathContext ctx);

	Number acosh(Number x, MathContext ctx);

	Number atanh(Number x, MathContext ctx);

	/**
	 * Returns e raised to x.
	 */
	Number exp(Number x, MathContext ctx);

	/**
	 * Returns 10 raised to x.
	 */
	Number tenToX(Number x, MathContext ctx);

	Number naturalLog(Number x, MathContext ctx);

	/**
	 * Returns the logarithm to base 10.
	 */
	Number log(Number x, MathContext ctx);

	Number pi(MathContext ctx);

	Number e(MathContext ctx);

	/**
	 * Returns a random number between 0 and 1.
	 */
	MathNumber random(MathContext ctx);

	/**
	 * Parses a number of this engine's system.
	 */
	MathNumber getNumberFromString(String text);
}
