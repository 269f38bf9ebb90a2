package com.ti.eps.nav.host.model.roster;

import java.util.EventObject;

/**
 * Tells roster listeners which elements were changed, inserted or removed. The children are
 * class periods when the roster's own list changed, and people when a class period's list or a
 * person changed.
 */
public class RosterModelEvent extends EventObject {

    private final Object[] children;

    public RosterModelEvent(Object source, Object[] children) {
        super(source);
        this.children = children;
    }

    public Object[] getChildren() {
        return children;
    }
}
