package com.ti.eps.nav.host.gui.activities;

import java.util.EventListener;

/**
 * Hears the state changes of the activity center's activity.
 */
public interface ActivityListener extends EventListener {

    /**
     * Implementers must define all four methods; the ones they do not need can be left empty.
     */
    void activityStarted(ActivityEvent evt);

    void activityStopped(ActivityEvent evt);

    void activityPaused(ActivityEvent evt);

    void activityResumed(ActivityEvent evt);
}
