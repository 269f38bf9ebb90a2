package com.ti.eps.nav.host.gui.activities;

import java.util.EventListener;

/**
 * Hears changes of the plot configuration.
 */
public interface ActivityPlotConfigurationListener extends EventListener {

    /**
     * Called when the plot configuration changes; the event's id tells which part.
     */
    void activityPlotConfigurationChanged(ActivityPlotConfigurationEvent event);
}
