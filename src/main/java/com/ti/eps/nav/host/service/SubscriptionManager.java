package com.ti.eps.nav.host.service;

import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;
import com.zendazo.navstack.NavstackAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * The devices subscribed to a service with the handle of their login session. A subscription is
 * valid while the class session holds a user session of that address and handle.
 */
public class SubscriptionManager {

    /**
     * The class session is the only source of truth for whether a login is still current; this
     * class only remembers the handle each address subscribed with.
     */
    private final ClassSession session;
    /**
     * Maps each address to the Integer handle it subscribed with, one entry per address, and is
     * only touched under this object's lock.
     */
    private final Map handles = new HashMap();

    public SubscriptionManager(ClassSession session) {
        this.session = session;
    }

    /**
     * Returns false if the address is subscribed already.
     */
    public synchronized boolean add(NavstackAddress address, int handle) {
        if (handles.containsKey(address)) {
            return false;
        }
        handles.put(address, Integer.valueOf(handle));
        return true;
    }

    /**
     * Returns the handle the address subscribed with, or -1.
     */
    public synchronized int find(NavstackAddress address) {
        Integer handle = (Integer) handles.get(address);
        return handle == null ? -1 : handle.intValue();
    }

    public synchronized boolean remove(NavstackAddress address) {
        return handles.remove(address) != null;
    }

    /**
     * Not synchronized because it reads only the class session. A subscription made under an
     * earlier login fails here once the address logs in with another handle.
     */
    public boolean isValidSession(NavstackAddress address, int handle) {
        UserSession us = session.findUserSessionByAddress(address);
        return us != null && us.getHandle() == handle;
    }

    public boolean isValidSubscriptionSession(NavstackAddress address) {
        int handle = find(address);
        // A subscription added with handle -1 looks the same as no subscription and never counts
        // as valid.
        return handle != -1 && isValidSession(address, handle);
    }
}
