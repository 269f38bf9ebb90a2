package com.ti.eps.nav.host.gui.utilities.stackPlot;

/**
 * The dot plot: every value is stacked at its own place on the axis, whatever the bin interval.
 */
class FrequencyPlotPainter extends HistogramPainter {

    FrequencyPlotPainter(StackPlot plot) {
        super(plot);
    }

    /**
     * This override is the only difference from HistogramPainter.
     */
    @Override
    protected boolean isHistogramMode() {
        return false;
    }
}
