package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.quickpoll.OpenResponse;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.model.quickpoll.QuickPollResponse;
import com.ti.eps.nav.host.model.quickpoll.QuickPollType;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The summary of a poll: a bar per answer with the number of students who gave it. A multiple
 * choice poll shows every choice; an open response poll shows each distinct response, grouped by
 * the number it evaluates to in numeric mode. The bar of the answer marked correct is green;
 * with student attribution on, the names of those who gave an answer follow its bar.
 */
@SuppressWarnings("serial")
public class VisualizationView extends JPanel implements ResponseView {

    private static final int MARGIN = 20;
    private static final int GAP = 8;
    private static final Color BAR = new Color(0, 102, 204);

    private QuickPollData data;
    private boolean attribution;
    /**
     * Open responses are grouped by value until updateAttribution2(false) is called.
     */
    private boolean numeric = true;

    /**
     * The bars last painted, by the answer they stand for.
     */
    private final Map<Rectangle, String> bars = new LinkedHashMap<Rectangle, String>();

    public VisualizationView() {
        setName(MessageUtils.lookupMessage("action.pollVisualization.text"));
        setBackground(UIManager.getColor("text"));
        setFont(GuiUtils.scaleFont(getFont(), 1.5f));
        addMouseListener(new ResponseAssister(this));
    }

    void setData(QuickPollData data) {
        this.data = data;
        repaint();
    }

    /**
     * Shows or hides the names of the students.
     */
    void updateAttribution(boolean attribution) {
        this.attribution = attribution;
        repaint();
    }

    /**
     * Groups open responses by their value (true) or by their text (false).
     */
    void updateAttribution2(boolean numeric) {
        this.numeric = numeric;
        repaint();
    }

    /**
     * @return the students by the answer they gave, in the order the answers are shown.
     */
    private Map<String, List<String>> group() {
        // Answer labels go in first, so every choice shows in label order even with no responses.
        // Response keys not among the labels are appended after them, in the order the responses
        // come.
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        for (String label : data.getAnswerLabels()) {
            groups.put(label, new ArrayList<String>());
        }
        for (QuickPollResponse r : data.getResponses().values()) {
            String key = r.getResponse().toString();
            if (numeric && data.getPollType() == QuickPollType.OPEN_RESPONSE
                && r.getEvaluated() != null) {
                // Every response of an OPEN_RESPONSE poll with an evaluated value must be an
                // OpenResponse, or this cast throws.
                key = ((OpenResponse) r).getDecimalEvaluatedString();
            }
            List<String> names = groups.get(key);
            if (names == null) {
                names = new ArrayList<String>();
                groups.put(key, names);
            }
            names.add(r.getPerson().getName().getNickName());
        }
        return groups;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Bars are cleared on every paint, so getResponse matches only what was last painted, and
        // nothing at all when data is null.
        bars.clear();
        if (data == null) {
            return;
        }
        // This requires a Graphics2D.
        PromptView.textAntialias(g);
        Map<String, List<String>> groups = group();
        FontMetrics fm = g.getFontMetrics();
        int labelWidth = 0;
        for (String key : groups.keySet()) {
            labelWidth = Math.max(labelWidth, fm.stringWidth(key));
        }
        // Using at least 1 avoids dividing by zero when there are no responses; all bars then have
        // width 0.
        int total = Math.max(1, data.getTotalResponses());
        int barX = MARGIN + labelWidth + GAP;
        // Bars end at half the panel width. For example, a width of 800 and labels 100 wide give
        // barX 20+100+8 = 128 and maxBar 400-128 = 272. If the label is wider than that, maxBar is
        // 1.
        int maxBar = Math.max(1, getWidth() / 2 - barX);
        int y = MARGIN;
        int height = fm.getHeight();
        for (Map.Entry<String, List<String>> e : groups.entrySet()) {
            int count = e.getValue().size();
            // Integer division rounds down: 3 of 12 responses with maxBar 272 gives 272*3/12 = 68
            // pixels.
            int w = maxBar * count / total;
            int baseline = y + fm.getAscent();
            g.setColor(getForeground());
            g.drawString(e.getKey(), MARGIN, baseline);
            g.setColor(data.isCorrect(e.getKey()) ? GuiUtils.DONE_COLOR : BAR);
            g.fillRect(barX, y, w, height);
            g.setColor(getForeground());
            String text = Integer.toString(count);
            if (attribution && count > 0) {
                text += "  " + String.join(", ", e.getValue());
            }
            g.drawString(text, barX + w + GAP, baseline);
            // The hit area covers the whole row width at one line's height. The GAP between rows
            // matches nothing.
            bars.put(new Rectangle(0, y, getWidth(), height), e.getKey());
            y += height + GAP;
        }
    }

    public QuickPollData getQuickPollData() {
        return data;
    }

    public String getResponse(Point point) {
        for (Map.Entry<Rectangle, String> e : bars.entrySet()) {
            if (e.getKey().contains(point)) {
                return e.getValue();
            }
        }
        return null;
    }
}
