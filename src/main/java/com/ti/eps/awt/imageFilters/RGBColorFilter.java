package com.ti.eps.awt.imageFilters;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Copies an image into plain RGB colour, without transparency or a palette, as the image
 * writers expect.
 */
public class RGBColorFilter extends FilterOp {

    @Override
    public BufferedImage filter(BufferedImage source) {
        BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(),
            BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        // TYPE_INT_RGB holds no alpha, so transparent pixels are laid over white rather than left
        // black.
        g.drawImage(source, 0, 0, Color.WHITE, null);
        g.dispose();
        return result;
    }
}
