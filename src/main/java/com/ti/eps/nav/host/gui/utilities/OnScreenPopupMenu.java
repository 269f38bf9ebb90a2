/*
 * Moves the requested popup position into the invoker's screen area, less the screen insets, so
 * the menu's whole preferred size fits before it is shown. Without a graphics configuration, the
 * position is passed on unchanged.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Popup menu that moves itself to stay fully on the screen of its invoker.
 */
@SuppressWarnings("serial")
public class OnScreenPopupMenu extends JPopupMenu {

    public OnScreenPopupMenu() {
    }

    public OnScreenPopupMenu(String label) {
        super(label);
    }

    @Override
    public void show(Component invoker, int x, int y) {
        GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
        if (gc != null) {
            // The usable screen area, less task bars.
            Rectangle screen = gc.getBounds();
            Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
            screen.x += insets.left;
            screen.y += insets.top;
            screen.width -= insets.left + insets.right;
            screen.height -= insets.top + insets.bottom;

            Point p = new Point(x, y);
            SwingUtilities.convertPointToScreen(p, invoker);
            Dimension size = getPreferredSize();
            // With a screen at x 0 that is 1920 wide and a menu 200 wide, a point at 1800 moves to
            // 1720. The outer max keeps the left edge on screen even when the menu is wider than
            // the screen.
            p.x = Math.max(screen.x, Math.min(p.x, screen.x + screen.width - size.width));
            p.y = Math.max(screen.y, Math.min(p.y, screen.y + screen.height - size.height));
            // The point goes back to invoker coordinates, which is what super.show expects.
            SwingUtilities.convertPointFromScreen(p, invoker);
            x = p.x;
            y = p.y;
        }
        super.show(invoker, x, y);
    }
}
