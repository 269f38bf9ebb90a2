package com.ti.eps.nav.host.gui.activities;

import java.util.Properties;

/**
 * The graph window of the activity: the x and y bounds and scales, the axis labels, what is drawn
 * and which mouse mode the grapher is in. The defaults are the calculators' standard window.
 */
public class WindowSettings implements Configuration {

    /** Width and height in pixels of the calculators' graph screen. */
    private static final int DEFAULT_WIDTH = 95;
    private static final int DEFAULT_HEIGHT = 63;

    /**
     * The default window runs from -10 to 10 on both axes, with a tick every 1.
     */
    private double xMin = -10;
    private double xMax = 10;
    private double yMin = -10;
    private double yMax = 10;
    private double xScl = 1;
    private double yScl = 1;
    private String xLabel = "X";
    private String yLabel = "Y";
    private boolean axesOn = true;
    private boolean gridOn = false;
    private boolean coordsOn = true;
    private boolean showingLabels = false;
    private int cursorMode = 0;
    private boolean adjusting = false;
    private long avgPaintTime = 0;

    /** The configuration told of changes, if any. */
    ActivityConfiguration owner;

    public WindowSettings() {
    }

    /** Takes over the bounds, scales, labels and switches of other. */
    public void copyWindowSettings(WindowSettings other) {
        xMin = other.xMin;
        xMax = other.xMax;
        yMin = other.yMin;
        yMax = other.yMax;
        xScl = other.xScl;
        yScl = other.yScl;
        xLabel = other.xLabel;
        yLabel = other.yLabel;
        axesOn = other.axesOn;
        gridOn = other.gridOn;
        coordsOn = other.coordsOn;
        showingLabels = other.showingLabels;
        // Sends a single change notice for the whole copy. Cursor mode, adjusting and the paint
        // average are not taken over.
        changed();
    }

    /**
     * Sets all four bounds at once.
     *
     * @throws WindowSettingsException when a minimum is not below its maximum; nothing changes then
     */
    public void setWindowBounds(double xMin, double xMax, double yMin, double yMax) throws WindowSettingsException {
        // Written as !(min < max) so that a NaN bound also fails. Both axes are checked before any
        // field is set, so a throw leaves the window as it was.
        final boolean invalidX = !(xMin < xMax);
        final boolean invalidY = !(yMin < yMax);
        if (invalidX || invalidY) {
            throw new WindowSettingsException(invalidX, invalidY);
        }
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        changed();
    }

    /** An axis label is valid when it has 1 to 6 characters, as the calculators show. */
    public boolean isValidAxisLabel(String label) {
        return label != null && label.length() > 0 && label.length() <= 6;
    }

    /**
     * Without an owner, a change is made silently.
     */
    private void changed() {
        if (owner != null) {
            owner.fireActivityConfigurationChanged();
        }
    }

    public double getXMin() {
        return xMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMin() {
        return yMin;
    }

    public double getYMax() {
        return yMax;
    }

    public double getXScl() {
        return xScl;
    }

    public void setXScl(double xScl) {
        this.xScl = xScl;
        changed();
    }

    public double getYScl() {
        return yScl;
    }

    public void setYScl(double yScl) {
        this.yScl = yScl;
        changed();
    }

    public String getXLabel() {
        return xLabel;
    }

    public void setXLabel(String xLabel) {
        this.xLabel = xLabel;
        changed();
    }

    public String getYLabel() {
        return yLabel;
    }

    public void setYLabel(String yLabel) {
        this.yLabel = yLabel;
        changed();
    }

    public boolean isAxesOn() {
        return axesOn;
    }

    public void setAxesOn(boolean axesOn) {
        this.axesOn = axesOn;
        changed();
    }

    public boolean isGridOn() {
        return gridOn;
    }

    public void setGridOn(boolean gridOn) {
        this.gridOn = gridOn;
        changed();
    }

    public boolean isCoordsOn() {
        return coordsOn;
    }

    public void setCoordsOn(boolean coordsOn) {
        this.coordsOn = coordsOn;
        changed();
    }

    public boolean isShowingLabels() {
        return showingLabels;
    }

    public void setShowingLabels(boolean showingLabels) {
        this.showingLabels = showingLabels;
        changed();
    }

    /** The grapher's mouse mode: 0 pointer, 1 pan, 2 zoom. */
    public int getCursorMode() {
        return cursorMode;
    }

    /**
     * Unlike the other setters, cursor mode and adjusting send no change notice.
     */
    public void setCursorMode(int cursorMode) {
        this.cursorMode = cursorMode;
    }

    /** True while a zoom or pan animation sets intermediate bounds. */
    public boolean isAdjusting() {
        return adjusting;
    }

    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
    }

    public int getDefaultWidth() {
        return DEFAULT_WIDTH;
    }

    public int getDefaultHeight() {
        return DEFAULT_HEIGHT;
    }

    /** The average time in milliseconds the grapher took to paint the window. */
    public long getAvgPaintTime() {
        return avgPaintTime;
    }

    /** Adds one paint time to the average (a running mean weighting the past 3 to 1). */
    public void recordPaintTime(long millis) {
        // A zero average counts as none yet, so the first time is taken whole. Integer division
        // truncates: an average of 100 and a paint of 50 give (300 + 50) / 4 = 87.
        avgPaintTime = avgPaintTime == 0 ? millis : (3 * avgPaintTime + millis) / 4;
    }

    /**
     * Cursor mode, adjusting and the paint average are not stored, so a load leaves their current
     * values.
     */
    public void store(Properties p, String prefix) {
        p.setProperty(prefix + "xMin", Double.toString(xMin));
        p.setProperty(prefix + "xMax", Double.toString(xMax));
        p.setProperty(prefix + "yMin", Double.toString(yMin));
        p.setProperty(prefix + "yMax", Double.toString(yMax));
        p.setProperty(prefix + "xScl", Double.toString(xScl));
        p.setProperty(prefix + "yScl", Double.toString(yScl));
        p.setProperty(prefix + "xLabel", xLabel);
        p.setProperty(prefix + "yLabel", yLabel);
        p.setProperty(prefix + "axesOn", Boolean.toString(axesOn));
        p.setProperty(prefix + "gridOn", Boolean.toString(gridOn));
        p.setProperty(prefix + "coordsOn", Boolean.toString(coordsOn));
        p.setProperty(prefix + "showingLabels", Boolean.toString(showingLabels));
    }

    /**
     * A missing key keeps the current value. The bounds are set without the setWindowBounds check
     * and without a change notice.
     */
    public void load(Properties p, String prefix) {
        xMin = Settings.getDouble(p, prefix + "xMin", xMin);
        xMax = Settings.getDouble(p, prefix + "xMax", xMax);
        yMin = Settings.getDouble(p, prefix + "yMin", yMin);
        yMax = Settings.getDouble(p, prefix + "yMax", yMax);
        xScl = Settings.getDouble(p, prefix + "xScl", xScl);
        yScl = Settings.getDouble(p, prefix + "yScl", yScl);
        xLabel = p.getProperty(prefix + "xLabel", xLabel);
        yLabel = p.getProperty(prefix + "yLabel", yLabel);
        axesOn = Settings.getBoolean(p, prefix + "axesOn", axesOn);
        gridOn = Settings.getBoolean(p, prefix + "gridOn", gridOn);
        coordsOn = Settings.getBoolean(p, prefix + "coordsOn", coordsOn);
        showingLabels = Settings.getBoolean(p, prefix + "showingLabels", showingLabels);
    }
}
