/*
 * Draws a horizontal line sample across the button in the chosen color, width and dash pattern.
 * Each setter stores its value and repaints, so the sample follows edits at once.
 */
package com.ti.eps.nav.host.gui.activities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

/**
 * A button showing a line sample in an equation's color, line style (0 solid, 1 dashed) and
 * width.
 */
class AttributesButtonA extends JButton {

    /** Dash pattern per line style, as the attribute chooser offers them. */
    private static final float[][] DASH_PATTERNS = { null, { 10 } };

    private Color color = Color.BLACK;
    private int lineStyle;
    private float lineWidth = 2.0f;

    AttributesButtonA() {
        setBorderPainted(false);
    }

    Color getColor() {
        return color;
    }

    void setColor(Color color) {
        this.color = color;
        repaint();
    }

    int getLineStyle() {
        return lineStyle;
    }

    void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
        repaint();
    }

    float getLineWidth() {
        return lineWidth;
    }

    void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // Painting on a copy keeps the stroke and color changes off the caller's Graphics; the
        // copy is disposed at the end.
        Graphics2D g = (Graphics2D) graphics.create();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(color);
        // A style outside the table falls back to index 0, solid; style 1 gives dashes and gaps of
        // 10 each, while style 5 or -1 draws solid.
        g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f,
                DASH_PATTERNS[lineStyle >= 0 && lineStyle < DASH_PATTERNS.length ? lineStyle : 0], 0f));
        // The 2 pixel inset at each end keeps the line off the button's edges, and the line runs
        // through the vertical middle.
        g.drawLine(2, getHeight() / 2, getWidth() - 2, getHeight() / 2);
        g.dispose();
    }
}
