package com.ti.eps.awt.imageFilters;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Cuts a rectangle out of an image. Parts of the rectangle outside the image stay empty.
 */
public class CropFilter extends FilterOp {

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public CropFilter(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public BufferedImage filter(BufferedImage source) {
        // Width and height must be positive, or the BufferedImage constructor throws
        // IllegalArgumentException.
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        // Drawing at (-x, -y) puts source pixel (x, y) at the origin. Areas the source does not
        // cover stay transparent.
        g.drawImage(source, -x, -y, null);
        g.dispose();
        return result;
    }
}
