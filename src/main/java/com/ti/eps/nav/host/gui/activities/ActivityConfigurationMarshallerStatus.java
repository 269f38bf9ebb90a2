package com.ti.eps.nav.host.gui.activities;

/**
 * The outcome of loading activity settings: whether they loaded, and whether they had to be
 * changed for the class's calculators (equations they do not support, more equations than
 * they take).
 */
public class ActivityConfigurationMarshallerStatus {

    /**
     * Starts true, so a status nobody updates reports success.
     */
    boolean success = true;
    boolean unsupportedEquations;
    boolean removedEquations;

    public ActivityConfigurationMarshallerStatus() {
    }

    public boolean getSuccess() {
        return success;
    }

    /**
     * Independent of getSuccess; either adjustment flag alone makes this true.
     */
    public boolean hasWarning() {
        return unsupportedEquations || removedEquations;
    }

    public boolean hasUnsupportedEquations() {
        return unsupportedEquations;
    }

    public boolean hasRemovedEquations() {
        return removedEquations;
    }
}
