package com.ti.eps.nav.host.gui.utilities.stackPlot;

import com.ti.eps.calc.math.Fraction;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityCenterSettings;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JToolTip;

/**
 * Paints <code>StackPlotModels</code> either as a histogram of discrete bins
 * or as continuous stacks of indicators.
 * The bins of a histogram are sorted by bin number.
 */

class HistogramPainter extends PlotPainter {
  /**
   * Width (in pixels) of a labeled divider.
   */
  private static final int LABELED_TICK_WIDTH = 3;

  /**
   * Width (in pixels) of a grid line.
   */
  private static final int UNLABELED_TICK_WIDTH = 1;

  /**
   * Maps a bin number to all model elements that fall into it; kept sorted by bin number, so
   * painting and lookups walk the bins left to right. It is cleared and refilled on every paint.
   */
  private Map<Integer, List> bins = new TreeMap<Integer, List>();

  private StackPlotMouseListener mouseHandler = new StackPlotMouseListener(
                                                  this);

  /**
   * Never read or written by the painter itself.
   */
  private StringBuffer sb = new StringBuffer();

  /**
   * Constructs a new HistogramPainter and registers listeners.
   * 
   * @param newPlot
   *          the plot to be painted.
   */
  public HistogramPainter(StackPlot newPlot) {
    super(newPlot);
    // The same handler object gets both click and motion events, so any state it keeps is shared
    // between them.
    addListeners();
  }

  /**
   * Registers listeners to be notified of user action.
   */
  private void addListeners() {
    this.addMouseListener(mouseHandler);
    this.addMouseMotionListener(mouseHandler);
  }

  /**
   * Returns the part of the plot under screen location <code>p</code>
   * 
   * @param p
   *          the pixel location to be examined
   * @return an element of the enumeration <code>GraphRegion</code>
   */
  @Override
  public GraphRegion getGraphRegion(Point p) {
    GraphRegion rc;
    PointToBinData pointData = new PointToBinData(p);
    // The order of the tests matters: anything below the plot rectangle is the border, then the
    // label band at 8 or more pixels under the axis, then the 16-pixel tick band around the axis,
    // then the columns. Moving a test changes which region wins where the bands overlap.
    if (p.getY() > plotInfo.plotRectangle.getY()
                   + plotInfo.plotRectangle.getHeight()) {
      rc = GraphRegion.GRAPH_BORDER;
    } else if (p.getY() >= plotInfo.bottomOfColumnsY + 8) {
      rc = GraphRegion.COLUMN_LABELS;
    } else if (p.getY() >= plotInfo.bottomOfColumnsY - 8) {
      if (pointData.isOnDivider()) {
        rc = GraphRegion.X_AXIS_TICK;
      } else {
        rc = GraphRegion.X_AXIS_NON_TICK;
      }
    } else if (pointData.isOnDivider()) {
      rc = GraphRegion.COLUMN_EDGE;
    } else if (pointData.getBinNumber() != -1) {
      rc = GraphRegion.COLUMN_DATA;
    } else {
      rc = GraphRegion.GRAPH_BACKGROUND;
    }
    return rc;
  }

