package com.ti.eps.nav.host.gui.activities;

import java.util.EventListener;

/**
 * Hears changes of the activity configuration and of its background image.
 */
public interface ActivityConfigurationListener extends EventListener {

    /**
     * Called on any change to the activity configuration itself.
     */
    void activityConfigurationChanged(ActivityConfigurationEvent event);

    /**
     * Called separately, only when the background image changes.
     */
    void backgroundImageChanged(ActivityConfigurationEvent event);
}
