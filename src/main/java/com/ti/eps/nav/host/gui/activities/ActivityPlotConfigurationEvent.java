package com.ti.eps.nav.host.gui.activities;

import java.util.EventObject;

/**
 * Tells that the plot configuration changed; the id tells what changed.
 */
public class ActivityPlotConfigurationEvent extends EventObject {

    /**
     * The meaning of the id is set by whoever fires the event; nothing here checks it.
     */
    private final int id;

    public ActivityPlotConfigurationEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
