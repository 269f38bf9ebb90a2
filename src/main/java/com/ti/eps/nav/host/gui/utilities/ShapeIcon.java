package com.ti.eps.nav.host.gui.utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.Icon;

/**
 * An Icon that paints a Shape object.
 */
public class ShapeIcon implements Icon {
    
    private Shape shape;
    private boolean filled;
    
    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;
    
    /**
     * Creates a new icon instance from the given shape.
     * If {@code filled} is true, the shape will be
     * filled when painted.
     * 
     * @param shape
     * @param filled
     */
    public ShapeIcon(Shape shape, boolean filled) {
        this.shape = shape;
        this.filled = filled;
    }
    
    /**
     * Defines insets between the edges of the shape, and the
     * edges of the icon area.
     * 
     * @param left
     * @param right
     * @param top
     * @param bottom
     */
    public void setInsets(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
    
    /*
     * (non-Javadoc)
     * @see javax.swing.Icon#getIconHeight()
     */
    public int getIconHeight() {
        // Uses the shape's bounds size only; a shape not starting at the origin is painted offset
        // inside the icon.
        return (int) shape.getBounds().getHeight() + top + bottom;
    }
    
    /*
     * (non-Javadoc)
     * @see javax.swing.Icon#getIconWidth()
     */
    public int getIconWidth() {
        return (int) shape.getBounds().getWidth() + left + right;
    }
    
    /*
     * (non-Javadoc)
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics,
     * int, int)
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy of the graphics, so the translate does not leak to the caller; the copy
        // is never disposed.
        Graphics2D g2 = (Graphics2D) g.create();
        Color lastColor = g2.getColor();
        g2.setColor(c.getBackground());
        // Fills from (x, y), and adds the insets a second time on top
        // of getIconWidth and getIconHeight.
        g2.fillRect(x, y, getIconWidth() + left + right,
            getIconHeight() + top + bottom);
        g2.setColor(c.getForeground());
        g2.translate(x + left, y + top);
        if (filled) {
            g2.fill(shape);
        } else {
            g2.draw(shape);
        }
        g2.setColor(lastColor);
    }
}