  /**
   * Paints the histogram whenever Swing calls this method.
   * 
   * @param g2
   *          the graphics context to use to draw on
   */
  @Override
  public void paintComponent(Graphics g2) {
    super.paintComponent(g2);
    Graphics2D g = (Graphics2D) g2;
    g.setFont(getScaledFont());
    FontMetrics fontMetrics = g.getFontMetrics();
    plotInfo.setup(fontMetrics);
    StackPlot stackPlot = getStackPlot();
    StackPlotModel model = stackPlot.getModel();
    Color fgColor = stackPlot.getForeground();
    Color bgColor = stackPlot.getBackground();
    Color gridColor = ActivityCenterSettings.getGridColor();
    int rowDepth = fontMetrics.getHeight();

    paintBackground(g, bgColor);
    // Bins from the previous paint have to go before the setup methods add to them; otherwise the
    // counts would grow on every repaint.
    bins.clear();

    int maxNumWholeIndicators;
    int numDataItems;
    if (plotInfo.histogramMode) {
      numDataItems = setupHistogramBins(model);
    } else {
      numDataItems = setupContinuousBins(model);
    }
    // Two text rows are held back above the columns for the count and the overflow arrow. Example:
    // an axis at y=300 with 15-pixel rows leaves 270 pixels.
    double availableHeight = (plotInfo.bottomOfColumnsY - 2 * rowDepth);
    // With an empty model numDataItems is 0, so this gives positive infinity rather than an
    // exception, and the indicator then picks its largest height.
    double heightPerItem = availableHeight / numDataItems;
    PlotIndicator indicator = stackPlot.getPlotIndicator();
    plotInfo.setIndicatorHeight(indicator.getBestFitHeight(heightPerItem));
    Image indicatorImage = indicator.getBestFitImage(heightPerItem);
    // The tallest column that can still be drawn whole; larger bins are cut to this and marked
    // with an arrow by paintBinCount.
    maxNumWholeIndicators = (int) (availableHeight / plotInfo
      .getIndicatorHeight());
    g.setColor(fgColor);
    paintGrid(g, gridColor);

    if (plotInfo.histogramMode) {
      // Data is painted before the count, ticks and border, so those stay on top of the columns.
      paintHistogramData(g, bgColor, indicator, maxNumWholeIndicators, indicatorImage);
    } else {
      paintContinuousData(g, bgColor, model, indicator, maxNumWholeIndicators, indicatorImage);
    }
    paintBinCount(g, fontMetrics, stackPlot, fgColor, rowDepth, maxNumWholeIndicators);
    paintTicksAndLabels(g, fontMetrics, model, fgColor, gridColor);
    paintBorder(g, fgColor);
  }

  /**
   * Writes a background for the histogram.
   * 
   * @param g
   *          the graphics object to draw with
   * @param bgColor
   *          the background color to use
   */
  private void paintBackground(Graphics2D g, Color bgColor) {
    g.setColor(bgColor);
    g.fillRect(0, 0, plotInfo.windowSize.width, plotInfo.windowSize.height);
  }

  /**
   * Paints the count above each bin and, for bins taller than the plot, an
   * arrow marker.
   * 
   * @param g
   *          The graphics context to use to draw on
   * @param fontMetrics
   *          font metrics used to measure the count
   * @param stackPlot
   *          the plot, asked whether counts are shown
   * @param fgColor
   *          the color to paint with
   * @param rowDepth
   *          the height of a text row
   * @param maxNumWholeIndicator
   *          the most indicators that fit into a column
   */
  private void paintBinCount(Graphics2D g, FontMetrics fontMetrics,
                             StackPlot stackPlot, Color fgColor, int rowDepth,
                             int maxNumWholeIndicator) {
    Integer binLength;
    Rectangle elementRect;
    int x;
    int centerX;
    String binCount;
    int binCountWidth;
    int binCountHeight;
    for (Integer binNumber : bins.keySet()) {
      binLength = bins.get(binNumber).size();
      // Never read; the count always shows the full bin length.
      int numIndicators = binLength > maxNumWholeIndicator ? maxNumWholeIndicator
        : binLength;
      x = plotInfo.getXFromBinNumber(binNumber);
      elementRect = new Rectangle();
      setupRectangleX(elementRect, x);
      centerX = elementRect.x + elementRect.width / 2;
      g.setPaint(fgColor);
      binCount = String.valueOf(binLength);
      binCountWidth = (int) fontMetrics.getStringBounds(binCount, g).getWidth();
      // The baseline of the count sits just above the top of the column. A column taller than the
      // plot, or a baseline above the first row, is pinned to the first row.
      binCountHeight = plotInfo.bottomOfColumnsY - plotInfo.getIndicatorHeight()
                       * binLength;
      if (binCountHeight < rowDepth || binLength > maxNumWholeIndicator) {
        binCountHeight = rowDepth;
      }
      if (stackPlot.isShowingCountPerColumn()) {
        g.drawString(binCount, centerX - binCountWidth / 2, binCountHeight);
      }
      if (binLength > maxNumWholeIndicator) {
        // The arrow box is 80% of a text row. Example: a 15-pixel row gives 12.0, which is then
        // used as 12.
        double rectSize = ((double) rowDepth) * 0.8;
        g.drawRect(centerX - (int) rectSize / 2, binCountHeight + 2,
          (int) rectSize, 1);
        binCountHeight += 4;
        // The clip confines the triangle to the box under the bar. The old clip must be restored,
        // or later drawing would also be cut.
        Shape clip = g.getClip();
        g.clip(new Rectangle2D.Float(centerX - (int) rectSize / 2 + 2,
          binCountHeight + 1, (int) rectSize - 4, (int) rectSize));
        GeneralPath path = new GeneralPath();
        path.moveTo(centerX, binCountHeight);
        path.lineTo(centerX + (((int) rectSize / 2)), binCountHeight + (int) rectSize / 2);
        path.lineTo(centerX - (((int) rectSize / 2)), binCountHeight + (int) rectSize / 2);
        path.lineTo(centerX, binCountHeight);
        g.fill(path);
        g.setClip(clip);
        g.drawRect(centerX - 1, binCountHeight + ((int) rectSize / 2) - 2, 1,
          (int) rectSize / 2);
      }
    }
  }

