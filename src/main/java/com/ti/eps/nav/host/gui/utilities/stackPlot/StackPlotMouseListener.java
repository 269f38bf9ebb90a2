package com.ti.eps.nav.host.gui.utilities.stackPlot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Follows mouse drags over a plot painter in its drag info and repaints it while a drag lasts.
 */
class StackPlotMouseListener extends MouseAdapter {

    private final PlotPainter painter;

    StackPlotMouseListener(PlotPainter painter) {
        this.painter = painter;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Only drags set the flag, so a plain click's release does not repaint.
        painter.dragInfo.dragging = true;
        painter.dragInfo.currentPosition = e.getPoint();
        painter.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (painter.dragInfo.dragging) {
            painter.dragInfo.dragging = false;
            // Repaints once more so that whatever was drawn for the drag goes away.
            painter.repaint();
        }
    }
}
