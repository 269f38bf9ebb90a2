/*
 * Makes a new ARGB image the size of the source and sets each of its pixels from the matching
 * source pixel.
 */
package com.ti.eps.nav.host.gui.utilities;

import com.ti.eps.awt.imageFilters.FilterOp;

import java.awt.image.BufferedImage;

/**
 * Inverts the colours of an image, keeping its transparency.
 */
public class InvertFilter extends FilterOp {

    @Override
    public BufferedImage filter(BufferedImage source) {
        BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(),
            BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                // XOR with 0x00ffffff flips the red, green and blue bytes and leaves alpha alone,
                // so 0xff102030 becomes 0xffefdfcf.
                result.setRGB(x, y, source.getRGB(x, y) ^ 0x00ffffff);
            }
        }
        return result;
    }
}
