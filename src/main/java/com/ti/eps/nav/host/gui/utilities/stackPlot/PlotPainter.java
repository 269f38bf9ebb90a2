package com.ti.eps.nav.host.gui.utilities.stackPlot;

import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

/**
 * Base of the components that paint the model of a <code>StackPlot</code>. It keeps the layout
 * of the last paint in {@link PlotInfo}: the plot rectangle, the x axis at
 * <code>bottomOfColumnsY</code> with the labels under it, and the mapping between data values,
 * bin numbers and pixels.
 */
public abstract class PlotPainter extends JComponent {

    /** Space in pixels around the plot rectangle. */
    private static final int MARGIN = 4;

    /** How far in pixels from a tick a point still counts as on it. */
    private static final int DIVIDER_TOLERANCE = 2;

    /** Lets a value that lies on a bin edge through rounding fall into the upper bin. */
    private static final double EPSILON = 1e-9;

    /**
     * The plot this painter draws; its model supplies the window, the interval and the data at
     * every layout.
     */
    private final StackPlot stackPlot;

    /**
     * Filled by setup for each paint, so hit tests and tooltips use the layout of the last paint.
     */
    final PlotInfo plotInfo = new PlotInfo();

    final DragInfo dragInfo = new DragInfo();

    PlotPainter(StackPlot stackPlot) {
        this.stackPlot = stackPlot;
        // getToolTipText(MouseEvent) is only asked of registered components.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public StackPlot getStackPlot() {
        return stackPlot;
    }

    /** Returns the font scaled by the activity center's font scale. */
    public Font getScaledFont() {
        return GuiUtils.scaleFont(stackPlot.getFont(), Activities.getFontScale());
    }

    /** Returns the part of the plot under <code>p</code>. */
    public abstract GraphRegion getGraphRegion(Point p);

    /**
     * True when the model's values are counted in bins of its interval; a zero interval stacks each
     * value at its own place.
     */
    protected boolean isHistogramMode() {
        // A zero or negative interval counts as continuous plotting.
        return stackPlot.getModel().getFreqScale().doubleValue() > 0;
    }

    /**
     * Layout of the last paint. Values map linearly from [min, max) of the model onto the width of
     * the plot rectangle; bin <i>n</i> starts at min + <i>n</i> * interval.
     */
    class PlotInfo {
        Dimension windowSize = new Dimension();
        Rectangle plotRectangle = new Rectangle();
        /** Right edge of the plot rectangle. */
        int maxX;
        /** y of the x axis, the foot of the columns. */
        int bottomOfColumnsY;
        /** Baseline of the column labels. */
        int xLabelY;
        /** Width in pixels a column label needs. */
        int minWidthPerCol;
        boolean histogramMode;
        /** max - min of the model. */
        double plotRange;
        /** Pixels from one tick to the next. */
        double deltaPerTick;
        int binPixelWidth;
        /** Ticks from min up to max; none when plotting continuously. */
        int numVisibleTicks;
        private double min;
        private double interval;
        private double pixelsPerUnit;
        private int indicatorHeight;
        private int indicatorWidth;

        /** Lays out the plot for the painter's current size, font and model window. */
        void setup(FontMetrics fontMetrics) {
            StackPlotModel model = stackPlot.getModel();
            int rowDepth = fontMetrics.getHeight();
            windowSize = getSize();
            // The width of "-1000000" in the current font sets how much room each column label
            // gets.
            minWidthPerCol = fontMetrics.stringWidth("-1000000");
            // The right margin holds the label of max, drawn right of the last tick.
            plotRectangle = new Rectangle(MARGIN, MARGIN, windowSize.width - 2 * MARGIN - minWidthPerCol,
                    windowSize.height - 2 * MARGIN);
            // Exclusive right edge: a point at maxX lies outside the plot rectangle.
            maxX = plotRectangle.x + plotRectangle.width;
            // Under the axis: the 8 pixel tick band and two text rows, enough for a fraction label.
            bottomOfColumnsY = plotRectangle.y + plotRectangle.height - 8 - 2 * rowDepth;
            xLabelY = bottomOfColumnsY + 8 + fontMetrics.getAscent();

            min = model.getMinFreqVal().doubleValue();
            plotRange = model.getMaxFreqVal().doubleValue() - min;
            interval = model.getFreqScale().doubleValue();
            // When max equals min, plotRange is 0 and double division gives an infinite or NaN
            // scale rather than throwing.
            pixelsPerUnit = plotRectangle.width / plotRange;
            histogramMode = isHistogramMode();
            if (histogramMode) {
                // For example, a 400 pixel wide plot over [0, 10) with interval 2 gives
                // pixelsPerUnit 40, deltaPerTick 80, 6 ticks and bins 80 pixels wide.
                deltaPerTick = interval * pixelsPerUnit;
                // The +1 counts the tick at min as well as the one at max; EPSILON keeps a
                // quotient such as 4.9999999 from losing the tick at max.
                numVisibleTicks = (int) Math.floor(plotRange / interval + EPSILON) + 1;
                // Truncated, so a bin can be up to one pixel narrower than the tick spacing.
                binPixelWidth = (int) deltaPerTick;
            } else {
                // Continuous plotting uses one span across the whole width, no ticks, and columns
                // one pixel wide.
                deltaPerTick = plotRectangle.width;
                numVisibleTicks = 0;
                binPixelWidth = 1;
            }
        }

