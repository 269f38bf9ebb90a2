/*
 * Tints source pixels by a fixed colour, scaling each colour channel and ignoring the
 * destination's existing pixels; the composite serves as its own context.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.Color;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class ColorisingComposite implements Composite, CompositeContext {
	private Color color;

	public ColorisingComposite(Color color) {
		this.color = color;
	}

	public CompositeContext createContext(ColorModel srcColorModel,
			ColorModel dstColorModel, RenderingHints hints) {
		return this;
	}

	public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
		int[] rgba = new int[4];
		int[] rgbaOut = new int[4];

		for (int y = dstIn.getMinY(); y < dstIn.getMinY() + dstIn.getHeight(); y++) {
			for (int x = dstIn.getMinX(); x < dstIn.getMinX()
					+ dstIn.getWidth(); x++) {
				rgba = src.getPixel(x, y, rgba);

				// Each channel is multiplied by the tint channel and shifted right by 8, e.g.
				// source red 200 with tint red 128 gives 25600 >> 8 = 100; alpha is copied
				// unchanged.
				rgbaOut[0] = (rgba[0] * color.getRed()) >> 8 & 0xff;
				rgbaOut[1] = (rgba[1] * color.getGreen()) >> 8 & 0xff;
				rgbaOut[2] = (rgba[2] * color.getBlue()) >> 8 & 0xff;
				rgbaOut[3] = rgba[3];

				dstOut.setPixel(x, y, rgbaOut);
			}
		}
	}

	public void dispose() {
		// do nothing
	}
}
