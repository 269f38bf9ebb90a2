package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.nav.host.gui.activities.ActivityCenterSettings;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One row per item of number line data: the user's name and the item drawn at its place over
 * the ruler. The rows selected here are the activity selection, which Show, Hide and Delete act
 * on.
 */
public class NumberlineList extends JList {

    private static final int ROW_HEIGHT = 22;

    private final NumberlineModel model;
    private final NumberlineRuler ruler;
    /**
     * The list's own copy of the model's items, rebuilt on every model change.
     */
    private final DefaultListModel items = new DefaultListModel();

    public NumberlineList(NumberlineModel model, NumberlineRuler ruler) {
        this.model = model;
        this.ruler = ruler;
        setModel(items);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setFixedCellHeight(ROW_HEIGHT);
        setCellRenderer(new Renderer());
        // This fills the rows once. The list follows the model and publishes its selection only
        // after addListeners is called.
        reload();
    }

    /** Follows the model and publishes the selected rows. */
    public void addListeners() {
        model.addListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The reload is moved onto the event dispatch thread whatever thread fired the
                // change, because the Swing list model is changed there.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        reload();
                    }
                });
            }
        });
        addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events are skipped. Because reload marks itself as adjusting,
                // clearing and refilling the rows publishes a single selection.
                if (!e.getValueIsAdjusting()) {
                    final Object[] selected = getSelectedValues();
                    final NumberlineUserData[] data = new NumberlineUserData[selected.length];
                    // Every row is a NumberlineUserData, so the copy into the typed array cannot
                    // fail on the element type.
                    System.arraycopy(selected, 0, data, 0, selected.length);
                    Activities.getInstance().getActivityData().getActivitySelectionManager()
                            .setSelection(new UserDataSelection(data));
                }
            }
        });
    }

    /** Redraws the rows for a new range. */
    public void updateFromConfig() {
        repaint();
    }

    public void selectAll() {
        // An empty list has nothing to select; this guard keeps an end index of -1 out of the
        // interval.
        if (items.size() > 0) {
            setSelectionInterval(0, items.size() - 1);
        }
    }

    /** Takes the model's items again, keeping those selected that still are there. */
    private void reload() {
        final Object[] selected = getSelectedValues();
        // The selection is published once, when the rows are back.
        setValueIsAdjusting(true);
        items.clear();
        // Iterating a synchronized list needs its lock. replaceCurrent holds the same lock, so no
        // submission lands halfway through the copy.
        synchronized (model.getNumLineData()) {
            for (NumberlineUserData d : model.getNumLineData()) {
                items.addElement(d);
            }
        }
        for (Object o : selected) {
            // The match uses equals; selected items that left the model simply drop out of the
            // selection.
            final int i = items.indexOf(o);
            if (i >= 0) {
                addSelectionInterval(i, i);
            }
        }
        setValueIsAdjusting(false);
    }

    /** Paints a row: the name at the left, the item over the ruler's line. */
    private class Renderer extends JComponent implements ListCellRenderer {

        private NumberlineUserData data;
        private boolean selected;

        Renderer() {
            setOpaque(true);
            setPreferredSize(new Dimension(100, ROW_HEIGHT));
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // One renderer component serves every row; these fields are set for each row just
            // before it is painted.
            data = (NumberlineUserData) value;
            selected = isSelected;
            setFont(list.getFont());
            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(selected ? UIManager.getColor("textHighlight") : getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(selected ? UIManager.getColor("textHighlightText")
                    : data.isShowing() ? ActivityCenterSettings.getShownDataColor()
                    : ActivityCenterSettings.getHiddenDataColor());
            g.drawString(String.valueOf(data.getUser()), 3, g.getFontMetrics().getAscent() + 2);
            // The ruler lies elsewhere in the window; its x are moved into this list's.
            final int dx = SwingUtilities.convertPoint(ruler, 0, 0, NumberlineList.this).x;
            // The item is drawn 2 pixels above the row's bottom edge.
            PointGraph.paintData(g, ruler, data.getData(), dx, getHeight() - 2);
        }
    }
}
