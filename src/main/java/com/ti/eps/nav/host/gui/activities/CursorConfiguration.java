/*
 * Holds the settings of a cursor activity and saves them under a prefix in a Properties object.
 * Window bounds, scales, labels and axes are not kept here: those getters read the owner's
 * WindowSettings on each call, and the step size limits and increments are derived from them each
 * time. Each start coordinate and step size is kept twice, as a number and as optional typed text;
 * the text getters fall back to the number, store writes the text form, and load parses the stored
 * value while also keeping the raw text.
 */
package com.ti.eps.nav.host.gui.activities;

import java.util.Properties;

/**
 * Settings of a cursor activity: the students move a cursor over the graph window and drop
 * points, which are collected into an x and a y list. The window itself is the activity's
 * {@link WindowSettings}. The step sizes are kept both as numbers and as the text the teacher
 * typed.
 */
public class CursorConfiguration implements Configuration {

    /**
     * Offered for both the x and the y list; getValidXListNames and getValidYListNames return this
     * same array object, not a copy.
     */
    private static final String[] VALID_LIST_NAMES = {"L1", "L2", "L3", "L4", "L5", "L6"};
    /**
     * Only returned by getMinDropsPerStudent and getMaxDropsPerStudent; setNumDropsPerStudent
     * stores any value it is given.
     */
    private static final int MIN_DROPS = 0;
    private static final int MAX_DROPS = 99;

    private final ActivityConfiguration owner;

    private int numDropsPerStudent = 1;
    private String xListName = "L1";
    private String yListName = "L2";
    private boolean manualSubmission = false;
    private boolean resubmitPoints = true;
    private boolean sendBackgroundImage = false;
    private boolean viewingCoordPairs = true;
    private boolean startAtScreenCenter = true;
    private double cursorStartPositionX = 0;
    private double cursorStartPositionY = 0;
    /**
     * Typed text of the start coordinates and step sizes; null means none was kept, and the text
     * getters then format the number instead.
     */
    private String cursorStartPositionXString;
    private String cursorStartPositionYString;
    private boolean dependentStepSize = true;
    private double dependentCursorStepSize = 1;
    private double cursorXStepSize = 1;
    private double cursorYStepSize = 1;
    private String dependentCursorStepSizeString;
    private String cursorXStepSizeString;
    private String cursorYStepSizeString;
    /**
     * Cached group for the current list names, rebuilt by getCollectListGroup when either name no
     * longer matches.
     */
    private TupleGroup collectGroup;

    /**
     * Only the owner is kept; window values are read through it when needed, never copied into
     * this object.
     */
    CursorConfiguration(ActivityConfiguration owner) {
        this.owner = owner;
    }

    private WindowSettings window() {
        return owner.getWindowSettings();
    }

    /** The group of the x and y lists; the same object while the list names stay the same. */
    public TupleGroup getCollectListGroup() {
        // The cache is checked against the current names: with L1 and L2 repeated calls return one
        // instance, and after setXListName("L3") the next call builds a new group of L3 and L2.
        if (collectGroup == null || !collectGroup.getCoords()[0].equals(xListName)
            || !collectGroup.getCoords()[1].equals(yListName)) {
            collectGroup = new TupleGroup(new String[]{xListName, yListName});
        }
        return collectGroup;
    }

    /** The graph drawn as the background image sent to the calculators. */
    public byte[] getBackgroundImage() {
        // Nothing is cached here; each call asks ActivityConfigurationFormatter again.
        return ActivityConfigurationFormatter.getBackgroundImageData(this);
    }

    /**
     * These window getters follow edits of the owner's WindowSettings at once, since nothing is
     * copied.
     */
    public double getMinX() {
        return window().getXMin();
    }

    public double getMaxX() {
        return window().getXMax();
    }

    public double getMinY() {
        return window().getYMin();
    }

    public double getMaxY() {
        return window().getYMax();
    }

    public double getXScl() {
        return window().getXScl();
    }

    public double getYScl() {
        return window().getYScl();
    }

    public String getXLabel() {
        return window().getXLabel();
    }

    public String getYLabel() {
        return window().getYLabel();
    }

    public boolean isAxisOn() {
        return window().isAxesOn();
    }

    public boolean isShowingLabels() {
        return window().isShowingLabels();
    }

    /** A step is at most the width of the window and at least a thousandth of it. */
    public double getMaxXCursorStepSize() {
        // With xMin -10 and xMax 10 the maximum step is 20 and the minimum below is 0.02.
        return getMaxX() - getMinX();
    }

    public double getMinXCursorStepSize() {
        return getMaxXCursorStepSize() / 1000;
    }

