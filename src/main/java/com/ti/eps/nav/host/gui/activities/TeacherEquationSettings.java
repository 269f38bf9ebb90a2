package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;

/**
 * Implementation of UserDataSettings for the teacher equations. This strategy handles
 * colors and line weight for the teacher's data.
 */
public class TeacherEquationSettings implements UserDataSettings {
    /**
     * Gets the default teacher color.
     * @return The default teacher color.
     */
    public Color getDefaultColor() {
        // Teacher equations use the teacher color from the activity center settings.
        return ActivityCenterSettings.getDefaultTeacherColor();
    }

    /**
     * Gets the default teacher line weight.
     * @return The default teacher line weight.
     */
    public float getDefaultLineWeight() {
        // This is twice the student equation line weight of 2.
        return 4f;
    }
}