  /**
   * Paints the indicators of every bin at the x position of its data value.
   * 
   * @param g
   *          the graphics context to draw on
   * @param bgColor
   *          the background color
   * @param model
   *          the model supplying the binned data
   * @param indicator
   *          the indicator to paint
   * @param maxNumWholeIndicators
   *          the most indicators that fit into a column
   * @param indicatorImage
   *          the image used for image indicators
   */
  private void paintContinuousData(Graphics2D g, Color bgColor, StackPlotModel model,
                        PlotIndicator indicator, int maxNumWholeIndicators,
                        Image indicatorImage) {
    Integer binLength;
    int x;
    for (List bin : model.getBinedData()) {
      binLength = bin.size();
      // Only the first element is read to place the bin, so every element of a model bin must
      // share one value, and an empty bin would throw.
      Number value = model.getValueOfModelElement(bin.get(0));
      x = plotInfo.getXFromDataValue(value);
      paintIndicators(g, bgColor, indicator, maxNumWholeIndicators, indicatorImage,
        binLength, x);
    }
  }

  /**
   * Paints the indicators of every histogram bin.
   * 
   * @param g
   *          the graphics context to draw on
   * @param bgColor
   *          the background color
   * @param indicator
   *          the indicator to paint
   * @param maxNumWholeIndicators
   *          the most indicators that fit into a column
   * @param indicatorImage
   *          the image used for image indicators
   */
  private void paintHistogramData(Graphics2D g, Color bgColor, PlotIndicator indicator,
      int maxNumWholeIndicators, Image indicatorImage) {
    int x;
    for (Integer binNumber : bins.keySet()) {
      x = plotInfo.getXFromBinNumber(binNumber);
      paintIndicators(g, bgColor, indicator, maxNumWholeIndicators, indicatorImage,
        bins.get(binNumber).size(), x);
    }
  }

  /**
   * Paints horizontal grid lines and, in histogram mode, dashed vertical lines
   * at the ticks.
   * 
   * @param g
   *          the graphic context to draw on
   * @param gridColor
   *          the color to use for the vertical grid lines
   */
  private void paintGrid(Graphics2D g, Color gridColor) {
    int rectangleHeight;
    // Grid lines are spaced every five indicator heights, going up from the axis while y is still
    // 0 or more. This relies on the indicator height being positive, which the fixed heights of a
    // paint indicator ensure.
    int gridSectionSize = 5 * plotInfo.getIndicatorHeight();
    rectangleHeight = plotInfo.bottomOfColumnsY - gridSectionSize;
    for (; rectangleHeight >= 0; rectangleHeight -= gridSectionSize) {
      g.drawRect((int) plotInfo.plotRectangle.getX(), rectangleHeight,
                 (int) plotInfo.plotRectangle.getWidth(), UNLABELED_TICK_WIDTH);
    }
    // This loop draws the same lines again at the same places.
    rectangleHeight = plotInfo.bottomOfColumnsY - gridSectionSize;
    for (; rectangleHeight >= 0; rectangleHeight -= gridSectionSize) {
      g.drawRect((int) plotInfo.plotRectangle.getX(), rectangleHeight,
                 (int) plotInfo.plotRectangle.getWidth(), UNLABELED_TICK_WIDTH);
    }
    g.setColor(gridColor);
    if (plotInfo.histogramMode) {
      Stroke oldGridStroke = g.getStroke();
      g.setStroke(new BasicStroke(0.1f, BasicStroke.CAP_SQUARE,
        BasicStroke.JOIN_ROUND, 1f, new float[] { 2f, 3f }, 0f));
      for (int i = 0; i < plotInfo.numVisibleTicks; i++) {
        int tickPos = (int) (plotInfo.plotRectangle.getX() + (i * plotInfo.deltaPerTick));
        g.drawLine(tickPos,
          0, tickPos, plotInfo.bottomOfColumnsY + 8);
      }
      g.setStroke(oldGridStroke);
    }
  }

