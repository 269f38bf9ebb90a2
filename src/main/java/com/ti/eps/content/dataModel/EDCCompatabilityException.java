package com.ti.eps.content.dataModel;

/**
 * Thrown when a document is well-formed but is no assessment this program can use.
 */
public class EDCCompatabilityException extends Exception {

	/**
	 * Carries a message only, with no cause.
	 */
	public EDCCompatabilityException(String message) {
		super(message);
	}
}
