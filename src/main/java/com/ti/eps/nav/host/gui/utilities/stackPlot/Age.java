package com.ti.eps.nav.host.gui.utilities.stackPlot;

/**
 * How far an element of a stack plot has aged; the percent (0 to 1) is the alpha it is painted
 * with, so a fully aged element is opaque.
 */
public class Age {

    /** Fully aged. */
    public static final Age AGE1 = new Age(1.0);

    private final double percent;

    /**
     * The constructor is private, so AGE1 is the only instance.
     */
    private Age(double percent) {
        this.percent = percent;
    }

    public double getPercent() {
        return percent;
    }
}
