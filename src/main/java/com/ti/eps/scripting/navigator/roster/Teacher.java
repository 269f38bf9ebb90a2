/*
 * Stands for the roster's teacher and looks it up through the application instance on every
 * getNative call instead of storing it.
 */
package com.ti.eps.scripting.navigator.roster;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.model.roster.Person;

public class Teacher implements User {
    public Person getNative() {
        return Application.getInstance().getHostModelManager().getRoster().getTeacher();
    }

    public Teacher() {
    }
}
