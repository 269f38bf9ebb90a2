/*
 * Implements MathEngine with plain double arithmetic. Each operation converts its Number arguments
 * with doubleValue, computes with a double operator or java.lang.Math, and wraps the result
 * through newNumber. None of the methods reads the MathContext argument. One shared instance
 * serves all callers, while the protected constructor and newNumber let a subclass reuse every
 * operation but return its own number type.
 */
package com.ti.eps.calc.java.math;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathEngine;
import com.ti.eps.calc.math.MathNumber;

/**
 * The JAVA math engine: double arithmetic (java.lang.Math), giving DoubleMathNumbers. Results
 * outside a function's domain are NaN, as doubles give them.
 */
public class JavaMathEngine implements MathEngine {

	/**
	 * The single engine that getInstance returns, created when the class loads.
	 */
	private static final JavaMathEngine instance = new JavaMathEngine();

	/**
	 * Protected, so only subclasses and this package can create further engines.
	 */
	protected JavaMathEngine() {
	}

	/**
	 * Returns the shared engine.
	 */
	public static MathEngine getInstance() {
		return instance;
	}

	/**
	 * Makes a number of this engine; subclasses give their own number type.
	 */
	protected MathNumber newNumber(double value) {
		return new DoubleMathNumber(value);
	}

	/**
	 * Works for any Number subclass, but a long above 2^53 is rounded to the nearest double.
	 */
	private static double d(Number n) {
		return n.doubleValue();
	}

	public Number add(Number a, Number b, MathContext ctx) {
		return newNumber(d(a) + d(b));
	}

	public Number subtract(Number a, Number b, MathContext ctx) {
		return newNumber(d(a) - d(b));
	}

	public Number mult(Number a, Number b, MathContext ctx) {
		return newNumber(d(a) * d(b));
	}

	public Number divide(Number a, Number b, MathContext ctx) {
		// Division by zero does not throw: 1/0 gives Infinity and 0/0 gives NaN.
		return newNumber(d(a) / d(b));
	}

	public Number power(Number base, Number exponent, MathContext ctx) {
		return newNumber(Math.pow(d(base), d(exponent)));
	}

	public Number abs(Number x, MathContext ctx) {
		return newNumber(Math.abs(d(x)));
	}

	public Number negative(Number x, MathContext ctx) {
		return newNumber(-d(x));
	}

	public Number floor(Number x, MathContext ctx) {
		return newNumber(Math.floor(d(x)));
	}

	public Number sqrt(Number x, MathContext ctx) {
		return newNumber(Math.sqrt(d(x)));
	}

	public Number square(Number x, MathContext ctx) {
		// Squares by multiplication, so the argument is converted twice.
		return newNumber(d(x) * d(x));
	}

	public Number inverse(Number x, MathContext ctx) {
		// inverse(0) gives Infinity and inverse(-0.0) gives -Infinity.
		return newNumber(1 / d(x));
	}

	public Number sin(Number x, MathContext ctx) {
		return newNumber(Math.sin(d(x)));
	}

	public Number cos(Number x, MathContext ctx) {
		return newNumber(Math.cos(d(x)));
	}

	public Number tan(Number x, MathContext ctx) {
		return newNumber(Math.tan(d(x)));
	}

	public Number asin(Number x, MathContext ctx) {
		return newNumber(Math.asin(d(x)));
	}

	public Number acos(Number x, MathContext ctx) {
		return newNumber(Math.acos(d(x)));
	}

	public Number atan(Number x, MathContext ctx) {
		return newNumber(Math.atan(d(x)));
	}

	public Number sinh(Number x, MathContext ctx) {
		return newNumber(Math.sinh(d(x)));
	}

	public Number cosh(Number x, MathContext ctx) {
		return newNumber(Math.cosh(d(x)));
	}

	public Number tanh(Number x, MathContext ctx) {
		return newNumber(Math.tanh(d(x)));
	}

	public Number asinh(Number x, MathContext ctx) {
		double v = d(x);
		// Computes asinh as ln(v + sqrt(v*v + 1)); for v = 0 this is ln(1) = 0.
		return newNumber(Math.log(v + Math.sqrt(v * v + 1)));
	}

	public Number acosh(Number x, MathContext ctx) {
		double v = d(x);
		// For v below 1 the square root is NaN, so the result is NaN; v = 1 gives ln(1) = 0.
		return newNumber(Math.log(v + Math.sqrt(v * v - 1)));
	}

	public Number atanh(Number x, MathContext ctx) {
		double v = d(x);
		// For v = 1 the quotient is 2/0 = Infinity, and for v = -1 it is 0, giving -Infinity; for
		// |v| > 1 the quotient is negative, so the result is NaN.
		return newNumber(0.5 * Math.log((1 + v) / (1 - v)));
	}

	public Number exp(Number x, MathContext ctx) {
		return newNumber(Math.exp(d(x)));
	}

	public Number tenToX(Number x, MathContext ctx) {
		return newNumber(Math.pow(10, d(x)));
	}

	public Number naturalLog(Number x, MathContext ctx) {
		return newNumber(Math.log(d(x)));
	}

	public Number log(Number x, MathContext ctx) {
		return newNumber(Math.log10(d(x)));
	}

	public Number pi(MathContext ctx) {
		return newNumber(Math.PI);
	}

	public Number e(MathContext ctx) {
		return newNumber(Math.E);
	}

	public MathNumber random(MathContext ctx) {
		// Math.random returns values from 0 inclusive up to 1 exclusive.
		return newNumber(Math.random());
	}

	public MathNumber getNumberFromString(String text) {
		// Does not go through newNumber, so a subclass still gets a DoubleMathNumber here.
		return new DoubleMathNumber(text);
	}
}