  /**
   * Sets the x position and width of a column rectangle, keeping it at least
   * three pixels wide.
   * 
   * @param rect
   *          the rectangle to set up
   * @param x
   *          the left edge of the column
   */
  private void setupRectangleX(Rectangle rect, int x) {
    rect.x = x;
    // Continuous data has no bin width, so each column is one tick wide and then widened to three
    // pixels below.
    rect.width = (plotInfo.histogramMode) ? plotInfo.binPixelWidth : UNLABELED_TICK_WIDTH;

    // Columns are cut off at the right edge of the plot.
    if (rect.x + rect.width > plotInfo.maxX) {
      rect.width = plotInfo.maxX - rect.x;
    }

    // Columns narrower than three pixels are made three wide and moved left by half of their old
    // width, so they stay visible.
    if (rect.width < 3) {
      rect.x -= rect.width / 2;
      rect.width = 3;
    }
  }

  /**
   * Paints one column either as a filled bar or as a stack of images.
   * 
   * @param g
   *          the graphics context to draw on
   * @param fgColor
   *          the color of the bar outline
   * @param indicator
   *          the indicator to paint
   * @param maxNumWholeIndicators
   *          the most indicators that fit into a column
   * @param indicatorImage
   *          the image used for image indicators
   * @param binLength
   *          the number of items in the column
   * @param x
   *          the left edge of the column
   */
  private void paintIndicators(Graphics2D g, Color fgColor, PlotIndicator indicator, int maxNumWholeIndicators,
      Image indicatorImage, Integer binLength, int x) {
    Rectangle elementRect;
    int numIndicators,
    startY,
    yOffset,
    centerX,
    barHeight;
    int barTopY;
    // The column is cut to the most whole indicators that fit; the arrow shows the overflow.
    numIndicators = (binLength > maxNumWholeIndicators) ? maxNumWholeIndicators
      : binLength;
    elementRect = new Rectangle();
    setupRectangleX(elementRect, x);
    centerX = (elementRect.x + (elementRect.width / 2));
    barHeight = plotInfo.getIndicatorHeight() * numIndicators;
    startY = plotInfo.bottomOfColumnsY;
    barTopY = startY - barHeight;
    if (indicator.isPaintIndicator()) {
      g.setPaint(indicator.getPaint());
      g.fillRect(elementRect.x, barTopY, elementRect.width, barHeight);
      // Columns no wider than a labeled tick get no outline, which would cover the fill.
      if (elementRect.width > LABELED_TICK_WIDTH) {
        g.setColor(fgColor);
        g.drawRect(elementRect.x, barTopY, elementRect.width, barHeight);
      }
      // The painted width is stored for the tooltip's hit range in continuous mode, so it always
      // reflects the last column painted.
      plotInfo.setIndicatorWidth(elementRect.width);
    } else {
      for(yOffset = 0; yOffset < numIndicators; yOffset++) {
        g.drawImage(indicatorImage,
          (centerX - (indicatorImage.getWidth(this) / 2)),
          (barTopY + (yOffset * plotInfo.getIndicatorHeight())), this);
      }
      plotInfo.setIndicatorWidth(indicatorImage.getWidth(this));
    }
  }

