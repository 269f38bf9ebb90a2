package com.ti.eps.calc.z80.math;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathEngine;
import com.ti.eps.calc.math.MathNumber;

/**
 * The MathContext for the Z80 family of calculators.
 */
public class Z80MathContext implements MathContext
{
	/**
	 * The error tolerance for this MathContext
	 */
	private double errorTolerance = 1e-7;
	/**
	 * A static reference to the shared instance of this class.
	 */
	private final static Z80MathContext instance = new Z80MathContext();
	/**
	 * An instance of the math engine for this MathContext.
	 */
	private final static MathEngine mathEngine = Z80MathEngine.getInstance();
	/**
	 * Returns the shared reference to the Z80MathContext.
	 *
	 * @return The shared reference to the Z80MathContext.
	 */
	public static MathContext getInstance()
	{
		return instance;
	}
	/**
	 * Returns the MathEngine used by this MathContext.
	 *
	 * @return The MathEngine used by this MathContext.
	 */
	public MathEngine getMathEngine()
	{
		return mathEngine;
	}
	/**
	 * Constructs a MathNumber of the format of this MathContext
	 * from the provided string.
	 *
	 * @param str The string to create the MathNumber from.
	 * @return A MathNumber.
	 */
	public MathNumber parseMathNumber(String str)
	{
		return getNumberFromString(str);
	}
	/**
	 * Constructs a MathNumber of the format of this MathContext
	 * from the provided string.
	 *
	 * @param str The string to create the MathNumber from.
	 * @return A MathNumber.
	 */
	public MathNumber getNumberFromString(String str)
	{
		// Every call builds a new Z80Number, and parse errors come from that constructor.
		return new Z80Number(str);
	}
	/**
	 * Returns the error tolerance for this MathContext.  The error tolerance
	 * provides the threshold for determining if a value is different
	 * enough to be considered different.
	 *
	 * @return The error tolerance for this MathContext.
	 */
	public double getErrorTolerance()
	{
		return errorTolerance;
	}
	/**
	 * Determines if the given remainder is within the error tolerance
	 * for this MathContext.
	 *
	 * @return True if the given remainder is within the error tolerance
	 * for this MathContext.
	 */
	public boolean isRemainderTolerance(double num, double den)
	{
		//We multiply out the remainder down in order to verify the distance
		//between the rounded quotient(which will be a whole number) 
		//and the unrounded value.
		return (Math.abs((Math.round(num/den)*den) - num) < getErrorTolerance());
	}
	/**
	 * Determines if the given doubles are different by less than 
	 * the error tolerance for this instance.
	 *
	 * @return True if the given operands are different by
	 * less than the error tolerance for this instance.
	 */
	public boolean isInErrorTolerance(double op1, double op2)
	{
		// This is an absolute tolerance, so values of 1e12 compared this way are effectively
		// required to be exactly equal.
		return (Math.abs(op1 - op2) < getErrorTolerance());
	}
}
