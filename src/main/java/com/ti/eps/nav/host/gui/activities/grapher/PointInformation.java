package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.eps.nav.host.gui.activities.UserTuple;

/**
 * A data point of the grapher hit by the mouse, with the tuple it shows.
 */
public class PointInformation {

    private final UserTuple srcTuple;

    public PointInformation(UserTuple srcTuple) {
        // Kept as given; a null tuple is stored without a check.
        this.srcTuple = srcTuple;
    }

    public UserTuple getSrcTuple() {
        return srcTuple;
    }
}
