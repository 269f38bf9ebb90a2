/*
 * Shows a copied snapshot of the activity's estimates as a headerless two-column table of user and
 * formatted estimate. The snapshot is reloaded on the event thread whenever the activity data
 * changes or is cleared. Rows the user selects are published as the activity selection. A
 * render-mode change on the frame's root pane only repaints, because values are formatted when
 * they are read. The reloading flag ties reloadLater to the selection listener so that restoring a
 * selection after a reload is not published again.
 */
package com.ti.eps.nav.host.gui.activities.estimation;

import com.ti.eps.nav.host.gui.activities.ActivityCenterSettings;
import com.ti.eps.nav.host.gui.activities.ActivityDataAdapter;
import com.ti.eps.nav.host.gui.activities.ActivityDataEvent;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.RenderMode;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The students' estimates, newest first: the user and the estimate in the render mode chosen in
 * the estimation control. Hidden estimates are greyed. The rows selected here are the activity
 * selection, which Show, Hide and Delete act on.
 */
public class EstimationTable extends JTable {

    private final Activities activities;
    private final EstimatesModel estimates = new EstimatesModel();
    private RenderMode renderMode = EstimationControl.DEFAULT_RENDER_MODE;
    /**
     * True only while reloadLater swaps the snapshot and reselects rows, so the selection listener
     * ignores the events those steps fire.
     */
    private boolean reloading;

    public EstimationTable(Activities activities) {
        this.activities = activities;
        setModel(estimates);
        setTableHeader(null);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setDefaultRenderer(Object.class, new Renderer());
        // Fills the table once before any listener is attached, so it starts with the current
        // estimates.
        estimates.reload();

        activities.getActivityData().addActivityDataListener(new ActivityDataAdapter() {
            @Override
            public void activityDataChanged(ActivityDataEvent event) {
                // Work is deferred with invokeLater, so the model and selection change on the
                // event dispatch thread.
                reloadLater();
            }

            @Override
            public void activityDataCleared(ActivityDataEvent event) {
                reloadLater();
            }
        });
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips events during a drag adjustment and during reload. Each remaining change
                // replaces the whole activity selection: selecting rows 0 and 2 publishes a
                // two-element selection, and clearing the rows publishes an empty one.
                if (!e.getValueIsAdjusting() && !reloading) {
                    final int[] rows = getSelectedRows();
                    final EstimationUserData[] selected = new EstimationUserData[rows.length];
                    for (int i = 0; i < rows.length; i++) {
                        // No row sorter is installed, so view row indices index the model's list
                        // directly.
                        selected[i] = estimates.rows.get(rows[i]);
                    }
                    EstimationTable.this.activities.getActivityData().getActivitySelectionManager()
                            .setSelection(new UserDataSelection(selected));
                }
            }
        });
        Activities.getFrame().getRootPane().addPropertyChangeListener(EstimationControl.RENDER_MODE_PROPERTY,
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        // The new value is cast to RenderMode, so the property must carry one.
                        renderMode = (RenderMode) evt.getNewValue();
                        repaint();
                    }
                });
    }

    private void reloadLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The rows still there stay selected; the selection is not published again.
                final List<EstimationUserData> selected = new ArrayList<EstimationUserData>();
                // The selected estimates are captured before reload, because a full data change
                // clears the table's selection.
                for (int row : getSelectedRows()) {
                    selected.add(estimates.rows.get(row));
                }
                reloading = true;
                estimates.reload();
                for (EstimationUserData d : selected) {
                    // A result of -1 means the estimate is no longer in the snapshot, so it is
                    // left unselected.
                    final int row = estimates.rows.indexOf(d);
                    if (row >= 0) {
                        addRowSelectionInterval(row, row);
                    }
                }
                reloading = false;
            }
        });
    }

    private class EstimatesModel extends AbstractTableModel {

        /**
         * Replaced by a fresh copy on each reload rather than edited, so painting never walks the
         * shared activity list.
         */
        private List<EstimationUserData> rows = new ArrayList<EstimationUserData>();

        void reload() {
            final List<EstimationUserData> data = activities.getActivityData().getEstimates();
            // Holds the shared list's monitor while copying, so the copy does not overlap writers
            // that lock the same list.
            synchronized (data) {
                rows = new ArrayList<EstimationUserData>(data);
            }
            fireTableDataChanged();
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int row, int column) {
            final EstimationUserData d = rows.get(row);
            // Column 0 is the user. Column 1 is the estimate fraction formatted in the current
            // render mode, so a mode change alters the text without a reload.
            return column == 0 ? d.getUser() : EstimationControl.format(renderMode, d.getSelectionInfo().getEstimate());
        }
    }

    private class Renderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Selected rows keep the selection colours; any other row is coloured by whether its
            // estimate is showing or hidden.
            if (!isSelected) {
                setForeground(estimates.rows.get(row).isShowing() ? ActivityCenterSettings.getShownDataColor()
                        : ActivityCenterSettings.getHiddenDataColor());
            }
            return this;
        }
    }
}
