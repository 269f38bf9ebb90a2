package com.ti.eps.nav.host.gui.utilities.stackPlot;

/**
 * The parts of a stack plot a screen point can fall on.
 */
public enum GraphRegion {
    /**
     * LinePlotPainter reports only GRAPH_BACKGROUND and GRAPH_BORDER.
     */
    GRAPH_BORDER, GRAPH_BACKGROUND, COLUMN_LABELS, X_AXIS_TICK, X_AXIS_NON_TICK, COLUMN_EDGE, COLUMN_DATA
}
