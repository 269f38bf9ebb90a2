package com.ti.eps.nav.host.gui.roster;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label showing an icon on a patch of colour, the colour giving a status; no patch without a
 * colour.
 */
public class ColoredIconLabel extends JLabel {

	private Color color;

	public ColoredIconLabel(Icon icon) {
		super(icon);
	}

	public Color getColor() {
		return color;
	}

	/**
	 * @param color the colour behind the icon, or null for none.
	 */
	public void setColor(Color color) {
		this.color = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (color != null) {
			Insets insets = getInsets();
			g.setColor(color);
			// The patch fills the area inside the insets with 8-pixel corner arcs. It is painted
			// before super, so the icon draws on top of it.
			g.fillRoundRect(insets.left, insets.top, getWidth() - insets.left - insets.right,
					getHeight() - insets.top - insets.bottom, 8, 8);
		}
		super.paintComponent(g);
	}
}
