package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;

/**
 * Student setting for drop points colors and line weight.
 */
public class StudentTupleSettings implements UserDataSettings {
    /**
     * Gets the default student drop point color.
     * @return The default student drop point color.
     */
    public Color getDefaultColor() {
        // Student drop points use a fixed white color, not the student equation color.
        return Color.white;
    }

    /**
     * Gets the default student drop points line weight.
     * @return The default student drop points line weight.
     */
    public float getDefaultLineWeight() {
        // This is the same weight teacher drop points use.
        return 5f;
    }
}
