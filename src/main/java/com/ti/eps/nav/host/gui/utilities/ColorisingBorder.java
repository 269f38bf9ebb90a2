/*
 * Wraps another border and paints it tinted by a colour: the wrapped border draws into an
 * offscreen image through a ColorisingComposite, and the image is then copied onto the component.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.border.Border;

public class ColorisingBorder implements Border {
	private Composite composite;
	private Border border;
	private BufferedImage image;

	public ColorisingBorder(Border border, Color color) {
		this.border = border;
		this.composite = new ColorisingComposite(color);
	}

	public Border getBorder() {
		return border;
	}

	public boolean isBorderOpaque() {
		return border.isBorderOpaque();
	}

	public Insets getBorderInsets(Component c) {
		return border.getBorderInsets(c);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {
		// A fresh transparent image on each paint keeps earlier pixels from showing through and
		// follows size changes.
		clearImage(width, height);

		Graphics2D g2d = (Graphics2D) image.getGraphics();
		g2d.setComposite(composite);

		border.paintBorder(c, g2d, 0, 0, width, height);

		g2d.dispose();

		// Copies the image one to one into the target rectangle at x, y.
		g.drawImage(image, x, y, x + width, y + height, 0, 0, width, height,
				null);
	}

	private void clearImage(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}
}
