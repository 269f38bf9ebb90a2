package com.ti.eps.calc.math;

/**
 * Fraction helpers.
 */
public class Fraction {

	private Fraction() {
	}

	/**
	 * Returns the greatest common divisor of a and b (Euclid's algorithm); it is never negative,
	 * and getGCD(0, 0) is 0.
	 */
	public static long getGCD(int a, int b) {
		// Widening to long first keeps abs(Integer.MIN_VALUE) positive, so
		// getGCD(Integer.MIN_VALUE, 0) is 2147483648.
		long x = Math.abs((long) a);
		long y = Math.abs((long) b);
		while (y != 0) {
			long r = x % y;
			x = y;
			y = r;
		}
		return x;
	}
}
