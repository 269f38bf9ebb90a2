package com.ti.eps.nav.host.model;

/**
 * Thrown when part of the host model cannot be written to or read from its file.
 */
public class PersistenceException extends Exception {

    /**
     * Keeps the underlying failure as the cause.
     */
    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
