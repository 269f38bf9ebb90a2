package com.ti.eps.nav.host.gui.utilities.stackPlot;

import java.util.EventListener;

/**
 * Told when the data of a <code>StackPlotModel</code> or its window changes.
 */
public interface StackPlotDataListener extends EventListener {

    public void dataModelChanged(StackPlotDataEvent event);

    /**
     * Called when the window [min, max) or its bin interval changes.
     */
    public void windowChanged(StackPlotDataEvent event);
}
