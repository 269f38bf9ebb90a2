package com.ti.eps.nav.host.gui.utilities.stackPlot;

import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.ActivityCenterSettings;

import java.awt.AlphaComposite;
import java.awt.CardLayout;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.Timer;

public class StackPlot extends JComponent implements StackPlotDataListener {
    private StackPlotModel model;
    private boolean showingCountPerColumn = true;

    private Map<PlotType, PlotPainter> painters = new HashMap<PlotType, PlotPainter>();
    private CardLayout layout;

    private static final int REPAINT_TIMER_SLEEP_MS = 300;

    // Created for reuse by getTooltipFromObjects
    private StringBuffer sb = new StringBuffer();

    private Timer repaintTimer = new Timer(REPAINT_TIMER_SLEEP_MS, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            repaint();
        }
    });
    
    /**
     * Starts the repaint timer if it is not already running. This causes the
     * stack plot to repaint after the timer sleep period has elapsed. Used
     * instead of repaint() to avoid rapid repaints, and because stack plot data
     * and indicators can change age.
     */
    void repaintFuture() {
        // With repeats off, start() on a running timer has no effect, so many change events within
        // 300 ms collapse into one repaint.
        repaintTimer.setCoalesce(true);
        repaintTimer.setRepeats(false);
        repaintTimer.start();
    }

    public enum PlotType {
        FREQUENCY(0, "stackPlot.plotType.frequency.text"),
        HISTOGRAM(1, "stackPlot.plotType.histogram.text"),
        LINE(2, "stackPlot.plotType.line.text");

        private String messageKey;
        private String string;
        private int index;

        PlotType(int index, String messageKey) {
            this.index = index;
            this.messageKey = messageKey;
            // The display text is looked up once, when the enum class initializes, and does not
            // follow later locale changes.
            string = MessageUtils.lookupMessage(this.messageKey);
        }

        
        public int index() {
            return index;
        }

        public String messageKey() {
            return messageKey;
        }
        
        // Localized display text; also used as the card name
        public String toString() {
            return string;
        }
    }

    private PlotType plotType = PlotType.HISTOGRAM;

    public StackPlot(StackPlotModel model) {
        setModel(model);
        setForeground(ActivityCenterSettings.getForegroundColor());
        setBackground(ActivityCenterSettings.getBackgroundColor());

        painters.put(PlotType.FREQUENCY, new FrequencyPlotPainter(this));
        painters.put(PlotType.HISTOGRAM, new HistogramPainter(this));
        painters.put(PlotType.LINE, new LinePlotPainter(this));
        
        initUI();
    }

    private void initUI() {
        layout = new CardLayout();
        setLayout(layout);

        // Add all the cards
        for (PlotType plotType : EnumSet.allOf(PlotType.class)) {
            // Each card is named by the localized text, which setPlotType later passes to
            // layout.show; two types with the same text would collide.
            add(painters.get(plotType), plotType.toString());
        }
    }

    public Dimension getMinimumSize() {
        return new Dimension(50, 50);
    }

    public Dimension getPreferredSize() {
        return new Dimension(300, 300);
    }

    /**
     * Rejects null and detaches from any previous model before attaching, so this plot never
     * listens to two models at once.
     */
    private void setModel(StackPlotModel model) {
        if (model == null) {
            throw new IllegalArgumentException("Null model");
        }

        // Unlisten.
        if (this.model != null) {
            this.model.removeStackPlotDataListener(this);
        }

        this.model = model;

        // Listen to the new model.
        this.model.addStackPlotDataListener(this);
    }

    public StackPlotModel getModel() {
        return model;
    }

    public void setPlotType(PlotType plotType) {
        this.plotType = plotType;
        // layout is set in initUI, so this must not be reached before construction finishes.
        layout.show(this, plotType.toString());
        repaint();
    }

    public PlotType getPlotType() {
        return plotType;
    }

    private PlotIndicator plotIndicator = null;

    public void setPlotIndicator(PlotIndicator plotIndicator) {
        this.plotIndicator = plotIndicator;
        repaintFuture();
    }

    public PlotIndicator getPlotIndicator() {
        return plotIndicator;
    }

    public void setShowingCountPerColumn(boolean showingCountPerColumn) {
        this.showingCountPerColumn = showingCountPerColumn;
        repaintFuture();
    }

    public boolean isShowingCountPerColumn() {
        return showingCountPerColumn;
    }

    /**
     * Model events. (non-Javadoc)
     * 
     * @see com.ti.eps.nav.host.gui.utilities.stackPlot
     *      .StackPlotDataListener#dataModelChanged
     *      (com.ti.eps.nav.host.gui.utilities.stackPlot.StackPlotDataEvent)
     */
    public void dataModelChanged(StackPlotDataEvent event) {
        repaintFuture();
    }

    public void windowChanged(StackPlotDataEvent event) {
        repaintFuture();
    }

    /**
     * Gets the composite describing the age of the given object.
     * 
     * @param obj
     * @return composite describing age
     */
    protected Composite getComposite(Object obj) {
        // The age percent doubles as the alpha, so it must stay within 0 to 1 or
        // AlphaComposite.getInstance rejects it. Anything not yet fully aged asks for another
        // repaint, so fading objects keep being redrawn until they reach 1.
        double age = model.getAge(obj).getPercent();
        AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) age);
        if (age < 1) {
            repaintFuture();
        }
        return composite;
    }

    /**
     * Converts given list of objects to a tooltip using the given level of
     * detail. Returns null if the object list is null.
     * 
     * @param objects list of objects
     * @param detailLevel level of detail
     * @return html string
     */
    public String getTooltipFromObjects(List /* Object */objects, StackPlotModel.DetailLevel detailLevel) {
        if (objects == null) {
            return null;
        }

        // The shared buffer is cleared on each call, so the tooltip text must be copied out with
        // toString before the next call reuses it.
        sb.setLength(0);
        StackPlotModel model = getModel();
        int i = 0;
        for (Object obj : objects) {
            // The check runs before appending, so up to MAX_TOOL_TIP_DATA_OBJECTS + 1 entries are
            // shown. Only entries with a non-null string advance i, so the "more" count of
            // objects.size() - i also counts skipped objects that were never reached.
            if (i > ActivityCenterSettings.MAX_TOOL_TIP_DATA_OBJECTS) {
                sb.append(MessageUtils.formatMessage("activities.stackPlot.moreToolTips.text",
                        new Integer(objects.size() - i)));
                break;
            }

            String str = model.getAsString(obj, detailLevel);
            if (str != null) {
                sb.append(str);
                i++;
            }
        }
        if (sb.length() > 0) {
            // A frequency scale equal to 0 selects the continuous header; any other scale uses the
            // histogram header.
            String dataToolTipHeader = model.getFreqScale().equals(0) ? MessageUtils.lookupMessage("activities.stackPlot.continuous.dataToolTipHeader.text")
                    + "<BR>"
                    : MessageUtils.lookupMessage("activities.stackPlot.histogram.dataToolTipHeader.text") + "<BR>";
            String toolTip = "<HTML>" + dataToolTipHeader + sb.toString() + "</HTML>";
            return toolTip;
        }

        // Returns null when no object produced text, including an empty list, so no empty tooltip
        // is shown.
        return null;
    }
}
