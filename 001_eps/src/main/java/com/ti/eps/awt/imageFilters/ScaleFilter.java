package com.ti.eps.awt.imageFilters;

import java.awt.image.BufferedImage;

/**
 * Scales an image by a factor in each direction.
 */
public class ScaleFilter extends FilterOp {

    private final double xScale;
    private final double yScale;

    public ScaleFilter(double xScale, double yScale) {
        this.xScale = xScale;
        this.yScale = yScale;
    }

    @Override
    public BufferedImage filter(BufferedImage source) {
        return scale(source, (int) Math.round(source.getWidth() * xScale),
            (int) Math.round(source.getHeight() * yScale));
    }
}
