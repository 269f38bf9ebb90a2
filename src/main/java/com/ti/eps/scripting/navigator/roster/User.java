package com.ti.eps.scripting.navigator.roster;

import com.ti.eps.nav.host.model.roster.Person;

/**
 * A person of the roster as a script sees it.
 */
public interface User {
    /**
     * Returns the roster's own object behind this wrapper.
     */
    public Person getNative();
}
