/*
 * Holds either a Paint or a set of images for a plotted item, with the images kept sorted tallest
 * first. Given a desired pixel height, it picks the tallest fixed height or image that still fits.
 * It also serves as the ImageObserver for its own height queries.
 */
package com.ti.eps.nav.host.gui.utilities.stackPlot;

import java.awt.Image;
import java.awt.Paint;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Generalizes whatever is being plotted so the plot can calculate proper
 * heights and retrieve appropriate images in various sizes. Images are sorted
 * from largest to smallest.
 * 
 */
public class PlotIndicator implements ImageObserver {
  /**
   * Candidate heights for paint indicators, tallest first; getBestFitHeight relies on this
   * descending order to return the largest fitting height.
   */
  private static int[] DEFAULT_HEIGHTS = new int[] { 64, 48, 32, 24, 16 };

  private Comparator<Image> REVERSE_IMAGE_SIZE_COMPARATOR = new Comparator<Image>() {
    @Override
    public int compare(Image i1, Image i2) {
      // Compares i2 against i1 so sorting puts the tallest image first; heights read before an
      // image loads may be -1.
      return new Integer(i2.getHeight(PlotIndicator.this)).compareTo(i1.getHeight(PlotIndicator.this));
    }
  };

  private Paint paint;

  private Image[] images;

  protected PlotIndicator() {
    super();
  }

  public PlotIndicator(Image[] images) {
    super();
    setImages(images);
  }

  public PlotIndicator(Paint paint) {
    setPaint(paint);
  }

  protected void setImages(Image[] images) {
    Arrays.sort(images, REVERSE_IMAGE_SIZE_COMPARATOR);
    this.images = images;
  }

  protected void setPaint(Paint paint) {
    this.paint = paint;
  }

  public boolean isImageIndicator() {
    return images != null;
  }

  public boolean isPaintIndicator() {
    return paint != null;
  }

  public Paint getPaint() {
    return paint;
  }

  public Image[] getImages() {
    return images;
  }

  /**
   * For a paint indicator, a desired height of 40 returns 32, and anything below 16 falls back to
   * 16.
   */
  public int getBestFitHeight(double desiredHeight) {
    int bestFitHeight = DEFAULT_HEIGHTS[DEFAULT_HEIGHTS.length - 1]; // default to the smallest height
    if (isPaintIndicator()) {
      for (int height : DEFAULT_HEIGHTS) {
        if (desiredHeight >= height) {
          return height;
        }
      }
    } else {
      bestFitHeight = getBestFitImage(desiredHeight).getHeight(this);
    }
    return bestFitHeight;
  }

  public Image getBestFitImage(double desiredHeight) {
    if (!isImageIndicator()) {
      return null;
    }

    Image bestFitImage = images[images.length - 1]; // just choose the smallest
                                                    // image
    for (Image image : images) {
      // Since images are sorted tallest first, the first one not taller than desiredHeight is the
      // largest that fits; with heights 48, 32 and 16, a desired height of 40 picks 32.
      if (desiredHeight >= image.getHeight(this)) {
        bestFitImage = image;
        break;
      }
    }
    return bestFitImage;
  }

  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    // Re-sorts whenever image data arrives, because heights may have been unknown at the last
    // sort; returning false tells AWT that no more updates are wanted.
    setImages(images);
    return false;
  }
}
