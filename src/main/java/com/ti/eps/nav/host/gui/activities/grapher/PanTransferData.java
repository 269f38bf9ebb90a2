package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.eps.nav.host.gui.activities.WindowSettings;

import java.awt.Point;

/**
 * What a pan drag carries: where on the screen it started and the window bounds at that moment,
 * so every drag step moves the window from the same origin.
 */
public class PanTransferData {

    private final Point screenSrcCenter;
    /**
     * Owned by this object and never reassigned; it is filled once from settings in the
     * constructor.
     */
    private final WindowSettings src = new WindowSettings();

    /** logicalX and logicalY are the graph coordinates of the drag origin. */
    public PanTransferData(Point screenSrcCenter, double logicalX, double logicalY, WindowSettings settings) {
        this.screenSrcCenter = screenSrcCenter;
        src.copyWindowSettings(settings);
    }

    public Point getScreenSrcCenter() {
        return screenSrcCenter;
    }

    /**
     * The four logical getters read src, the bounds taken at construction, not the window as it is
     * during the drag.
     */
    public double getLogicalSrcXMin() {
        return src.getXMin();
    }

    public double getLogicalSrcXMax() {
        return src.getXMax();
    }

    public double getLogicalSrcYMin() {
        return src.getYMin();
    }

    public double getLogicalSrcYMax() {
        return src.getYMax();
    }
}