        /** Returns the histogram bin of <code>value</code>; 0 when plotting continuously. */
        int getBinNumber(Number value) {
            if (!histogramMode) {
                return 0;
            }
            // With min 0 and interval 2, the value 3.9 falls in bin 1 and 4 falls in bin 2; a
            // value below min gives a negative bin.
            return (int) Math.floor((value.doubleValue() - min) / interval + EPSILON);
        }

        /** Returns the value at tick <code>bin</code>. */
        MathNumber getBinValue(int bin) {
            return stackPlot.getModel().getFreqVal(bin);
        }

        int getXFromBinNumber(int bin) {
            // Rounded per tick so that ticks never drift; bin 3 at 80 pixels per tick lands 240
            // pixels right of the plot's left edge.
            return plotRectangle.x + (int) Math.round(bin * deltaPerTick);
        }

        int getXFromDataValue(Number value) {
            return plotRectangle.x + (int) Math.round((value.doubleValue() - min) * pixelsPerUnit);
        }

        Number getDataValueFromX(int x) {
            // Inverse of getXFromDataValue, without rounding, so the result can fall between data
            // values.
            return new Double(min + (x - plotRectangle.x) / pixelsPerUnit);
        }

        int getIndicatorHeight() {
            return indicatorHeight;
        }

        void setIndicatorHeight(int indicatorHeight) {
            this.indicatorHeight = indicatorHeight;
        }

        int getIndicatorWidth() {
            return indicatorWidth;
        }

        void setIndicatorWidth(int indicatorWidth) {
            this.indicatorWidth = indicatorWidth;
        }
    }

    /** Where a mouse drag over the painter is, while it lasts. */
    class DragInfo {
        Point currentPosition = new Point();
        boolean dragging;

        boolean isDragging() {
            return dragging;
        }
    }

    /**
     * What a screen point falls on in the last layout: the column (bin), the stack row counted up
     * from the axis, and the tick it is on, if any.
     */
    class PointToBinData {
        private int binNumber = -1;
        private int dividerNumber = -1;
        private int rowNumber;

        PointToBinData(Point p) {
            // The first tick within DIVIDER_TOLERANCE wins, which matters when ticks are fewer
            // than 5 pixels apart.
            for (int i = 0; i < plotInfo.numVisibleTicks; i++) {
                if (Math.abs(p.x - plotInfo.getXFromBinNumber(i)) <= DIVIDER_TOLERANCE) {
                    dividerNumber = i;
                    break;
                }
            }
            if (p.x >= plotInfo.plotRectangle.x && p.x < plotInfo.maxX) {
                // Reached only when p.x is at or right of the left edge, so the cast truncates a
                // non-negative quotient; in continuous mode the whole width is bin 0.
                binNumber = plotInfo.histogramMode ? (int) ((p.x - plotInfo.plotRectangle.x) / plotInfo.deltaPerTick) : 0;
            }
            // Skipped until an indicator height is set, which avoids dividing by zero; integer
            // division truncates toward zero, so points just below the axis also get row 0.
            if (plotInfo.indicatorHeight > 0) {
                rowNumber = (plotInfo.bottomOfColumnsY - p.y) / plotInfo.indicatorHeight;
            }
        }

        /** Returns the bin under the point, or -1 left or right of the plot. */
        int getBinNumber() {
            return binNumber;
        }

        boolean isOnDivider() {
            return dividerNumber != -1;
        }

        int getDividerNumber() {
            return dividerNumber;
        }

        int getRowNumber() {
            return rowNumber;
        }
    }
}
