package com.ti.eps.nav.host.gui.utilities.stackPlot;

import java.util.EventObject;

/**
 * A change of a stack plot model; the source is the model.
 */
public class StackPlotDataEvent extends EventObject {

    /**
     * The model that changed becomes the event source.
     */
    public StackPlotDataEvent(StackPlotModel source) {
        super(source);
    }
}
