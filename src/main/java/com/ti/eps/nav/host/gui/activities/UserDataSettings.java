package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;

/**
 * Default look of a user's data.
 */
public interface UserDataSettings {

    /**
     * The look new data starts with. UserEquation reads both values once, through its policy, when
     * it is created.
     */
    Color getDefaultColor();

    float getDefaultLineWeight();
}
