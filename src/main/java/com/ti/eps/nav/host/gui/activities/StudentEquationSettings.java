package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;

/**
 * Implementation of UserDataSettings for the student equations.
 * This strategy handles color and line weight for student's equations.
 */
public class StudentEquationSettings implements UserDataSettings {
    /**
     * Gets the default student color.
     * @return The default student color.
     */
    public Color getDefaultColor() {
        // Students share the default student color.
        return ActivityCenterSettings.getDefaultStudentColor();
    }

    /**
     * Gets the default student line weight.
     * @return The default student line weight.
     */
    public float getDefaultLineWeight() {
        // A student equation line is thinner than a teacher line, which has weight 4.
        return 2f;
    }
}
