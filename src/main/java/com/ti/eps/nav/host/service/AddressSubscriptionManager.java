package com.ti.eps.nav.host.service;

import java.util.HashSet;
import java.util.Set;

/**
 * The set of devices subscribed to a service that needs no session handle.
 */
public class AddressSubscriptionManager {

    /**
     * Adding a key that is already present, or removing one that is absent, changes nothing. Every
     * access holds this object's lock.
     */
    private final Set keys = new HashSet();

    public synchronized void add(AddressSubscriptionKey key) {
        keys.add(key);
    }

    public synchronized void remove(AddressSubscriptionKey key) {
        keys.remove(key);
    }

    public synchronized boolean contains(AddressSubscriptionKey key) {
        return keys.contains(key);
    }
}
