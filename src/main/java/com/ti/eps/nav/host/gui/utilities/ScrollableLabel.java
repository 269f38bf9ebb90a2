/*
 * Makes a label usable as a scroll pane view: it reports its preferred size as the viewport size.
 * It stretches to the viewport only in the directions whose tracking flags are set. One scroll
 * unit equals the font size, and one block is five units.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.Scrollable;

/**
 * A JLabel that implements Scrollable so it can be used in a scrollpane.
 */
public class ScrollableLabel extends JLabel implements Scrollable {
    
    /**
     * While false, the default, the label keeps its preferred width and the scroll pane scrolls
     * horizontally instead of resizing it.
     */
    protected boolean tracksWidth = false;

    protected boolean tracksHeight = false;

    public ScrollableLabel() {
    }

    public ScrollableLabel(String label, int alignment) {
        super(label, alignment);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public boolean getScrollableTracksViewportHeight() {
        return tracksHeight;
    }

    public boolean getScrollableTracksViewportWidth() {
        return tracksWidth;
    }

    public void setScrollableTracksViewportHeight(boolean tracksHeight) {
        this.tracksHeight = tracksHeight;
    }

    public void setScrollableTracksViewportWidth(boolean tracksWidth) {
        this.tracksWidth = tracksWidth;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,
        int orientation, int direction) {
        // The unit step ignores orientation and direction; a 12-point font scrolls 12 pixels per
        // unit.
        return getFont().getSize();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
        int orientation, int direction) {
        // A 12-point font therefore gives a 60-pixel block step.
        return 5 * getScrollableUnitIncrement(visibleRect, orientation,
            direction);
    }
}
