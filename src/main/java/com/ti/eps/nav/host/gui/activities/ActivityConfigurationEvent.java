package com.ti.eps.nav.host.gui.activities;

import java.util.EventObject;

/**
 * Tells that the activity configuration changed.
 */
public class ActivityConfigurationEvent extends EventObject {

    /** What changed. */
    public enum EventType {
        /** Anything may have changed. */
        UNSPECIFIED_CHANGE
    }

    /**
     * UNSPECIFIED_CHANGE is the only value, so a listener cannot tell which setting changed.
     */
    private final EventType eventType;

    public ActivityConfigurationEvent(ActivityConfiguration source, EventType eventType) {
        super(source);
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
