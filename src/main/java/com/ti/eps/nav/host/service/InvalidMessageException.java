package com.ti.eps.nav.host.service;

/**
 * Thrown when the bytes of a received message cannot be parsed.
 */
public class InvalidMessageException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidMessageException(String message) {
        super(message);
    }

    /**
     * Keeps the original parse failure as the cause for stack traces.
     */
    public InvalidMessageException(String message, Exception cause) {
        super(message, cause);
    }
}
