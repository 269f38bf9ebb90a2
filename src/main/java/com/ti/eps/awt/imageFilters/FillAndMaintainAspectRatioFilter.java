package com.ti.eps.awt.imageFilters;

import java.awt.image.BufferedImage;

/**
 * Scales an image, up or down, to the largest size that fits an area, keeping its aspect ratio.
 */
public class FillAndMaintainAspectRatioFilter extends FilterOp {

    private final int width;
    private final int height;

    public FillAndMaintainAspectRatioFilter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public BufferedImage filter(BufferedImage source) {
        // Unlike BoundedSizeFilter, this also enlarges. For example, 100x50 into 300x300 gives
        // min(3, 6) = 3, which yields 300x150.
        double factor = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
        return scale(source, (int) (source.getWidth() * factor), (int) (source.getHeight() * factor));
    }
}
