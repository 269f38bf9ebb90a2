package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.nav.host.gui.activities.ActivityCenterSettings;
import com.ti.eps.nav.host.gui.activities.Activities;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The shown data of all users above the ruler: a marked point as a dot, stacked on the dots of
 * the same place, and an expression as one hop per step from its start to its end. With the
 * guide on, a line follows the mouse and tells the value under it.
 */
public class PointGraph extends JComponent implements ChangeListener {

    private static final int DOT = 8;
    private static final int HOP = 14;

    private final NumberlineRuler ruler;
    /**
     * -1 means the mouse is outside the component, and no guide is drawn.
     */
    private int guideX = -1;

    public PointGraph(NumberlineRuler ruler) {
        this.ruler = ruler;
        setPreferredSize(new Dimension(400, 160));
        MouseAdapter guide = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                guideX = e.getX();
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                guideX = -1;
                repaint();
            }
        };
        addMouseListener(guide);
        addMouseMotionListener(guide);
    }

    private NumberlineConfiguration getConfig() {
        return Activities.getInstance().getActivityData().getActivityConfiguration().getNumberlineConfiguration();
    }

    /** Redraws for a new range, tick spacing or guide setting. */
    public void updateFromConfig() {
        repaint();
    }

    /** The model changed; it may be told so from the network thread. */
    public void stateChanged(ChangeEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                repaint();
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        final List<NumberlineUserData> data;
        // Copied under the list's lock so painting does not iterate a list the network thread may
        // change.
        synchronized (NumberlineModel.getInstance().getNumLineData()) {
            data = new ArrayList<NumberlineUserData>(NumberlineModel.getInstance().getNumLineData());
        }
        g.setColor(ActivityCenterSettings.getShownDataColor());
        final Map<Integer, Integer> dots = new HashMap<Integer, Integer>();
        int level = 0;
        for (NumberlineUserData d : data) {
            if (!d.isShowing()) {
                continue;
            }
            if (d.getData() instanceof NumberlinePoint) {
                final int x = ruler.toPixel(((NumberlinePoint) d.getData()).getValue().doubleValue());
                // dots counts the points drawn so far at each pixel column. The nth point at the
                // same x is raised by (n-1) * DOT; for example, the third dot sits 16 pixels above
                // the bottom.
                final Integer n = dots.get(x);
                dots.put(x, n == null ? 1 : n + 1);
                paintData(g, ruler, d.getData(), 0, getHeight() - (n == null ? 0 : n) * DOT);
            } else {
                // Expressions stack in levels HOP apart and wrap after getHeight() / HOP + 1
                // levels. With a height of 160 there are 12 levels, so the 13th expression is
                // drawn at the bottom again.
                paintData(g, ruler, d.getData(), 0, getHeight() - (level++ % (getHeight() / HOP + 1)) * HOP);
            }
        }
        if (guideX >= 0 && getConfig().getShowGuide()) {
            final double lo = getConfig().getMin().doubleValue();
            final double hi = getConfig().getMax().doubleValue();
            // Linear map from pixel to value. With min 0, max 10 and a line from 20 to 220, an x
            // of 120 gives 5.
            final double value = lo + (hi - lo) * (guideX - ruler.getLineStart()) / (ruler.getLineEnd() - ruler.getLineStart());
            g.setColor(getForeground());
            g.drawLine(guideX, 0, guideX, getHeight());
            // The value is shown with three significant digits, at the top next to the line.
            g.drawString(String.format("%.3g", value), guideX + 3, g.getFontMetrics().getAscent());
        }
    }

    /**
     * Draws one item with its base line at y, the x of the ruler shifted by dx: a point as a dot
     * centred on its value, an expression as hops from each start to each end.
     */
    static void paintData(Graphics g, NumberlineRuler ruler, NumberlineData data, int dx, int y) {
        if (data instanceof NumberlinePoint) {
            final int x = ruler.toPixel(((NumberlinePoint) data).getValue().doubleValue()) + dx;
            g.fillOval(x - DOT / 2, y - DOT, DOT, DOT);
        } else if (data instanceof NumberlineEquation) {
            final NumberlineEquation e = (NumberlineEquation) data;
            // An invalid or empty expression draws nothing, and evaluate is called only after this
            // check.
            if (!e.isValid() || e.isEmpty()) {
                return;
            }
            e.evaluate();
            final Graphics2D g2 = (Graphics2D) g;
            g2.setStroke(new BasicStroke(2));
            // endpoints holds start and end pairs; a trailing value without a partner is not
            // drawn.
            for (int i = 0; i + 1 < e.endpoints.length; i += 2) {
                final int x0 = ruler.toPixel(e.endpoints[i].doubleValue()) + dx;
                final int x1 = ruler.toPixel(e.endpoints[i + 1].doubleValue()) + dx;
                // This draws the upper half of an ellipse centred on y, so the hop rises HOP - 2
                // pixels. The width of at least 1 keeps a zero-length hop visible.
                g2.drawArc(Math.min(x0, x1), y - HOP + 2, Math.max(Math.abs(x1 - x0), 1), 2 * HOP - 4, 0, 180);
                // the arrow head at the end
                final int dir = x1 >= x0 ? -1 : 1;
                g2.drawLine(x1, y, x1 + dir * 4, y - 5);
                g2.drawLine(x1, y, x1 - dir * 4, y - 5);
            }
        }
    }
}
