package com.ti.eps.nav.host.gui.activities;

/**
 * Empty implementation of {@link ActivityListener}; subclasses override
 * only the notifications they need.
 */
public abstract class ActivityAdapter implements ActivityListener {

    /**
     * Invoked when the activity started.
     */
    public void activityStarted(ActivityEvent evt) { }

    /**
     * Invoked when the activity stopped.
     */
    public void activityStopped(ActivityEvent evt) { }
    
    /**
     * Invoked when the activity paused.
     */
    public void activityPaused(ActivityEvent evt) { }
    
    /**
     * Invoked when the activity resumed.
     */
    public void activityResumed(ActivityEvent evt) { }
}
