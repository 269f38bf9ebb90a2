package com.ti.eps.calc.math;

/**
 * Converts between MathNumbers and the raw number format of a device.
 */
public interface MathConverter {

	/**
	 * Reads the device number that starts at offset.
	 */
	MathNumber mathNumberFromDevice(byte[] rawNumber, int offset);

	/**
	 * Returns the device form of the number.
	 */
	byte[] deviceFromMathNumber(MathNumber mathNumber);

	/**
	 * Writes the device form of the number into rawNumber at offset and returns rawNumber.
	 */
	byte[] deviceFromMathNumber(MathNumber mathNumber, byte[] rawNumber, int offset);
}
