package com.ti.eps.content.dataModel.qti;

/**
 * Thrown when an assessment document cannot be parsed as XML.
 */
public class QTIParsingException extends Exception {

	/**
	 * Keeps the parser's exception as the cause.
	 */
	public QTIParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
