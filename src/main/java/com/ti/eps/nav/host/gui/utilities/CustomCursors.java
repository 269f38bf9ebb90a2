package com.ti.eps.nav.host.gui.utilities;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Mouse cursors of the grapher's drag tools, made from the tools' icons.
 */
public class CustomCursors {

    /** Cursor shown while a graph is dragged to pan it. */
    public static final Cursor panCursor = createCursor("pan16.png", "pan");

    /** Cursor shown while a graph is dragged to zoom it. */
    public static final Cursor zoomCursor = createCursor("zoom16.png", "zoom");

    /**
     * Holds only constants and is never instantiated.
     */
    private CustomCursors() {
    }

    /**
     * Makes a cursor from the icon with its hot spot in the middle; without a screen the default
     * cursor is used.
     */
    private static Cursor createCursor(String iconName, String name) {
        // Checked first because createCustomCursor throws HeadlessException when there is no
        // screen.
        if (GraphicsEnvironment.isHeadless()) {
            return Cursor.getDefaultCursor();
        }
        // (8, 8) is the middle only for a 16 by 16 image. A missing icon gives the blank fallback
        // image.
        return Toolkit.getDefaultToolkit().createCustomCursor(
            GuiUtils.createImageIcon(iconName).getImage(), new Point(8, 8), name);
    }
}
