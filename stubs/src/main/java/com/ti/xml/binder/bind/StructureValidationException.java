/*
 * Stand-in for com.ti.xml.binder.bind.StructureValidationException of the outside XML binder
 * library, which is not available. Written from its callers (QuickPollToCaf) only.
 */
package com.ti.xml.binder.bind;

/**
 * Thrown when a bound document lacks a required part or is not the document expected.
 */
public class StructureValidationException extends Exception {

	public StructureValidationException(String message) {
		super(message);
	}
}
