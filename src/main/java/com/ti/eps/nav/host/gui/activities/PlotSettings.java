/*
 * Holds six plot options for one tuple group and passes their edits on to whichever plot
 * configuration is attached.
 */
package com.ti.eps.nav.host.gui.activities;

/**
 * The plots of one tuple group.
 */
public class PlotSettings {

    private static final int NUMBER_OF_PLOT_OPTIONS = 6;

    private PlotConfiguration plotConfiguration;
    private final PlotOption[] options = new PlotOption[NUMBER_OF_PLOT_OPTIONS];

    public PlotSettings(PlotConfiguration plotConfiguration, TupleGroup tupleGroup) {
        this.plotConfiguration = plotConfiguration;
        for (int i = 0; i < options.length; i++) {
            // Each option gets this object and its own index, so an edit can call changed() back
            // here.
            options[i] = new PlotOption(this, tupleGroup, i);
        }
    }

    public static int getNumberOfPlotOptions() {
        return NUMBER_OF_PLOT_OPTIONS;
    }

    /**
     * Valid indexes run 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
     */
    public PlotOption getPlotOption(int index) {
        return options[index];
    }

    public void setPlotConfiguration(PlotConfiguration plotConfiguration) {
        this.plotConfiguration = plotConfiguration;
    }

    /**
     * With no configuration attached the change is dropped, so setPlotConfiguration(null) silences
     * the options.
     */
    void changed() {
        if (plotConfiguration != null) {
            plotConfiguration.firePlotConfigurationChanged(this);
        }
    }
}
