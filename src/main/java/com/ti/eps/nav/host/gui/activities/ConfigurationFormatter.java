package com.ti.eps.nav.host.gui.activities;

/**
 * Builds the configuration bytes sent to the calculators for an activity type of its own.
 */
public interface ConfigurationFormatter {

    /**
     * This is called only for types whose getConfigFormatter is non-null.
     */
    byte[] getConfigData(ActivityConfiguration config, boolean reentryDisabled);
}
