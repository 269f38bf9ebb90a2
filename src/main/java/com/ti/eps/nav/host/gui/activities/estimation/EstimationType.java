package com.ti.eps.nav.host.gui.activities.estimation;

import com.ti.eps.nav.host.MessageUtils;

/**
 * The shapes of an estimation activity: a sliced shape whose slices the students pick, or a
 * shape the students shade up to their estimate.
 */
public enum EstimationType {

    /**
     * These identifiers must stay unique, because find returns the first type that matches.
     */
    SLICED_RECTANGLE(0),
    SLICED_CIRCLE(1),
    SHADE_RECTANGLE(2),
    SHADE_SQUARE(3),
    SHADE_TRIANGLE(4),
    SHADE_PENTAGON(5),
    SHADE_HEXAGON(6),
    SHADE_CIRCLE(7);

    private final int identifier;

    EstimationType(int identifier) {
        this.identifier = identifier;
    }

    /** The number that names the shape to the calculators. */
    public int getIdentifier() {
        return identifier;
    }

    /** The type with that identifier, or null. */
    public static EstimationType find(int identifier) {
        for (EstimationType t : values()) {
            if (t.identifier == identifier) {
                return t;
            }
        }
        return null;
    }

    public String getLabel() {
        // The message key is built from the constant name, e.g.
        // activities.estimationType.sliced_circle.label, so renaming a constant also needs a new
        // key.
        return MessageUtils.lookupMessage("activities.estimationType." + name().toLowerCase() + ".label");
    }
}
