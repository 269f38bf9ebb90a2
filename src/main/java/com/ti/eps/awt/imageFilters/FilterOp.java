package com.ti.eps.awt.imageFilters;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * One step of image filtering: makes a new image from a source image, which it leaves as it is.
 * FilterUtilities applies a chain of them.
 */
public abstract class FilterOp {

    /**
     * @param source the image to filter.
     * @return the filtered image.
     */
    public abstract BufferedImage filter(BufferedImage source);

    /**
     * Draws the source scaled to the given size, at least one pixel each way, into a new image.
     */
    protected static BufferedImage scale(BufferedImage source, int width, int height) {
        // BufferedImage rejects a zero size, so a side rounded down to 0 becomes 1. For example,
        // 1000x10 at 0.05 would give a height of 0.
        BufferedImage result = new BufferedImage(Math.max(1, width), Math.max(1, height),
            BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        // Bilinear blending smooths the result, where ScaleFilter keeps hard pixels. The output is
        // ARGB whatever the source type.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, result.getWidth(), result.getHeight(), null);
        g.dispose();
        return result;
    }
}
