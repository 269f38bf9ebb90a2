package com.ti.eps.nav.host.model.roster;

/**
 * First, last and nick name of a person. Each must hold something other than blanks and be at
 * most 48 characters long; a missing nick name is taken from the first name.
 */
public class PersonName implements Cloneable {

    private static final int MAX_LENGTH = 48;

    /**
     * Empty strings, which check would reject, are only the defaults of the no-argument
     * constructor.
     */
    private String firstName = "";
    private String lastName = "";
    private String nickName = "";

    /**
     * An empty name, for the teacher and for reading the roster file.
     */
    public PersonName() {
    }

    public PersonName(String firstName, String lastName, String nickName) {
        setFirstName(firstName);
        setLastName(lastName);
        // A null or blank nick name falls back to the first name, which then passes the same
        // check.
        setNickName((nickName == null || nickName.trim().length() == 0) ? firstName : nickName);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = check(firstName, InvalidInformationException.FIRST_NAME);
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = check(lastName, InvalidInformationException.LAST_NAME);
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = check(nickName, InvalidInformationException.NICK_NAME);
    }

    /**
     * @return first and last name separated by a blank
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    private static String check(String name, int type) {
        // Length is counted before trimming, so "  Ann  " counts as 7 toward the 48, although
        // "Ann" is stored.
        if (name == null || name.trim().length() == 0 || name.length() > MAX_LENGTH) {
            throw new InvalidInformationException("Invalid name: " + name, name, type);
        }
        return name.trim();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the fields are Strings and are only ever replaced.
        return super.clone();
    }

    @Override
    public String toString() {
        return nickName;
    }
}
