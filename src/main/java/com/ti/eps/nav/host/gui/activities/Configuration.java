package com.ti.eps.nav.host.gui.activities;

import java.util.Properties;

/**
 * A part of the activity configuration that is kept in the settings file.
 */
public interface Configuration {

    /** Writes the settings under keys starting with prefix. */
    void store(Properties props, String prefix);

    /** Reads back what {@link #store} wrote; missing keys keep their values. */
    void load(Properties props, String prefix);
}
