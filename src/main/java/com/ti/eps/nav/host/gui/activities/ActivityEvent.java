package com.ti.eps.nav.host.gui.activities;

import java.util.EventObject;

/**
 * Tells that the activity of the activity center started, stopped, paused or resumed.
 */
public class ActivityEvent extends EventObject {

    public ActivityEvent(Activities activities) {
        super(activities);
    }

    public Activities getActivities() {
        // The cast holds because the only constructor takes an Activities as the source.
        return (Activities) getSource();
    }
}
