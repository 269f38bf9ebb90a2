/*
 * Paints the line plot of a stack plot model: it clears the painter, draws both axes with the min
 * and max labels, then marks each bin's count with a small square joined to the one before. It
 * lays out through the shared PlotInfo before painting, and reports only background or border for
 * a point because it has no columns or ticks.
 */
package com.ti.eps.nav.host.gui.utilities.stackPlot;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;

/**
 * The line plot: the count of each value, joined from left to right, over the axis from min to max.
 */
class LinePlotPainter extends PlotPainter {

    LinePlotPainter(StackPlot plot) {
        super(plot);
    }

    @Override
    public GraphRegion getGraphRegion(Point p) {
        return plotInfo.plotRectangle.contains(p) ? GraphRegion.GRAPH_BACKGROUND : GraphRegion.GRAPH_BORDER;
    }

    @Override
    protected boolean isHistogramMode() {
        return false;
    }

    @Override
    public void paintComponent(Graphics g2) {
        super.paintComponent(g2);
        Graphics2D g = (Graphics2D) g2;
        g.setFont(getScaledFont());
        FontMetrics fontMetrics = g.getFontMetrics();
        // Must run before the drawing below, which uses its plot rectangle, axis y and
        // value-to-pixel mapping.
        plotInfo.setup(fontMetrics);
        StackPlotModel model = getStackPlot().getModel();
        g.setColor(getStackPlot().getBackground());
        g.fillRect(0, 0, plotInfo.windowSize.width, plotInfo.windowSize.height);
        g.setColor(getStackPlot().getForeground());

        int left = plotInfo.plotRectangle.x;
        int axisY = plotInfo.bottomOfColumnsY;
        g.drawLine(left, axisY, plotInfo.maxX, axisY);
        g.drawLine(left, plotInfo.plotRectangle.y, left, axisY);
        g.drawString(model.getMinFreqVal().toString(), left, plotInfo.xLabelY);
        g.drawString(model.getMaxFreqVal().toString(), plotInfo.maxX, plotInfo.xLabelY);

        List<List> bins = model.getBinedData();
        // With no bins only the axes show; returning here also keeps maxCount from being zero in
        // the division below.
        if (bins == null || bins.isEmpty()) {
            return;
        }
        int maxCount = 0;
        for (List bin : bins) {
            maxCount = Math.max(maxCount, bin.size());
        }
        // The highest count reaches one text row under the top.
        double pixelsPerCount = (double) (axisY - plotInfo.plotRectangle.y - fontMetrics.getHeight()) / maxCount;
        Point last = null;
        for (List bin : bins) {
            // Each bin's first element gives the x for the whole bin; for example, 3 of maxCount 6
            // over 120 pixels plots 60 pixels above the axis.
            Point p = new Point(plotInfo.getXFromDataValue(model.getValueOfModelElement(bin.get(0))),
                    axisY - (int) Math.round(bin.size() * pixelsPerCount));
            // A 5 by 5 square centred on the point.
            g.fillRect(p.x - 2, p.y - 2, 5, 5);
            if (last != null) {
                g.drawLine(last.x, last.y, p.x, p.y);
            }
            last = p;
        }
    }
}
