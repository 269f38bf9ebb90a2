package com.ti.eps.nav.host.gui.utilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Base of the status bars along the bottom of a window, with the separators between their
 * fields and the handle that resizes the window.
 */
@SuppressWarnings("serial")
public abstract class AbstractStatusBar extends JPanel {

    /**
     * A vertical etched line between two fields of the bar.
     */
    public static class Separator extends JComponent {

        /**
         * Four pixels wide, which leaves room for the two one-pixel lines drawn in the middle.
         */
        private static final Dimension SIZE = new Dimension(4, 4);

        @Override
        public Dimension getPreferredSize() {
            return SIZE;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // A shadow line next to a highlight line gives the etched look. For a width of 4 the
            // lines sit at x 1 and 2.
            int x = getWidth() / 2 - 1;
            g.setColor(UIManager.getColor("controlShadow"));
            // The lines stop two pixels short of the top and the bottom.
            g.drawLine(x, 2, x, getHeight() - 3);
            g.setColor(UIManager.getColor("controlLtHighlight"));
            g.drawLine(x + 1, 2, x + 1, getHeight() - 3);
        }
    }

    /**
     * The grip in the bottom right corner; dragging it resizes the window holding the bar.
     */
    public static class ResizeHandle extends JComponent {

        /**
         * A fixed 12 by 12 area that fits the three rows of grip dots.
         */
        private static final Dimension SIZE = new Dimension(12, 12);

        public ResizeHandle() {
            setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            MouseAdapter resizer = new MouseAdapter() {
                @Override
                public void mouseDragged(MouseEvent e) {
                    Window window = SwingUtilities.getWindowAncestor(ResizeHandle.this);
                    if (window != null) {
                        // The window's corner follows the mouse, within its minimum size.
                        Point corner = e.getLocationOnScreen();
                        // The new size is the mouse's offset from the window's top-left corner. A
                        // mouse at x 900 with the window at x 100 gives a width of 800.
                        Point origin = window.getLocationOnScreen();
                        Dimension min = window.getMinimumSize();
                        window.setSize(Math.max(min.width, corner.x - origin.x),
                            Math.max(min.height, corner.y - origin.y));
                        // Lays out the window's contents again for the new size.
                        window.validate();
                    }
                }
            };
            addMouseMotionListener(resizer);
        }

        @Override
        public Dimension getPreferredSize() {
            return SIZE;
        }

        /**
         * Draws the diagonal rows of grip dots.
         */
        @Override
        protected void paintComponent(Graphics g) {
            Color shadow = UIManager.getColor("controlShadow");
            Color light = UIManager.getColor("controlLtHighlight");
            // Dots start three pixels in from the right and bottom edges and are spaced 4 pixels
            // apart.
            int right = getWidth() - 3;
            int bottom = getHeight() - 3;
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col <= row; col++) {
                    int x = right - col * 4;
                    // For each row the dots lie on one diagonal, row * 4 pixels from the corner.
                    // Row 0 has one dot and row 2 has three.
                    int y = bottom - (row - col) * 4;
                    g.setColor(light);
                    // The highlight square sits one pixel down and right of the shadow square. The
                    // shadow is drawn second, so it wins where they overlap.
                    g.fillRect(x - 1, y - 1, 2, 2);
                    g.setColor(shadow);
                    g.fillRect(x - 2, y - 2, 2, 2);
                }
            }
        }
    }
}
