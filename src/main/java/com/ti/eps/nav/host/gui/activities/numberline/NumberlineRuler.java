package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.nav.host.gui.activities.Activities;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The axis of the number line: the minimum and maximum fields at its ends and between them the
 * line with a tick mark every tick spacing of the configuration. The point graph and the list
 * place values with {@link #toPixel(double)}, so everything lines up with the ticks.
 */
public class NumberlineRuler extends JComponent {

    private static final int TICK = 6;

    /** Editors of the range; the control checks and stores their values. */
    final NumberlineNumberEditor min = new NumberlineNumberEditor(5);
    final NumberlineNumberEditor max = new NumberlineNumberEditor(5);

    /**
     * @param model the points the ruler is drawn for; the ruler itself shows only the range
     */
    public NumberlineRuler(NumberlineModel model) {
        // The center is left empty; paintComponent draws the line there, between the two fields.
        setLayout(new BorderLayout());
        add(min, BorderLayout.WEST);
        add(max, BorderLayout.EAST);
        updateFromConfig();
    }

    private NumberlineConfiguration getConfig() {
        return Activities.getInstance().getActivityData().getActivityConfiguration().getNumberlineConfiguration();
    }

    /** Shows the configuration's range in the fields and redraws the ticks. */
    public void updateFromConfig() {
        min.setNumber(getConfig().getMin());
        max.setNumber(getConfig().getMax());
        repaint();
    }

    /** The x of the line's left end, the configuration's minimum. */
    int getLineStart() {
        // The line starts TICK pixels past the minimum field, so the end tick does not run into
        // that field.
        return min.getPreferredSize().width + TICK;
    }

    /** The x of the line's right end, the configuration's maximum. */
    int getLineEnd() {
        return getWidth() - max.getPreferredSize().width - TICK;
    }

    /** The x at which a value lies on this ruler; values outside the range lie beyond the ends. */
    int toPixel(double value) {
        final double lo = getConfig().getMin().doubleValue();
        final double hi = getConfig().getMax().doubleValue();
        // Example: range -2 to 2 with the line from x 60 to 460; the value 1 lies at 60 +
        // round(3/4 * 400) = 360.
        return getLineStart() + (int) Math.round((value - lo) / (hi - lo) * (getLineEnd() - getLineStart()));
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getForeground());
        final int y = getHeight() / 2;
        g.drawLine(getLineStart(), y, getLineEnd(), y);
        final double lo = getConfig().getMin().doubleValue();
        final double hi = getConfig().getMax().doubleValue();
        final double tics = getConfig().getTics().doubleValue();
        // The count bounds the loop, so a spacing too small for the range still draws the ends.
        final int n = (int) Math.min(Math.floor((hi - lo) / tics + 1e-9), getLineEnd() - getLineStart());
        // The 1e-9 absorbs floating-point error: range 0 to 0.3 with tics 0.1 gives
        // 2.9999999999999996, which floors to 3 and so gives a tick at 0.3. The cap on n allows at
        // most one tick per pixel of line.
        for (int i = 0; i <= n; i++) {
            final int x = toPixel(lo + i * tics);
            g.drawLine(x, y - TICK, x, y + TICK);
        }
        // The end tick is drawn separately because a range that is not a multiple of tics has no
        // tick at its maximum. For example, 0 to 1 by 0.3 puts ticks at 0, 0.3, 0.6 and 0.9.
        g.drawLine(getLineEnd(), y - TICK, getLineEnd(), y + TICK);
    }
}
