/*
 * Draws every shown estimate as a dot on a horizontal scale from 0 (none of the shape) to 1 (all
 * of it), under a toolbar with one toggle per render mode. Clicking a toggle changes how the scale
 * labels are written, stores the mode as a root pane client property for other views to read, and
 * repaints. Data changes, clears and selection changes all schedule a repaint on the Swing event
 * thread. Painting works on a copy of the estimate list taken under its lock, stacks dots that
 * land within one dot width, and colours selected ones with the highlight colour.
 */
package com.ti.eps.nav.host.gui.activities.estimation;

import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.gui.activities.ActivityCenterSettings;
import com.ti.eps.nav.host.gui.activities.ActivityDataAdapter;
import com.ti.eps.nav.host.gui.activities.ActivityDataEvent;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.RenderMode;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The shown estimates of the class as a dot plot on a scale from none to all of the shape, with a
 * toolbar choosing whether values read as fractions, percentages or decimals. Selected estimates
 * are drawn in the highlight colour. The chosen mode is published as a property of the activity
 * window's root pane, where the estimation table hears it.
 */
public class EstimationControl extends JPanel {

    /**
     * Client property key under which the chosen RenderMode is put on the frame's root pane.
     */
    static final String RENDER_MODE_PROPERTY = "estimation.renderMode";
    static final RenderMode DEFAULT_RENDER_MODE = RenderMode.PERCENTAGE;

    /**
     * Dot diameter in pixels, also the width of one stacking bucket; the margin keeps 40 pixels
     * free at each end of the scale.
     */
    private static final int DOT = 10;
    private static final int MARGIN = 40;

    private final Activities activities;
    private RenderMode renderMode = DEFAULT_RENDER_MODE;

    public EstimationControl(Activities activities) {
        super(new BorderLayout());
        this.activities = activities;
        final DotPlot plot = new DotPlot();
        add(createToolbar(plot), BorderLayout.NORTH);
        add(plot, BorderLayout.CENTER);

        // invokeLater puts the repaint on the Swing event thread whichever thread fires the event.
        final Runnable repaint = new Runnable() {
            public void run() {
                plot.repaint();
            }
        };
        activities.getActivityData().addActivityDataListener(new ActivityDataAdapter() {
            @Override
            public void activityDataChanged(ActivityDataEvent event) {
                SwingUtilities.invokeLater(repaint);
            }

            @Override
            public void activityDataCleared(ActivityDataEvent event) {
                SwingUtilities.invokeLater(repaint);
            }
        });
        activities.getActivityData().getActivitySelectionManager().addSelectionListener(new SelectionListener() {
            public void selectionChanged(SelectionEvent event) {
                SwingUtilities.invokeLater(repaint);
            }
        });
    }

    private JToolBar createToolbar(final DotPlot plot) {
        final JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        final ButtonGroup group = new ButtonGroup();
        for (final RenderMode mode : RenderMode.values()) {
            // Only the button of the current mode starts selected; the ButtonGroup then keeps
            // exactly one selected.
            final JToggleButton button = new JToggleButton(mode.toString(), mode == renderMode);
            button.setFocusable(false);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    renderMode = mode;
                    // The property is set only on a click, so until the user picks a mode
                    // listeners see no value and the default applies.
                    Activities.getFrame().getRootPane().putClientProperty(RENDER_MODE_PROPERTY, mode);
                    plot.repaint();
                }
            });
            group.add(button);
            toolbar.add(button);
        }
        return toolbar;
    }

    /**
     * An estimate, a part of the whole from 0 to 1, as text in the render mode. A fraction is
     * written with a slash, without a zero unit or a zero numerator: 0.375 is 19/50, 1 is 1.
     */
    static String format(RenderMode mode, double estimate) {
        // The mode's converter decides whether the estimate becomes a fraction, a percentage or a
        // decimal.
        final MathNumber n = mode.getMathNumberConverter().getMathNumber(new DoubleMathNumber(estimate));
        if (!n.isFraction()) {
            return n.toString();
        }
        // A zero numerator means a whole number, so only the sign and unit are written, e.g. 1
        // rather than "1 0/4".
        if ("0".equals(n.getFractionNumerator())) {
            return n.getFractionSign() + n.getFractionUnit();
        }
        // A mixed number keeps its unit with a space before the fraction; a zero unit is left out
        // so only "n/d" remains.
        return n.getFractionSign() + ("0".equals(n.getFractionUnit()) ? "" : n.getFractionUnit() + " ")
                + n.getFractionNumerator() + "/" + n.getFractionDenominator();
    }

    /** The scale with a dot per shown estimate, stacked where estimates fall together. */
    private class DotPlot extends JComponent {

        DotPlot() {
            setPreferredSize(new Dimension(400, 300));
        }

        /**
         * Maps 0 to 1 linearly between the margins: at width 480, 0.5 gives 40 + round(0.5 × 400)
         * = 240.
         */
        private int toPixel(double estimate) {
            return MARGIN + (int) Math.round(estimate * (getWidth() - 2 * MARGIN));
        }

        @Override
        protected void paintComponent(Graphics g) {
            final FontMetrics fm = g.getFontMetrics();
            // The scale sits two text lines above the bottom, leaving room for the tick labels
            // below it.
            final int y = getHeight() - 2 * fm.getHeight();
            g.setColor(getForeground());
            g.drawLine(toPixel(0), y, toPixel(1), y);
            // Five ticks at 0, 0.25, 0.5, 0.75 and 1, each labelled in the current mode and
            // centred on its tick.
            for (int i = 0; i <= 4; i++) {
                final int x = toPixel(i / 4.0);
                final String label = format(renderMode, i / 4.0);
                g.drawLine(x, y - 4, x, y + 4);
                g.drawString(label, x - fm.stringWidth(label) / 2, y + 4 + fm.getHeight());
            }

            final List<EstimationUserData> data;
            // The list is copied under its own lock so painting iterates a snapshot while other
            // threads may add estimates.
            synchronized (activities.getActivityData().getEstimates()) {
                data = new ArrayList<EstimationUserData>(activities.getActivityData().getEstimates());
            }
            final Selection selection = activities.getActivityData().getActivitySelectionManager().getSelection();
            final Map<Integer, Integer> stacks = new HashMap<Integer, Integer>();
            for (EstimationUserData d : data) {
                // Hidden estimates take no place in a stack, so shown dots close up the gap.
                if (!d.isShowing()) {
                    continue;
                }
                final int x = toPixel(d.getSelectionInfo().getEstimate());
                // Dots closer than their size share a stack.
                final Integer n = stacks.get(x / DOT);
                // Bucket is x / DOT, so x = 205 and 209 share bucket 20 while x = 199 starts
                // bucket 19.
                stacks.put(x / DOT, n == null ? 1 : n + 1);
                // Selected estimates use the look-and-feel's text highlight colour; all others use
                // the shared colour for shown data.
                g.setColor(selection != null && selection.contains(d) ? UIManager.getColor("textHighlight")
                        : ActivityCenterSettings.getShownDataColor());
                // The k-th dot in a bucket has its top at y - k × DOT - 2: the first dot at y -
                // 12, the second at y - 22, each resting on the one below.
                g.fillOval(x - DOT / 2, y - (n == null ? 1 : n + 1) * DOT - 2, DOT, DOT);
            }
        }
    }
}
