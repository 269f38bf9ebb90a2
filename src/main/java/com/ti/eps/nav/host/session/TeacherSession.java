package com.ti.eps.nav.host.session;

import com.zendazo.navstack.NavstackAddress;

/**
 * The session of the class's teacher logged in from a device.
 */
public class TeacherSession extends UserSession {

    /**
     * Adds no state or behavior. Every argument passes straight to UserSession.
     */
    public TeacherSession(String userName, NavstackAddress address, DeviceID deviceID, int handle) {
        super(userName, address, deviceID, handle);
    }
}
