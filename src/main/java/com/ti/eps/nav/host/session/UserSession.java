package com.ti.eps.nav.host.session;

import com.zendazo.navstack.NavstackAddress;

/**
 * A user logged in from a device during a class session. The handle identifies the session in the
 * device's later requests.
 */
public class UserSession {

    private final String userName;
    private final NavstackAddress address;
    private final DeviceID deviceID;
    /**
     * Fixed for the session's life, since the device's later requests use it to find this session.
     */
    private final int handle;

    public UserSession(String userName, NavstackAddress address, DeviceID deviceID, int handle) {
        this.userName = userName;
        this.address = address;
        this.deviceID = deviceID;
        this.handle = handle;
    }

    public String getUserName() {
        return userName;
    }

    public NavstackAddress getAddress() {
        return address;
    }

    public DeviceID getDeviceID() {
        return deviceID;
    }

    public int getHandle() {
        return handle;
    }

    /**
     * Only the user name and address are shown; the device ID and handle are left out, so two
     * sessions can print alike.
     */
    public String toString() {
        return userName + "@" + address;
    }
}