  /**
   * Paints the label for a column starting at (x, y).
   * 
   * @param g
   *          the graphics context to use to paint the text
   * @param fontMetrics
   *          font metrics to use to measure the text
   * @param model
   *          the model to get the column label information from
   * @param baseY
   *          the y start point for painting the label
   * @param data
   *          the data for the current bin
   * @param x
   *          the x start point for painting the label
   */
  private void paintColumnLabel(Graphics2D g, FontMetrics fontMetrics,
                                StackPlotModel model, int baseY,
                                MathNumber data, int x) {
    // Despite its name, this holds the full line height, not the ascent; the half-height offsets
    // below rest on that.
    int fontAscent = fontMetrics.getHeight();
    int fractionLeftBoundary = x + LABELED_TICK_WIDTH; // it will visually look
                                                       // better to placed over
                                                       // the tick.

    if (data.isFraction()) {
      String signString = data.getFractionSign();
      String wholeUnitsString = data.getFractionUnit();
      String topString = data.getFractionNumerator();
      String bottomString = data.getFractionDenominator();

      // draw sign only if it exists (avoid plus sign at front)
      if (signString.length() > 0) {
        g.drawString(signString, fractionLeftBoundary, baseY + (fontAscent / 2));
        fractionLeftBoundary += fontMetrics.stringWidth(signString);
      }
      // draw number of units only if it exists (avoid several zeros at front of
      // numbers < 1.0)
      if ((wholeUnitsString.length() > 0) && (!wholeUnitsString.equals("0"))) {
        g.drawString(wholeUnitsString, fractionLeftBoundary, baseY + (fontAscent / 2));
        fractionLeftBoundary += fontMetrics.stringWidth(wholeUnitsString)
                                + fontMetrics.stringWidth(" ");
      }
      // draw each the top and bottom of the fraction centered around the
      // division line between the numerator and denominator
      int topWidth = fontMetrics.stringWidth(topString);
      int bottomWidth = fontMetrics.stringWidth(bottomString);
      int h = topWidth > bottomWidth ? topWidth : bottomWidth; // h = fraction
                                                               // width
      g.drawString(topString, fractionLeftBoundary + (h - topWidth) / 2, baseY);
      g.fillRect(fractionLeftBoundary, baseY + fontMetrics.getDescent(),
        h, LABELED_TICK_WIDTH - 1);
      g.drawString(bottomString, fractionLeftBoundary + (h - bottomWidth) / 2,
        baseY + fontAscent);
    } else {
      // Plain numbers longer than the eight characters of "-1000000" are cut to eight characters
      // when they hold a point inside that width and no exponent. Otherwise they are shown in
      // scientific form with up to four decimals, for example 12345678 becomes "1.2346E7".
      DecimalFormat format = new DecimalFormat("0.####E0");
      String label = data.toString();
      if (label.length() > "-1000000".length()) {
        int decimalPointLocation = label.indexOf(".");
        if ((label.indexOf("E") == -1) && (label.indexOf(".") != -1)
            && (label.indexOf(".") < "-1000000".length())) {
          label = label.substring(0, "-1000000".length());
        } else {
          double doubleValue = data.doubleValue();
          label = format.format(doubleValue);
        }
      }
      g.drawString(label, fractionLeftBoundary, baseY + (fontAscent / 2));
    }
  }

  /**
   * Paints X-axis ticks and the labels under them.
   * 
   * @param g
   *          the graphics context to draw on
   */
  private void paintTicksAndLabels(Graphics2D g, FontMetrics fontMetrics, StackPlotModel model,
                                   Color fgColor, Color gridColor) {
    boolean[] whichTicksToLabel = getWhichTicksToLabel();
    int x;
    int baseY;
    MathNumber columnData;
    int minWidthPerCol = plotInfo.minWidthPerCol;
    int numVisibleTicks = plotInfo.numVisibleTicks;
    // At least one tick is always drawn, so the first label still shows when none are visible.
    if (numVisibleTicks < 1) {
      numVisibleTicks = 1;
    }
    boolean firstLabelPaintable = true;
    boolean lastLabelPaintable = true;
    for (int i = 0; i < numVisibleTicks; i++) {
      x = plotInfo.getXFromBinNumber(i);
      int divWidth;
      if (i == 0 || whichTicksToLabel[i]) // is labeled tick
      {
        g.setColor(fgColor);
        divWidth = LABELED_TICK_WIDTH;
        baseY = plotInfo.xLabelY;
        columnData = plotInfo.getBinValue(i);
        // paint column labels for labeled ticks
        if (x + plotInfo.minWidthPerCol <= plotInfo.maxX) {
          paintColumnLabel(g, fontMetrics, model, baseY, columnData, x);
          // If a tick label already showed the model minimum or maximum, it is not drawn again at
          // the ends below.
          if (columnData.equals(model.getMinFreqVal())) {
            firstLabelPaintable = false;
          }
          if (columnData.equals(model.getMaxFreqVal())) {
            lastLabelPaintable = false;
          }
        }
      } else // is unlabeled tick
      {
        g.setColor(gridColor);
        divWidth = UNLABELED_TICK_WIDTH;
      }
      g.fillRect(x - divWidth / 2, plotInfo.bottomOfColumnsY - 8,
                 divWidth, 16);
    }
    // paint end labels if they were not painted as tick labels
    baseY = plotInfo.xLabelY;
    g.setColor(fgColor);
    int divWidth = LABELED_TICK_WIDTH;
    if (firstLabelPaintable) {
      columnData = model.getMinFreqVal();
      x = plotInfo.getXFromBinNumber(0);
      paintColumnLabel(g, fontMetrics, model, baseY, columnData, x);
    }
    // The closing tick at the right edge is always drawn, whether or not the maximum label is
    // shown.
    g.fillRect(plotInfo.maxX - divWidth / 2, plotInfo.bottomOfColumnsY
                                             - 8, divWidth, 16);
    if (lastLabelPaintable) {
      columnData = model.getMaxFreqVal();
      x = plotInfo.maxX;
      paintColumnLabel(g, fontMetrics, model, baseY, columnData, x);
    }
    g.fillRect(plotInfo.maxX - divWidth / 2, plotInfo.bottomOfColumnsY
                                             - 8, divWidth, 16);
  }

