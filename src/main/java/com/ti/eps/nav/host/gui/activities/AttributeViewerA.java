package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.MessageUtils;

import java.awt.Color;

import javax.swing.JOptionPane;

/**
 * The dialog that edits a line's color, style and width with an attribute chooser. After an
 * accepted dialog the getters give the chosen values.
 */
class AttributeViewerA {

    /**
     * One chooser serves every showing, so showViewer sets all three values first. Otherwise the
     * previous dialog's choices would carry over.
     */
    private final AttributeChooser chooser = new AttributeChooser();

    /**
     * Shows the dialog starting from the given values; returns true when the user accepted it.
     */
    boolean showViewer(Color color, int lineStyle, float lineWidth) {
        chooser.setColor(color);
        chooser.setLineStyle(lineStyle);
        chooser.setLineWeight(lineWidth);
        // The dialog is modal and blocks until it is closed. Cancel and closing the window both
        // give false.
        return JOptionPane.showConfirmDialog(Activities.getFrame(), chooser,
                MessageUtils.lookupMessage("attributeChooser.frame.title"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    Color getColor() {
        return chooser.getColor();
    }

    int getLineStyle() {
        return chooser.getLineStyle();
    }

    float getLineWeight() {
        return chooser.getLineWeight();
    }
}
