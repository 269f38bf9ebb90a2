/*
 * Wraps a device address so it can key a set of subscriptions; equality, hash code and text all
 * come from the address alone, so two keys for one address match.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;

/**
 * Identifies a subscription by device address alone.
 */
public class AddressSubscriptionKey {

    private final NavstackAddress address;

    public AddressSubscriptionKey(NavstackAddress address) {
        this.address = address;
    }

    /**
     * Only another AddressSubscriptionKey can be equal; a null address here makes equals and
     * hashCode throw.
     */
    public boolean equals(Object o) {
        return o instanceof AddressSubscriptionKey && address.equals(((AddressSubscriptionKey) o).address);
    }

    public int hashCode() {
        return address.hashCode();
    }

    public String toString() {
        return address.toString();
    }
}