  /**
   * Draws lines that follow the mouse during region resizing.
   */
  private void paintDragHints(Graphics2D g, Color gridColor) {
    int x;
    if (dragInfo.isDragging()) {
      g.setColor(gridColor);
      Stroke oldStroke = g.getStroke();
      g.setStroke(new BasicStroke(2, BasicStroke.CAP_SQUARE,
        BasicStroke.JOIN_ROUND, 1f, new float[] { 2f, 3f }, 0f));

      if (dragInfo != null) {
        double range = plotInfo.plotRange;
        DecimalFormat format = new DecimalFormat("000");
        // The step between hint lines comes from the plot range: its three-digit text form taken
        // mod 30, times 10, plus 1. The plus 1 keeps the step from being 0, which would make the
        // loop below never end.
        int tickWidth = Integer.parseInt(format.format(plotInfo.plotRange));
        tickWidth %= 30;
        tickWidth *= 10;
        tickWidth++;
        // The first line is placed at the mouse position modulo the step, so one hint line always
        // passes through the cursor.
        x = plotInfo.plotRectangle.x
            + (dragInfo.currentPosition.x - plotInfo.plotRectangle.x)
            % tickWidth;

        while (x < plotInfo.maxX) {
          g.drawLine(x, 0, x, plotInfo.plotRectangle.height);
          x += tickWidth;
        }
      }
      g.setStroke(oldStroke);
    }
  }

  /**
   * Paints the border around the histogram.
   * 
   * @param g
   *          the graphics object to draw on
   * @param fgColor
   *          the foreground color to paint with
   */
  private void paintBorder(Graphics2D g, Color fgColor) {
    g.setColor(fgColor);
    g.drawRect((int) plotInfo.plotRectangle.getX(), plotInfo.bottomOfColumnsY,
      (int) plotInfo.plotRectangle
        .getWidth(), UNLABELED_TICK_WIDTH);
    g.drawRect((int) plotInfo.plotRectangle.getX(), (int) plotInfo.plotRectangle.getY(),
      UNLABELED_TICK_WIDTH, plotInfo.bottomOfColumnsY - (int) plotInfo.plotRectangle.getY());
  }

  /**
   * Returns true if every two labeled ticks in the <code>boolean</code> array
   * are at least the minimum column label width apart, so that the column
   * labels do not overlap.
   * 
   * @param whichTicksToLabel
   *          a <code>boolean[]</code> with an index for each tick, starting
   *          with the tick at x = <var>0</var>. The <code>boolean</code> value
   *          tells whether the tick is labeled
   * @return <code>true</code> if the labels fit, <code>false</code> otherwise
   */
  private boolean doTicksFit(boolean[] whichTicksToLabel) {
    double pixels = plotInfo.minWidthPerCol;
    // One tick step in pixels, plus one for the tick line.
    int increment = (int) plotInfo.deltaPerTick + UNLABELED_TICK_WIDTH;
    int x = plotInfo.minWidthPerCol;
    for (int i = 0; i < whichTicksToLabel.length; i++) {
      if (whichTicksToLabel[i]) {
        if (x < pixels) {
          return false;
        }
        // After a labeled tick, the gap starts again at one step. A labeled tick only fits if the
        // gap from the last labeled tick reaches minWidthPerCol; the first tick always passes,
        // since the gap starts at minWidthPerCol.
        x = increment;
      } else {
        x += increment;
      }
    }
    return true;
  }

