package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;

/**
 * Settings for teacher drop points color and line weight. 
 */
public class TeacherTupleSettings implements UserDataSettings {
    /**
     * Gets the default teacher drop point color.
     * @return The default teacher drop point color.
     */
    public Color getDefaultColor() {
        // Teacher drop points share the teacher equation color.
        return ActivityCenterSettings.getDefaultTeacherColor();
    }

    /**
     * Gets the default teacher drop point line weight.
     * @return The default teacher drop point line weight.
     */
    public float getDefaultLineWeight() {
        // This is the same weight as student drop points.
        return 5f;
    }
}
