/*
 * Checks the sizes and pixels that FilterUtilities.applyFilter gives for scaling, bounding,
 * filling, cropping and inverting, and the byte layout ImageReaderWriter writes for the picture
 * file type. Each case builds an image in memory, runs the filters on it and reads the destination
 * image of the result.
 */
package com.ti.eps.awt.imageFilters;

import static org.junit.Assert.assertEquals;

import com.ti.eps.awt.imageIO.ImageReaderWriter;
import com.ti.eps.nav.host.gui.utilities.InvertFilter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Output of the image filters and of the picture file writer.
 */
public class FilterUtilitiesTest {

    /**
     * Runs the filters over a blank RGB image, since callers only check the result's dimensions.
     */
    private static BufferedImage size(int width, int height, FilterOp... filters) {
        return FilterUtilities.applyFilter(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB),
            filters).getDestinationImage();
    }

    private static void assertSize(int width, int height, BufferedImage image) {
        // Comparing one "WxH" string makes a failure show width and height together.
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void filtersGiveTheirOutputSizes() {
        assertSize(200, 100, size(100, 50, new ScaleFilter(2.0, 2.0)));
        // A 200x100 image bounded by 50x50 scales by a quarter to 50x25, keeping its 2:1 ratio;
        // the next case is already inside the bound, so it keeps 30x20 and is not enlarged.
        assertSize(50, 25, size(200, 100, new BoundedSizeFilter(50, 50)));
        assertSize(30, 20, size(30, 20, new BoundedSizeFilter(50, 50)));
        // Filling from 30x15 scales by 100/30, so the height becomes 15 × 100/30 = 50.
        assertSize(100, 50, size(30, 15, new FillAndMaintainAspectRatioFilter(100, 100)));
        assertSize(96, 63, size(120, 80, new CropFilter(0, 0, 96, 63), new InvertFilter()));
        // Bounding then filling fits the area whatever the size.
        assertSize(60, 30, size(400, 200, new BoundedSizeFilter(60, 60),
            new FillAndMaintainAspectRatioFilter(60, 60)));
    }

    @Test
    public void scaleKeepsScreenPixelsSharp() {
        BufferedImage screen = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        screen.setRGB(0, 0, 0xffffff);
        BufferedImage scaled = FilterUtilities.applyFilter(screen, new ScaleFilter(2.0, 2.0)).getDestinationImage();
        assertEquals(0xffffff, scaled.getRGB(1, 1) & 0xffffff);
        // Doubling maps source column 1 onto columns 2 and 3, so the pixel at the white-to-black
        // edge stays pure black with no blending; the masks drop alpha.
        assertEquals(0, scaled.getRGB(2, 1) & 0xffffff);
    }

    @Test
    public void invertAndPictureFileMarkDarkPixels() throws Exception {
        BufferedImage white = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        white.getGraphics().fillRect(0, 0, 96, 64);
        white.setRGB(0, 0, 0);
        BufferedImage inverted = FilterUtilities.applyFilter(white, new InvertFilter()).getDestinationImage();
        assertEquals(0xffffff, inverted.getRGB(0, 0) & 0xffffff);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageReaderWriter.write(white, "image/8XI", out);
        byte[] file = out.toByteArray();
        // Header, comment, length, variable header, picture data with its size, checksum.
        assertEquals(11 + 42 + 2 + 13 + 2 + 758 + 2, file.length);
        assertEquals("**TI83F*", new String(file, 0, 8, "US-ASCII"));
        // The one black pixel is the high bit of the first picture byte.
        assertEquals(0x80, file[11 + 42 + 2 + 13 + 2 + 2] & 0xff);
    }
}
