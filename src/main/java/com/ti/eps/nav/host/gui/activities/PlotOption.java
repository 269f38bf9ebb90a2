package com.ti.eps.nav.host.gui.activities;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * One plot of a tuple group: which coordinate is plotted against which, its symbol, and whether
 * it is on and shown to the students as a preview. A plot is valid when both coordinates belong
 * to its group. The first plot of a group of two or more coordinates starts on, plotting the
 * first coordinate against the second, so received points show without setting plots up.
 */
public class PlotOption {

    /**
     * Each symbol is centred on the origin, so a plot can translate it straight onto a point.
     * Plots take the symbols in turn by index; with three shapes, plot 3 gets the square again (3
     * % 3 = 0).
     */
    private static final Shape[] SYMBOLS = {
        new Rectangle2D.Double(-3, -3, 6, 6),
        cross(),
        new Ellipse2D.Double(-3, -3, 6, 6),
    };

    private final PlotSettings settings;
    private final TupleGroup tupleGroup;
    private final Shape plotSymbol;
    private String plotGroupX;
    private String plotGroupY;
    private boolean on;
    private boolean preview;

    PlotOption(PlotSettings settings, TupleGroup tupleGroup, int index) {
        this.settings = settings;
        this.tupleGroup = tupleGroup;
        // The index must not be negative.
        this.plotSymbol = SYMBOLS[index % SYMBOLS.length];
        // Any other plot starts off, with no coordinates, so isValid is false until both are set.
        // A single-coordinate group never gets a plot that starts on.
        if (index == 0 && tupleGroup != null && tupleGroup.size() > 1) {
            plotGroupX = tupleGroup.getCoords()[0];
            plotGroupY = tupleGroup.getCoords()[1];
            on = true;
        }
    }

    /**
     * The cross is two open strokes, 6 units long, with no fill area.
     */
    private static Shape cross() {
        final GeneralPath p = new GeneralPath();
        p.moveTo(-3, 0);
        p.lineTo(3, 0);
        p.moveTo(0, -3);
        p.lineTo(0, 3);
        return p;
    }

    public TupleGroup getTupleGroup() {
        return tupleGroup;
    }

    public Shape getPlotSymbol() {
        return plotSymbol;
    }

    /**
     * Coordinates chosen earlier count as invalid once the group no longer contains them.
     */
    public boolean isValid() {
        return tupleGroup != null && plotGroupX != null && plotGroupY != null
            && tupleGroup.containsCoord(plotGroupX) && tupleGroup.containsCoord(plotGroupY);
    }

    public String getPlotGroupX() {
        return plotGroupX;
    }

    public void setPlotGroupX(String plotGroupX) {
        this.plotGroupX = plotGroupX;
        // Every setter reports through the owning settings, which tell the plot configuration.
        settings.changed();
    }

    public String getPlotGroupY() {
        return plotGroupY;
    }

    public void setPlotGroupY(String plotGroupY) {
        this.plotGroupY = plotGroupY;
        settings.changed();
    }

    /**
     * Sets both coordinates with one change notice instead of two.
     */
    public void setPlotGroupXY(String plotGroupX, String plotGroupY) {
        this.plotGroupX = plotGroupX;
        this.plotGroupY = plotGroupY;
        settings.changed();
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        settings.changed();
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
        settings.changed();
    }
}
