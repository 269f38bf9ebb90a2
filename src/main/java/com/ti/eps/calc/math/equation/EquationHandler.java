package com.ti.eps.calc.math.equation;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;

import java.util.Map;

/**
 * A parsed equation of one device family (JAVA text, TI-73 or TI-83 Plus tokens).
 */
public interface EquationHandler {

	/**
	 * Evaluates the equation.
	 *
	 * @param symtab the variable values by name: a Number, a ResultData or the text of another
	 *               equation
	 * @param ctx    the context to compute in
	 * @return the value; an empty equation gives 0
	 * @throws IllegalStateException    if the equation did not parse
	 * @throws IllegalArgumentException if a variable has no usable value
	 */
	Number evaluate(Map symtab, MathContext ctx);

	/**
	 * Returns the equation as plain text, which the JAVA equation parses again.
	 */
	String getAsString();

	/**
	 * Returns the equation in the token bytes of the given device.
	 *
	 * @throws UnsupportedTokenException if the device lacks a token the equation uses
	 */
	byte[] getAsNative(DBUSDeviceCode deviceCode);

	/**
	 * Iterates over the text parts and fraction parts of the equation.
	 */
	FractionEquationIterator fractionIterator();

	/**
	 * Returns the 0-based character index of the parse error.
	 */
	int getErrorIndex();

	/**
	 * Empty and invalid are separate states: evaluate gives 0 for an empty equation but throws for
	 * an invalid one.
	 */
	boolean isEmpty();

	/**
	 * When false, evaluate throws IllegalStateException and getErrorIndex locates the error.
	 */
	boolean isValid();
}
