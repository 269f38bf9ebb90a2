package com.ti.eps.calc.z80.math;

/**
 * A calculator math error; the message is the error the calculator shows ("DOMAIN",
 * "DIVIDE BY 0" ...).
 */
public class MathException extends Exception {

	/**
	 * MathPack passes only its fixed error texts, such as DOMAIN or OVERFLOW.
	 */
	public MathException(String message) {
		super(message);
	}
}
