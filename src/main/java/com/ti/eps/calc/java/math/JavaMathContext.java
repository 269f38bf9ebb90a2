package com.ti.eps.calc.java.math;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathEngine;
import com.ti.eps.calc.math.MathNumber;

/**
 * The JavaMathContext is the general class that calculations use to
 * retrieve math functions. A shared instance is available through
 * {@link #getInstance()}.
 * 
 * <p>
 * In addition, JAVA has a 1.0e-7 tolerance for errors in calculations -
 * functions exist to determine if a number is within tolerance of another
 * number, and if a number is within tolerance of a multiple of another
 * number.
 */

public class JavaMathContext implements MathContext {

	/**
	 * Comparisons are strict, so a difference of exactly 1.0e-7 counts as outside the tolerance.
	 */
	private double errorTolerance = 1.0e-7;
	
	/**
	 * The engine is set up when the class loads and is shared by every user of the instance.
	 */
	private static final JavaMathContext instance = new JavaMathContext();
	private static final MathEngine mathEngine = JavaMathEngine.getInstance();
	
	/**
	 * Returns the shared instance.
	 * 
	 * @return The shared context.
	 */
	public static MathContext getInstance() {
		return instance;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public MathEngine getMathEngine() {
		return mathEngine;
	}

	/**
	 * {@inheritDoc}
	 */
	public MathNumber parseMathNumber(String stringFormattedNumber) {
		return getNumberFromString(stringFormattedNumber);
	}
	
	/**
	 * Returns a DoubleMathNumber parsed from the given String.
	 */
	public MathNumber getNumberFromString(String numberAsString) {
		return new DoubleMathNumber(numberAsString);
	}
	
	/**
	 * Returns the error tolerance.
	 * 
	 * @return The error tolerance.
	 */
	public double getErrorTolerance() {
		return this.errorTolerance;
	}

	/**
	 * @param number
	 * 			The number to check.
	 * @param divisor
	 * 			The divisor.
	 * @return True if number is within the error tolerance of a whole
	 *         multiple of divisor, false otherwise.
	 */
	public boolean isRemainderTolerance(double number, double divisor) {
		// The quotient is rounded to the nearest multiple. For example, 6.00000001 with divisor 3
		// gives round(2.0000000033) = 2, and 6 - 6.00000001 lies within 1e-7, so the result is
		// true.
		return Math.abs(Math.round(number/divisor)*divisor - number) < getErrorTolerance();
	}

	/**
	 * @param arg1
	 * 			The first double to compare.
	 * @param arg2
	 * 			The second double to compare.
	 * @return true if the difference between arg1 and arg2 is within the error tolerance. false otherwise
	 */
	public boolean isInErrorTolerance(double arg1, double arg2) {
		return Math.abs(arg1-arg2) < getErrorTolerance();
	}
}
