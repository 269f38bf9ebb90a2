package com.ti.eps.nav.host.model.roster;

/**
 * The teacher of all class periods; a child of the roster. A teacher without user info cannot log
 * in and is not shown in the class views.
 */
public class Teacher extends Person {

    private transient Roster roster;

    /**
     * A teacher without user info.
     */
    public Teacher() {
    }

    public Teacher(UserInfo userInfo) {
        super(new PersonName(), userInfo);
    }

    @Override
    public Roster getRoster() {
        return roster;
    }

    void setRoster(Roster roster) {
        this.roster = roster;
    }
}
