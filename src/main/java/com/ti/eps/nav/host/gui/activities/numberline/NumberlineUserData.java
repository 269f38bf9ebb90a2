package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.model.roster.Person;

/**
 * A point or expression a user placed on the number line.
 */
public class NumberlineUserData extends UserData {

    /**
     * Set once in the constructor; the user is kept by UserData.
     */
    private final NumberlineData data;

    public NumberlineUserData(Person user, NumberlineData data) {
        super(user);
        this.data = data;
    }

    public NumberlineData getData() {
        return data;
    }
}
