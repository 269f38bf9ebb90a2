package com.ti.eps.nav.host.model.roster;

/**
 * Thrown when a user name is already taken by another person in the roster.
 */
public class DuplicateUserNameException extends RuntimeException {

    private final String userName;

    /**
     * userName is the name that was asked for, kept so the caller can point at it.
     */
    public DuplicateUserNameException(String message, String userName) {
        super(message);
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
