package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.model.roster.Person;

/**
 * Data a user (student or teacher) contributed to the activity. New data is current, that is it
 * belongs to the running activity, and showing.
 */
public abstract class UserData extends AbstractData {

    private final Person user;
    /**
     * Both flags start true. The setters below send no change notice.
     */
    private boolean current = true;
    private boolean showing = true;

    /**
     * The user is fixed for the life of the data.
     */
    protected UserData(Person user) {
        this.user = user;
    }

    public Person getUser() {
        return user;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
