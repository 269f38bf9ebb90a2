/*
 * Holds an estimation activity's settings in plain fields and writes them to or reads them from a
 * Properties object under a key prefix the caller chooses. Setters store values as given and send
 * no change notice; the min and max getters only report the slice ranges for callers to enforce.
 * The same prefix must be passed to store and load for the keys to match.
 */
package com.ti.eps.nav.host.gui.activities.estimation;

import com.ti.eps.nav.host.gui.activities.Configuration;

import java.util.Properties;

/**
 * Settings of an estimation activity: the shape, how a sliced shape is cut, the prompt and
 * whether students may estimate again.
 */
public class EstimationConfiguration implements Configuration {

    /**
     * Columns and rows share the range 1 to 10; wedges may go up to 20.
     */
    private static final int MIN_SLICES = 1;
    private static final int MAX_SLICES = 10;
    private static final int MAX_WEDGES = 20;

    /**
     * Defaults: a sliced rectangle of 4 columns by 2 rows, 8 wedges, an empty prompt and
     * resubmitting allowed.
     */
    private EstimationType estimationType = EstimationType.SLICED_RECTANGLE;
    private int numColSlices = 4;
    private int numRowSlices = 2;
    private int numWedgeSlices = 8;
    private String prompt = "";
    private boolean resubmitAllowed = true;

    /**
     * Always 0; store writes no version key.
     */
    public int getVersion() {
        return 0;
    }

    public EstimationType getEstimationType() {
        return estimationType;
    }

    public void setEstimationType(EstimationType estimationType) {
        this.estimationType = estimationType;
    }

    public int getNumColSlices() {
        return numColSlices;
    }

    public void setNumColSlices(int n) {
        numColSlices = n;
    }

    public int getMinNumColSlices() {
        return MIN_SLICES;
    }

    public int getMaxNumColSlices() {
        return MAX_SLICES;
    }

    public int getNumRowSlices() {
        return numRowSlices;
    }

    public void setNumRowSlices(int n) {
        numRowSlices = n;
    }

    public int getMinNumRowSlices() {
        return MIN_SLICES;
    }

    public int getMaxNumRowSlices() {
        return MAX_SLICES;
    }

    public int getNumWedgeSlices() {
        return numWedgeSlices;
    }

    public void setNumWedgeSlices(int n) {
        numWedgeSlices = n;
    }

    public int getMinNumWedgeSlices() {
        return MIN_SLICES;
    }

    public int getMaxNumWedgeSlices() {
        return MAX_WEDGES;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public boolean isResubmitAllowed() {
        return resubmitAllowed;
    }

    public void setResubmitAllowed(boolean resubmitAllowed) {
        this.resubmitAllowed = resubmitAllowed;
    }

    /**
     * Each key is the prefix plus a fixed suffix, so prefix "est." gives "est.cols"; the type is
     * saved by its enum constant name so that valueOf in load can read it back.
     */
    public void store(Properties p, String prefix) {
        p.setProperty(prefix + "type", estimationType.name());
        p.setProperty(prefix + "cols", Integer.toString(numColSlices));
        p.setProperty(prefix + "rows", Integer.toString(numRowSlices));
        p.setProperty(prefix + "wedges", Integer.toString(numWedgeSlices));
        p.setProperty(prefix + "prompt", prompt);
        p.setProperty(prefix + "resubmitAllowed", Boolean.toString(resubmitAllowed));
    }

    /**
     * A missing key keeps the field's current value, because that value is passed as the default.
     */
    public void load(Properties p, String prefix) {
        // A stored name that is no EstimationType constant makes valueOf throw
        // IllegalArgumentException before anything is assigned.
        estimationType = EstimationType.valueOf(p.getProperty(prefix + "type", estimationType.name()));
        // A value that is not an integer throws NumberFormatException here; fields assigned before
        // it keep their new values and the later ones their old.
        numColSlices = Integer.parseInt(p.getProperty(prefix + "cols", Integer.toString(numColSlices)));
        numRowSlices = Integer.parseInt(p.getProperty(prefix + "rows", Integer.toString(numRowSlices)));
        numWedgeSlices = Integer.parseInt(p.getProperty(prefix + "wedges", Integer.toString(numWedgeSlices)));
        prompt = p.getProperty(prefix + "prompt", prompt);
        resubmitAllowed = Boolean.parseBoolean(p.getProperty(prefix + "resubmitAllowed", Boolean.toString(resubmitAllowed)));
    }
}
