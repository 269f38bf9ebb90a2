package com.ti.eps.nav.host.model.roster;

/**
 * Thrown when a name, user name or password breaks the roster's rules. The type tells which
 * field is wrong.
 */
public class InvalidInformationException extends RuntimeException {

    /**
     * These are the values getType returns. PersonName passes the three name codes.
     */
    public static final int FIRST_NAME = 1;
    public static final int LAST_NAME = 2;
    public static final int NICK_NAME = 3;
    public static final int USER_NAME = 4;
    public static final int PASSWORD = 5;

    /**
     * The rejected text as it was given: untrimmed, and possibly null.
     */
    private final String invalidString;
    private final int type;

    public InvalidInformationException(String message, String invalidString, int type) {
        super(message);
        this.invalidString = invalidString;
        this.type = type;
    }

    public String getInvalidString() {
        return invalidString;
    }

    /**
     * @return one of FIRST_NAME, LAST_NAME, NICK_NAME, USER_NAME or PASSWORD
     */
    public int getType() {
        return type;
    }
}
