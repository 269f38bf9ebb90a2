package com.ti.eps.nav.host.gui.activities;

/**
 * Void class implementation for the {@link ActivityConfigurationListener}.
 *
 */
public class ActivityConfigurationAdapter implements ActivityConfigurationListener {
    /**
     * Empty method that do nothing.
     */
    public void activityConfigurationChanged(ActivityConfigurationEvent event) { }

    /**
     * Empty method that do nothing.
     */
    public void backgroundImageChanged(ActivityConfigurationEvent event) { }
}
