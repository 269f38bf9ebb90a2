package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Colours and fonts shared by the views of the activity center.
 */
public class ActivityCenterSettings {

    /** The most data objects listed in one tool tip of a plot. */
    public static final int MAX_TOOL_TIP_DATA_OBJECTS = 10;

    /**
     * Holds only static accessors, so no instance is ever made.
     */
    private ActivityCenterSettings() {
    }

    public static Color getBackgroundColor() {
        return Color.white;
    }

    public static Color getForegroundColor() {
        return Color.black;
    }

    public static Color getGridColor() {
        return Color.lightGray;
    }

    public static Color getDefaultStudentColor() {
        return Color.blue;
    }

    public static Color getDefaultTeacherColor() {
        return Color.red;
    }

    /** Colour of data shown in the plots. */
    public static Color getShownDataColor() {
        return Color.black;
    }

    /** Colour of data hidden from the plots. */
    public static Color getHiddenDataColor() {
        return Color.gray;
    }

    public static Font getShownDataFont() {
        // Read from UIManager on every call, so a look and feel installed later is picked up. The
        // hidden-data font below is derived from this one.
        return UIManager.getFont("Table.font");
    }

    /** The table font in italics. */
    public static Font getHiddenDataFont() {
        return getShownDataFont().deriveFont(Font.ITALIC);
    }
}
