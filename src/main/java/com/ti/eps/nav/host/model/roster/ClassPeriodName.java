package com.ti.eps.nav.host.model.roster;

/**
 * The name of a class period. It also names the class folder in the data directory, so it may not
 * hold characters that a file name cannot. Names are compared without regard to case.
 */
public class ClassPeriodName {

    private static final int MAX_LENGTH = 32;
    private static final String INVALID_CHARACTERS = "\\/:*?\"<>|";

    private String name;

    /**
     * For reading the roster file.
     */
    public ClassPeriodName() {
    }

    public ClassPeriodName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Used when the roster file is read.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return whether the text is a usable class period name: 1 to 32 characters, not only blanks,
     * and none that a file name cannot hold
     */
    public static boolean isValidClassPeriodName(String name) {
        // Length is counted before trimming, and the name is not trimmed, so surrounding blanks
        // count toward the 32.
        if (name == null || name.trim().length() == 0 || name.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            // Characters below a blank, such as tab or newline, are rejected as well.
            if (INVALID_CHARACTERS.indexOf(name.charAt(i)) >= 0 || name.charAt(i) < ' ') {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // A name that is null equals nothing, not even another null name.
        return (obj instanceof ClassPeriodName) && name != null
                && name.equalsIgnoreCase(((ClassPeriodName) obj).name);
    }

    @Override
    public int hashCode() {
        // Lower-casing keeps the hash consistent with the case-ignoring equals, so "Math" and
        // "MATH" hash alike.
        return (name == null) ? 0 : name.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
