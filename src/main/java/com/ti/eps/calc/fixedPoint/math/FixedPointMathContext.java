package com.ti.eps.calc.fixedPoint.math;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathEngine;
import com.ti.eps.calc.math.MathNumber;

/**
 * The context of FixedPointNumbers. A shared instance is available through {@link #getInstance()}.
 */
public class FixedPointMathContext implements MathContext {

	/**
	 * Made when the class loads; getInstance always returns this same object.
	 */
	private static final FixedPointMathContext instance = new FixedPointMathContext();

	/**
	 * Returns the shared instance.
	 */
	public static MathContext getInstance() {
		return instance;
	}

	public MathEngine getMathEngine() {
		return FixedPointMathEngine.getInstance();
	}

	/**
	 * Results are FixedPointNumbers; text that is no decimal throws NumberFormatException.
	 */
	public MathNumber parseMathNumber(String text) {
		return FixedPointMathEngine.getInstance().getNumberFromString(text);
	}
}
