/*
 * Shows the model's items in a two-column table, with the user in column 0 and the point or
 * expression in column 1. The table keeps its own copy of the list and replaces it on every model
 * change. Each replacement happens later on the Swing event thread and ends with
 * fireTableDataChanged, so JTable only ever reads the copy and never the model's live list.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.nav.host.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The number line data as a table: the user and the point or expression, in the order the model
 * holds them.
 */
public class NumberlineTable extends JTable {

    public NumberlineTable() {
        final PointsModel points = new PointsModel();
        setModel(points);
        // Column 1 gets this renderer because getColumnClass returns NumberlineData.class for it.
        setDefaultRenderer(NumberlineData.class, new NumberlineEquationRenderer());
        NumberlineModel.getInstance().addListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The model may report changes off the event thread, so the reload is
                        // posted to it.
                        points.reload();
                    }
                });
            }
        });
    }

    private static class PointsModel extends AbstractTableModel {

        private List<NumberlineUserData> rows = new ArrayList<NumberlineUserData>();

        PointsModel() {
            reload();
        }

        void reload() {
            final List<NumberlineUserData> data = NumberlineModel.getInstance().getNumLineData();
            synchronized (data) {
                // The copy is made while holding the list's monitor, the same lock the other
                // readers of this list take.
                rows = new ArrayList<NumberlineUserData>(data);
            }
            fireTableDataChanged();
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return MessageUtils.lookupMessage(column == 0 ? "activities.numberline.table.user.label"
                    : "activities.numberline.table.value.label");
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Object.class leaves the user column to JTable's default renderer, which shows the
            // value's toString().
            return column == 0 ? Object.class : NumberlineData.class;
        }

        public Object getValueAt(int row, int column) {
            final NumberlineUserData d = rows.get(row);
            return column == 0 ? d.getUser() : d.getData();
        }
    }
}
