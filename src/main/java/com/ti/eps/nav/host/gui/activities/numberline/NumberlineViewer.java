package com.ti.eps.nav.host.gui.activities.numberline;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The number line card of the activity window: the control with the number line on the left,
 * the table of the data on the right.
 */
public class NumberlineViewer extends JPanel {

    private final NumberlineControl control = new NumberlineControl();

    public NumberlineViewer() {
        super(new BorderLayout());
        final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, control,
                new JScrollPane(new NumberlineTable()));
        // The control on the left gets 80% of any extra width when the split pane is resized.
        split.setResizeWeight(0.8);
        add(split, BorderLayout.CENTER);
    }

    /** Puts the focus in the range's minimum, so the user can mend settings that were refused. */
    public void focusConfiguration() {
        control.ruler.min.requestFocusInWindow();
    }
}