    /** The spinners step by one pixel of the calculator screen. */
    public double getCursorXStepSizeIncrement() {
        // Dividing by width minus one gives the distance between adjacent pixel columns, since 101
        // pixels have 100 gaps; a range of 20 over 101 pixels gives 0.2 per spinner step.
        return getMaxXCursorStepSize() / (window().getDefaultWidth() - 1);
    }

    public double getMaxYCursorStepSize() {
        return getMaxY() - getMinY();
    }

    public double getMinYCursorStepSize() {
        return getMaxYCursorStepSize() / 1000;
    }

    public double getCursorYStepSizeIncrement() {
        // Same as the x increment but over the height: a y range of 10 over 51 pixels gives 0.2.
        return getMaxYCursorStepSize() / (window().getDefaultHeight() - 1);
    }

    /**
     * The dependent step shares the x step's maximum, minimum and increment, so its limits follow
     * the window width only.
     */
    public double getMaxDependentCursorStepSize() {
        return getMaxXCursorStepSize();
    }

    public double getMinDependentCursorStepSize() {
        return getMinXCursorStepSize();
    }

    public double getCursorDependentStepSizeIncrement() {
        return getCursorXStepSizeIncrement();
    }

    public int getNumDropsPerStudent() {
        return numDropsPerStudent;
    }

    public void setNumDropsPerStudent(int numDropsPerStudent) {
        this.numDropsPerStudent = numDropsPerStudent;
    }

    /** 0 drops means no limit. */
    public int getMinDropsPerStudent() {
        return MIN_DROPS;
    }

    public int getMaxDropsPerStudent() {
        return MAX_DROPS;
    }

    public String[] getValidXListNames() {
        return VALID_LIST_NAMES;
    }

    public String[] getValidYListNames() {
        return VALID_LIST_NAMES;
    }

    public String getXListName() {
        return xListName;
    }

    public void setXListName(String xListName) {
        this.xListName = xListName;
    }

    public String getYListName() {
        return yListName;
    }

    public void setYListName(String yListName) {
        this.yListName = yListName;
    }

    public boolean isManualSubmission() {
        return manualSubmission;
    }

    public void setManualSubmission(boolean manualSubmission) {
        this.manualSubmission = manualSubmission;
    }

    public boolean isResubmitPoints() {
        return resubmitPoints;
    }

    public void setResubmitPoints(boolean resubmitPoints) {
        this.resubmitPoints = resubmitPoints;
    }

    public boolean isSendBackgroundImage() {
        return sendBackgroundImage;
    }

    public void setSendBackgroundImage(boolean sendBackgroundImage) {
        this.sendBackgroundImage = sendBackgroundImage;
    }

    public boolean isViewingCoordPairs() {
        return viewingCoordPairs;
    }

    public void setViewingCoordPairs(boolean viewingCoordPairs) {
        this.viewingCoordPairs = viewingCoordPairs;
    }

    public boolean isStartAtScreenCenter() {
        return startAtScreenCenter;
    }

    public void setStartAtScreenCenter(boolean startAtScreenCenter) {
        this.startAtScreenCenter = startAtScreenCenter;
    }

    public double getCursorStartPositionX() {
        return cursorStartPositionX;
    }

    public double getCursorStartPositionY() {
        return cursorStartPositionY;
    }

    /**
     * Sets only the numbers; the typed text is left as it was, so a text getter keeps returning
     * earlier text until that text is replaced or cleared, and the same holds for the step size
     * setters below.
     */
    public void setCursorStartPosition(double x, double y) {
        cursorStartPositionX = x;
        cursorStartPositionY = y;
    }

    public String getCursorStartPositionXString() {
        return text(cursorStartPositionXString, cursorStartPositionX);
    }

    public void setCursorStartPositionXString(String s) {
        cursorStartPositionXString = s;
    }

    public String getCursorStartPositionYString() {
        return text(cursorStartPositionYString, cursorStartPositionY);
    }

    public void setCursorStartPositionYString(String s) {
        cursorStartPositionYString = s;
    }

    public boolean isDependentStepSize() {
        return dependentStepSize;
    }

    public void setDependentStepSize(boolean dependentStepSize) {
        this.dependentStepSize = dependentStepSize;
    }

    public double getDependentCursorStepSize() {
        return dependentCursorStepSize;
    }

    public void setDependentCursorStepSize(double size) {
        dependentCursorStepSize = size;
    }

    public String getDependentCursorStepSizeString() {
        return text(dependentCursorStepSizeString, dependentCursorStepSize);
    }

    public void setDependentCursorStepSizeString(String s) {
        dependentCursorStepSizeString = s;
    }

    public double getCursorXStepSize() {
        return cursorXStepSize;
    }