  /**
   * Computes a score for each index and returns the lowest one.
   * 
   * @param record
   *          a <code>double[]</code> to store the computed score for each index
   *          in
   * @param whichTicksToLabel
   *          a <code>boolean[]</code> with each element indicating whether the
   *          index it represents should be painted with a column label
   * @param gcds
   *          a <code>int</code> array to look up the precomputed GCD
   *          relationship between two elements in the array
   * @param position
   *          a <code>double[]</code> containing the computed normalized
   *          position information that can be used to weight the score for an
   *          index
   * @return the lowest score of all labeled inner indices, or
   *         <code>Double.MAX_VALUE</code> if there is none
   */
  private double computeScore(double[] record, boolean[] whichTicksToLabel,
                              int[] gcds, double[] position) {
    double rc = Double.MAX_VALUE;
    // The end points get the largest possible score, so they are never the lowest and are never
    // turned off.
    record[0] = Double.MAX_VALUE; // Can't turn off end points
    record[record.length - 1] = Double.MAX_VALUE;
    final double RATIO = 1.1;
    for (int i = 1; i < record.length - 1; i++) {
      if (i == 0 || i == record.length - 1 || !whichTicksToLabel[i]) {
        record[i] = Double.MAX_VALUE; // This one already is off
      } else {
        double rightValue = 0;
        double leftValue = 0;
        // left
        for (int j = i - 1; j >= 0; j--) {
          if (whichTicksToLabel[j]) {
            // The score rises with the distance to the nearest labeled neighbour, by 1.1 per tick.
            // It is multiplied by the position weight and by the ratio of GCDs with the last
            // index, so "rounder" fractions of the axis score higher and are kept.
            double extraScore = Math.pow(RATIO, i - j);
            extraScore *= position[i];
            extraScore *= (double) gcds[i] / (double) gcds[j];
            leftValue = extraScore;
            break;
          }
        }
        // right
        for (int j = i + 1; j < record.length; j++) {
          if (whichTicksToLabel[j]) {
            double extraScore = Math.pow(RATIO, j - i);
            extraScore *= position[i];
            extraScore *= (double) gcds[i] / (double) gcds[j];
            rightValue = extraScore;
            break;
          }
        }
        record[i] = leftValue + rightValue;
        rc = rc < record[i] ? rc : record[i];
      }
    }
    return rc;
  }

  /**
   * Writes a weight for each index in a <code>double[]</code>.
   * 
   * @param position
   *          the <code>double[]</code> in which to write weights
   * @param start
   *          the index to use as the beginning of an array or sub-array to
   *          update
   * @param end
   *          the index to use as the end of an array or sub-array to update
   */
  private void updatePositionFactors(double[] position, int start, int end) {
    int length = end - start + 1;
    int middle;
    // True when the length is even. Even spans are cut into thirds and odd spans in half, and the
    // split points get extra weight. Spans with a split smaller than 2 end the recursion.
    if (length / 2 == (length + 1) / 2) {
      middle = length / 3;
      if (middle < 2) {
        return;
      }
      // Example: 13 positions have length 13, which is odd, so the middle is 6, and index 6 gets 1
      // + 30/13, about 3.31.
      position[middle + start] = 1 + ((double) (5 * middle) / position.length);
      position[end - middle] = 1 + ((double) (5 * middle) / position.length);
      updatePositionFactors(position, start, start + middle - 1);
      updatePositionFactors(position, start + middle + 1, end - middle - 1);
      updatePositionFactors(position, end - middle + 1, end);
    } else {
      middle = length / 2;
      if (middle < 2) {
        return;
      }
      position[middle + start] = 1 + ((double) (5 * middle) / position.length);
      updatePositionFactors(position, start, start + middle);
      updatePositionFactors(position, start + middle, end);
    }
  }

  /**
   * Labels enough x-axis ticks such that column labels do not overlap.
   */
  private boolean[] getWhichTicksToLabel() {
    int xAxisRes = plotInfo.numVisibleTicks;
    boolean[] whichTicksToLabel = new boolean[xAxisRes];

    for (int i = 0; i < whichTicksToLabel.length; i++) {
      whichTicksToLabel[i] = true; // initially, all ticks are labeled.
    }
    if (doTicksFit(whichTicksToLabel)) {
      return whichTicksToLabel;
    }
    int[] gcds = new int[xAxisRes];
    double[] positionScore = new double[xAxisRes];
    for (int i = 0; i < xAxisRes; i++) {
      // The GCD of the index with the last index measures how simple the fraction i/(n-1) is.
      // Example: with 11 ticks, index 5 has GCD 5, which marks the half-way point.
      gcds[i] = (int) Fraction.getGCD(i, xAxisRes - 1);
      positionScore[i] = 1;
    }
    updatePositionFactors(positionScore, 0, positionScore.length - 1);
    double[] record = new double[xAxisRes];
    double score;
    do {
      score = computeScore(record, whichTicksToLabel, gcds, positionScore);
      // When the lowest score is the end points' maximum, no inner labels are left to remove, so
      // the loop stops even if the labels still do not fit.
      if (score == record[0]) {
        return whichTicksToLabel;
      } else {
        for (int i = 0; i < xAxisRes; i++) {
          if (record[i] == score) {
            // Every tick that ties for the lowest score is turned off in the same pass.
            whichTicksToLabel[i] = false;
          }
        }
      }
    } while (!doTicksFit(whichTicksToLabel));
    return whichTicksToLabel;
  }

