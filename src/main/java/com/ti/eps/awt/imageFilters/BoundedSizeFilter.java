package com.ti.eps.awt.imageFilters;

import java.awt.image.BufferedImage;

/**
 * Shrinks an image that is larger than a bound to fit within it, keeping its aspect ratio;
 * a smaller image is left as it is.
 */
public class BoundedSizeFilter extends FilterOp {

    private final int maxWidth;
    private final int maxHeight;

    public BoundedSizeFilter(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public BufferedImage filter(BufferedImage source) {
        // The smaller ratio decides, so both sides fit. For example, 400x300 bounded by 200x200
        // gives min(0.5, 0.667) = 0.5, which yields 200x150.
        double factor = Math.min((double) maxWidth / source.getWidth(), (double) maxHeight / source.getHeight());
        // An image already within the bound is returned as the same object, not a copy.
        if (factor >= 1.0) {
            return source;
        }
        return scale(source, (int) (source.getWidth() * factor), (int) (source.getHeight() * factor));
    }
}