    public void setCursorXStepSize(double size) {
        cursorXStepSize = size;
    }

    public String getCursorXStepSizeString() {
        return text(cursorXStepSizeString, cursorXStepSize);
    }

    public void setCursorXStepSizeString(String s) {
        cursorXStepSizeString = s;
    }

    public double getCursorYStepSize() {
        return cursorYStepSize;
    }

    public void setCursorYStepSize(double size) {
        cursorYStepSize = size;
    }

    public String getCursorYStepSizeString() {
        return text(cursorYStepSizeString, cursorYStepSize);
    }

    public void setCursorYStepSizeString(String s) {
        cursorYStepSizeString = s;
    }

    /** The text as typed, or the number when no text was kept. */
    private static String text(String typed, double value) {
        // Double.toString gives "0.0" for 0 and "0.5" for 0.5; this is also what store writes when
        // no text was typed.
        return typed != null ? typed : Double.toString(value);
    }

    public void store(Properties p, String prefix) {
        p.setProperty(prefix + "numDropsPerStudent", Integer.toString(numDropsPerStudent));
        p.setProperty(prefix + "xListName", xListName);
        p.setProperty(prefix + "yListName", yListName);
        p.setProperty(prefix + "manualSubmission", Boolean.toString(manualSubmission));
        p.setProperty(prefix + "resubmitPoints", Boolean.toString(resubmitPoints));
        p.setProperty(prefix + "sendBackgroundImage", Boolean.toString(sendBackgroundImage));
        p.setProperty(prefix + "viewingCoordPairs", Boolean.toString(viewingCoordPairs));
        p.setProperty(prefix + "startAtScreenCenter", Boolean.toString(startAtScreenCenter));
        // Writing the text form lets load parse the number and keep the same text, so a saved
        // entry reads back as the teacher typed it.
        p.setProperty(prefix + "startX", getCursorStartPositionXString());
        p.setProperty(prefix + "startY", getCursorStartPositionYString());
        p.setProperty(prefix + "dependentStepSize", Boolean.toString(dependentStepSize));
        p.setProperty(prefix + "dependentStep", getDependentCursorStepSizeString());
        p.setProperty(prefix + "xStep", getCursorXStepSizeString());
        p.setProperty(prefix + "yStep", getCursorYStepSizeString());
    }

    public void load(Properties p, String prefix) {
        // Numbers and booleans fall back to their current values when their keys are missing.
        numDropsPerStudent = Settings.getInt(p, prefix + "numDropsPerStudent", numDropsPerStudent);
        // List names are taken as stored; collectGroup needs no reset here because
        // getCollectListGroup compares its names with these on its next call.
        xListName = p.getProperty(prefix + "xListName", xListName);
        yListName = p.getProperty(prefix + "yListName", yListName);
        manualSubmission = Settings.getBoolean(p, prefix + "manualSubmission", manualSubmission);
        resubmitPoints = Settings.getBoolean(p, prefix + "resubmitPoints", resubmitPoints);
        sendBackgroundImage = Settings.getBoolean(p, prefix + "sendBackgroundImage", sendBackgroundImage);
        viewingCoordPairs = Settings.getBoolean(p, prefix + "viewingCoordPairs", viewingCoordPairs);
        startAtScreenCenter = Settings.getBoolean(p, prefix + "startAtScreenCenter", startAtScreenCenter);
        // The numbers go through the setter and the raw text is read from the same keys; on a
        // missing key the number keeps its value and the text becomes null, so the getter falls
        // back to the number.
        setCursorStartPosition(Settings.getDouble(p, prefix + "startX", cursorStartPositionX),
                               Settings.getDouble(p, prefix + "startY", cursorStartPositionY));
        cursorStartPositionXString = p.getProperty(prefix + "startX");
        cursorStartPositionYString = p.getProperty(prefix + "startY");
        dependentStepSize = Settings.getBoolean(p, prefix + "dependentStepSize", dependentStepSize);
        // Step sizes follow the same pattern as the start position: number parsed with the current
        // value as fallback, then the raw text kept, or null when the key is missing.
        dependentCursorStepSize = Settings.getDouble(p, prefix + "dependentStep", dependentCursorStepSize);
        dependentCursorStepSizeString = p.getProperty(prefix + "dependentStep");
        cursorXStepSize = Settings.getDouble(p, prefix + "xStep", cursorXStepSize);
        cursorXStepSizeString = p.getProperty(prefix + "xStep");
        cursorYStepSize = Settings.getDouble(p, prefix + "yStep", cursorYStepSize);
        cursorYStepSizeString = p.getProperty(prefix + "yStep");
    }
}
