package com.ti.eps.awt.imageFilters;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies chains of filters to images.
 */
public class FilterUtilities {

    private static final Logger log = Logger.getLogger(FilterUtilities.class.getName());

    /** Tracks image loading when the caller gives no component. */
    private static final Component TRACKER_COMPONENT = new Component() {
        // Component is Serializable, so the anonymous subclass declares its own version id.
        private static final long serialVersionUID = 1L;
    };

    /**
     * The outcome of filtering an image.
     */
    public static class Result {
        private final BufferedImage destination;

        Result(BufferedImage destination) {
            this.destination = destination;
        }

        /**
         * @return the image the last filter made.
         */
        public BufferedImage getDestinationImage() {
            return destination;
        }
    }

    private FilterUtilities() {
    }

    /**
     * Filters an image through the filters in order.
     */
    public static Result applyFilter(Image image, FilterOp... filters) {
        // MediaTracker needs some component, and this shared placeholder serves when the caller
        // gives none.
        return applyFilter(TRACKER_COMPONENT, image, filters);
    }

    /**
     * Filters an image through the filters in order, first waiting until the image is loaded.
     *
     * @param component the component that shows the result, used to track the loading.
     */
    public static Result applyFilter(Component component, Image image, FilterOp... filters) {
        // A BufferedImage input is used as it is, so with no filters the result is the caller's
        // own image.
        BufferedImage result = toBufferedImage(component, image);
        for (FilterOp filter : filters) {
            result = filter.filter(result);
        }
        return new Result(result);
    }

    private static BufferedImage toBufferedImage(Component component, Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(image, 0);
        try {
            // Blocks until the image loads or fails. On interrupt the flag is restored and
            // whatever has loaded is drawn.
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            log.log(Level.FINE, "interrupted while loading an image", e);
            Thread.currentThread().interrupt();
        }
        // getWidth and getHeight return -1 while the size is unknown, for example after a failed
        // load. The result is then 1x1.
        BufferedImage result = new BufferedImage(Math.max(1, image.getWidth(null)),
            Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }
}
