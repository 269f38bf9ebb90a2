package com.ti.eps.awt.imageFilters;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

/**
 * Scales an image by a factor in each direction, taking the nearest source pixel, so a captured
 * calculator screen keeps sharp pixels.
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
        // A null destination lets AffineTransformOp size a new image, so 96x64 at 2 by 3 gives
        // 192x192. A zero scale cannot be inverted and throws ImagingOpException.
        return new AffineTransformOp(AffineTransform.getScaleInstance(xScale, yScale),
            AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(source, null);
    }
}
