package com.ti.eps.nav.host.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * The rubber band rectangle drawn while the mouse drags a selection; its bounds are the
 * selected area.
 */
@SuppressWarnings("serial")
public class Marquee extends JComponent {

    @Override
    protected void paintComponent(Graphics g) {
        Color color = UIManager.getColor("textHighlight");
        if (color == null) {
            color = Color.BLUE;
        }
        // Alpha 64 of 255, about a quarter opaque, so the area under the band stays visible.
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 64));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(color);
        // The -1 keeps the outline inside the bounds.
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }
}
