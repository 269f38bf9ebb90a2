package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.eps.nav.host.gui.activities.WindowSettings;

import java.awt.Point;

/**
 * What a zoom drag carries: where on the screen it started and the window bounds at that moment.
 */
public class ZoomTransferData {

    private final Point screenSrcCenter;
    private final WindowSettings src = new WindowSettings();

    /** logicalX and logicalY are the graph coordinates of the drag origin. */
    public ZoomTransferData(Point screenSrcCenter, double logicalX, double logicalY, WindowSettings settings) {
        this.screenSrcCenter = screenSrcCenter;
        // The bounds are read into this object's own WindowSettings once, at construction.
        src.copyWindowSettings(settings);
    }

    public Point getScreenSrcCenter() {
        return screenSrcCenter;
    }

    /**
     * The ge-prefixed getters and getLogicalSrcYMax all read these captured bounds, not the live
     * window.
     */
    public double geLogicalSrcXMin() {
        return src.getXMin();
    }

    public double geLogicalSrcXMax() {
        return src.getXMax();
    }

    public double geLogicalSrcYMin() {
        return src.getYMin();
    }

    public double getLogicalSrcYMax() {
        return src.getYMax();
    }
}