  /**
   * @return the size of the largest bin of the model
   */
  private int setupContinuousBins(StackPlotModel model) {
    int maxIncludedIndicators = 0;
    Integer binLength;
    for (List bin : model.getBinedData()) {
      binLength = bin.size();
      if (binLength > maxIncludedIndicators) {
        maxIncludedIndicators = binLength;
      }
    }
    return maxIncludedIndicators;
  }

  /**
   * Groups the model's binned data into histogram bins.
   * 
   * @return the size of the largest histogram bin
   */
  private int setupHistogramBins(StackPlotModel model) {
    int maxIncludedIndicators = 0;
    List includedBin;
    List binedData = model.getBinedData();
    if (binedData != null) {
      for (List bin : (List<List>) binedData) {
        Number value = model.getValueOfModelElement(bin.get(0));
        Integer binNumber = plotInfo.getBinNumber(value);
        // Several model bins can fall into one histogram bin; their elements are merged, and the
        // largest merged size is returned.
        includedBin = bins.get(binNumber);
        if (includedBin == null) {
          includedBin = new ArrayList();
        }
        includedBin.addAll(bin);
        Integer numIncludedValues = includedBin.size();
        if (numIncludedValues > maxIncludedIndicators) {
          maxIncludedIndicators = numIncludedValues;
        }
        bins.put(binNumber, includedBin);
      }
    }
    return maxIncludedIndicators;
  }

  /**
   * Creates and returns an appropriate <code>JToolTip</code> (overridden to
   * apply consistent font scaling).
   * 
   * @return a <code>JToolTip</code> with a scaled font
   * @see #setToolTipText
   */
  @Override
  public JToolTip createToolTip() {
    JToolTip tip = super.createToolTip();
    tip.setFont(GuiUtils.scaleFont(tip.getFont(), Activities.getFontScale()));
    return tip;
  }

  /**
   * Returns the label for the object under mouse event <code>e</code>.
   * 
   * @param e
   *          the intercepted MouseEvent (JToolTip will call this automatically)
   */
  @Override
  public String getToolTipText(MouseEvent e) {
    String rc = null;
    GraphRegion graphRegion = getGraphRegion(e.getPoint());
    PointToBinData pointData = new PointToBinData(e.getPoint());
    if (graphRegion == GraphRegion.COLUMN_DATA) {
      int index = pointData.getRowNumber();
      List list;
      if (plotInfo.histogramMode) {
        list = bins.get(pointData.getBinNumber());
      } else {
        StackPlot stackPlot = getStackPlot();
        StackPlotModel model = stackPlot.getModel();
        list = new ArrayList();
        Object binnedValue;
        Number value;
        double dValue;
        // In continuous mode the hovered items are those whose value falls within the last painted
        // indicator width around the mouse x.
        Number min = plotInfo.getDataValueFromX(e.getX() - (plotInfo.getIndicatorWidth() / 2));
        Number max = plotInfo.getDataValueFromX(e.getX() + (plotInfo.getIndicatorWidth() / 2));
        for (List bin : model.getBinedData()) {
          binnedValue = bin.get(0);
          value = model.getValueOfModelElement(binnedValue);
          dValue = value.doubleValue();
          if ((dValue < min.doubleValue()) || (dValue > max.doubleValue())) {
            continue;
          } else {
            list.addAll(bin);
          }
        }
      }
      // The tooltip shows only when the row under the mouse is inside the stack, but it lists
      // every object of the column, not only that row.
      if (list != null && list.size() > index) {
        rc = getStackPlot().getTooltipFromObjects(list, StackPlotModel.DetailLevel.HIGH);
      }
    } else if (graphRegion == GraphRegion.COLUMN_EDGE || graphRegion == GraphRegion.X_AXIS_TICK) {
      rc = plotInfo.getBinValue(pointData.getDividerNumber()) + "";
    }
    return rc;
  }
}
