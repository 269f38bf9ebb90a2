package com.ti.eps.calc.math.equation;

/**
 * Thrown when an equation uses a token the target device does not have.
 */
public class UnsupportedTokenException extends RuntimeException {

	/**
	 * Kept apart from the message, so a caller can show or mark the token without parsing the
	 * message text.
	 */
	private final String unsupportedToken;

	/**
	 * @param message the message
	 * @param token   the token that is not supported, as written in the equation text
	 */
	public UnsupportedTokenException(String message, String token) {
		super(message);
		this.unsupportedToken = token;
	}

	/**
	 * Returns the token that is not supported.
	 */
	public String getUnsupportedToken() {
		return unsupportedToken;
	}
}
