/*
 * Records which axes of a rejected bounds change failed, both as two flags and in the message.
 */
package com.ti.eps.nav.host.gui.activities;

/**
 * Thrown for window bounds whose minimum is not below the maximum.
 */
public class WindowSettingsException extends Exception {

    private final boolean invalidX;
    private final boolean invalidY;

    public WindowSettingsException(boolean invalidX, boolean invalidY) {
        // Both axes bad gives "invalid window bounds x y"; only y bad gives "invalid window bounds
        // y".
        super("invalid window bounds" + (invalidX ? " x" : "") + (invalidY ? " y" : ""));
        this.invalidX = invalidX;
        this.invalidY = invalidY;
    }

    public boolean isInvalidX() {
        return invalidX;
    }

    public boolean isInvalidY() {
        return invalidY;
    }
}
