package com.ti.eps.nav.host.gui.utilities;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model sorted, on one or more columns. A click on a
 * column header sorts on that column, ascending, then descending, then unsorted; with Ctrl held
 * the column is added to the sort instead of replacing it. Columns sorted on first take
 * precedence. Values are compared with the comparator set for the column's class, else in their
 * natural order if Comparable, else by their text.
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class TableSorter extends AbstractTableModel {

    // In comparisons DESCENDING negates the result, and any other status except NOT_SORTED sorts
    // ascending.
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    // Values in one column must be comparable with each other, or the cast or compareTo throws
    // ClassCastException.
    private static final Comparator NATURAL_ORDER = new Comparator() {
        public int compare(Object a, Object b) {
            return ((Comparable) a).compareTo(b);
        }
    };

    // Text compares character by character, so "10" sorts before "9".
    private static final Comparator TEXT_ORDER = new Comparator() {
        public int compare(Object a, Object b) {
            return a.toString().compareTo(b.toString());
        }
    };

    private final TableModel tableModel;

    /** The model row of each view row; null until needed after a change. */
    private int[] viewToModel;

    /** Column and direction, first column first. */
    private final List<int[]> sortingColumns = new ArrayList<int[]>();
    // Keyed by the exact column class. A comparator set for a superclass is not used for its
    // subclasses.
    private final Map<Class, Comparator> columnComparators = new HashMap<Class, Comparator>();
    private boolean sortable = true;
    private JTableHeader tableHeader;
    private final MouseAdapter headerListener = new HeaderListener();

    public TableSorter(TableModel tableModel) {
        this.tableModel = tableModel;
        // Every model change clears the sorted order and is passed on to this model's listeners.
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                modelChanged(e);
            }
        });
    }

    public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
        this(tableModel);
        setTableHeader(tableHeader);
    }

    /**
     * Sorts on header clicks of the given header, whose column titles show the sort arrows.
     */
    public void setTableHeader(JTableHeader tableHeader) {
        // The old header stops sorting this model. Its renderer stays wrapped.
        if (this.tableHeader != null) {
            this.tableHeader.removeMouseListener(headerListener);
        }
        this.tableHeader = tableHeader;
        if (tableHeader != null) {
            tableHeader.addMouseListener(headerListener);
            // The existing renderer still draws the title, and the wrapper only adds the arrow.
            tableHeader.setDefaultRenderer(new ArrowRenderer(tableHeader.getDefaultRenderer()));
        }
    }

    /**
     * @param sortable false to ignore clicks on the column headers.
     */
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    /**
     * Sets the comparator for the values of columns of the given class.
     */
    public void setColumnComparator(Class type, Comparator comparator) {
        // With no comparator set, the column falls back to natural or text order.
        if (comparator == null) {
            columnComparators.remove(type);
        } else {
            columnComparators.put(type, comparator);
        }
    }

    /**
     * Sorts on a column, after the columns already sorted on, or stops sorting on it.
     *
     * @param column the model column.
     * @param status ASCENDING, DESCENDING or NOT_SORTED.
     */
    public void setSortingStatus(int column, int status) {
        // Removing first keeps at most one entry per column and moves the column to the end, the
        // lowest precedence. For example, sorting on 2 then 5 and then setting 2 to DESCENDING
        // gives 5, then 2.
        removeSorting(column);
        if (status != NOT_SORTED) {
            sortingColumns.add(new int[] {column, status});
        }
        sortingChanged();
    }

    /**
     * @return the sort direction of a column.
     */
    public int getSortingStatus(int column) {
        for (int[] directive : sortingColumns) {
            if (directive[0] == column) {
                return directive[1];
            }
        }
        return NOT_SORTED;
    }

    /**
     * @param viewIndex a row as shown.
     * @return the row of the underlying model shown there.
     */
    public int modelIndex(int viewIndex) {
        // Rebuilds the order if needed. A view row outside 0 to getRowCount()-1 throws
        // ArrayIndexOutOfBoundsException.
        return getViewToModel()[viewIndex];
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // The shown order is rebuilt only after the model fires a change event or the sorting
        // changes.
        tableModel.setValueAt(value, modelIndex(row), column);
    }

    private void removeSorting(int column) {
        // Removing through the iterator avoids ConcurrentModificationException.
        for (Iterator<int[]> it = sortingColumns.iterator(); it.hasNext();) {
            if (it.next()[0] == column) {
                it.remove();
            }
        }
    }

    private void sortingChanged() {
        // The order is rebuilt lazily on the next row access.
        viewToModel = null;
        fireTableDataChanged();
        if (tableHeader != null) {
            tableHeader.repaint();
        }
    }

    /**
     * Passes a change of the underlying model on. While unsorted the rows are the model's and the
     * event keeps its rows; otherwise the order is rebuilt and all rows change. Sorting on
     * columns the model no longer has is dropped.
     */
    private void modelChanged(TableModelEvent e) {
        viewToModel = null;
        // HEADER_ROW means the model's columns changed.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            for (Iterator<int[]> it = sortingColumns.iterator(); it.hasNext();) {
                if (it.next()[0] >= tableModel.getColumnCount()) {
                    it.remove();
                }
            }
            fireTableStructureChanged();
        } else if (sortingColumns.isEmpty()) {
            // Unsorted, view rows equal model rows, so the same rows are reported, with this model
            // as source.
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(),
                e.getColumn(), e.getType()));
        } else {
            // Sorted, one changed value can move rows anywhere, so every row is reported changed.
            fireTableDataChanged();
        }
    }

    private int[] getViewToModel() {
        int[] cached = viewToModel;
        int rows = tableModel.getRowCount();
        // The model may gain or lose rows before its event arrives; the order is rebuilt then.
        if (cached == null || cached.length != rows) {
            // Arrays.sort on objects is stable, so rows that compare equal keep their model order.
            Integer[] order = new Integer[rows];
            for (int i = 0; i < rows; i++) {
                order[i] = Integer.valueOf(i);
            }
            if (!sortingColumns.isEmpty()) {
                Arrays.sort(order, new Comparator<Integer>() {
                    public int compare(Integer a, Integer b) {
                        return compareRows(a.intValue(), b.intValue());
                    }
                });
            }
            cached = new int[rows];
            for (int i = 0; i < rows; i++) {
                cached[i] = order[i].intValue();
            }
            viewToModel = cached;
        }
        return cached;
    }

    /**
     * Compares two model rows on the sorting columns in turn; empty values come first.
     */
    private int compareRows(int row1, int row2) {
        for (int[] directive : sortingColumns) {
            int column = directive[0];
            Object a = tableModel.getValueAt(row1, column);
            Object b = tableModel.getValueAt(row2, column);
            int result;
            if (a == null || b == null) {
                // A null value sorts before a non-null one and two nulls are equal. For example,
                // null against 5 gives 0 - 1 = -1.
                result = (a == null ? 0 : 1) - (b == null ? 0 : 1);
            } else {
                result = getComparator(column).compare(a, b);
            }
            if (result != 0) {
                // Descending also reverses the null rule, so empty values come last.
                return directive[1] == DESCENDING ? -result : result;
            }
        }
        // Rows equal on every sorting column keep their model order.
        return 0;
    }

    private Comparator getComparator(int column) {
        // The model's declared column class picks the comparator, not the class of each value.
        Class type = tableModel.getColumnClass(column);
        Comparator comparator = columnComparators.get(type);
        if (comparator != null) {
            return comparator;
        }
        // For example, an Integer column sorts numerically, while an Object column sorts by text.
        return Comparable.class.isAssignableFrom(type) ? NATURAL_ORDER : TEXT_ORDER;
    }

    /**
     * Sorts on the clicked column.
     */
    private class HeaderListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (!sortable) {
                return;
            }
            JTableHeader header = (JTableHeader) e.getSource();
            // getColumnIndexAtX returns -1 for a point past the last column.
            int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            // Columns may be dragged into another order, so the view index is converted to the
            // model column.
            int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
            // Ascending, descending, unsorted, round again.
            int status = getSortingStatus(column);
            status = (status == ASCENDING) ? DESCENDING : (status == DESCENDING) ? NOT_SORTED : ASCENDING;
            // The status is read before clearing, so the cycle continues from the clicked column's
            // own state. With Ctrl, the column moves to the lowest precedence.
            if (!e.isControlDown()) {
                sortingColumns.clear();
            }
            setSortingStatus(column, status);
        }
    }

    /**
     * Header renderer adding an arrow to the titles of the sorted columns.
     */
    private class ArrowRenderer implements TableCellRenderer {
        private final TableCellRenderer renderer;

        ArrowRenderer(TableCellRenderer renderer) {
            this.renderer = renderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = renderer.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
            if (c instanceof JLabel) {
                // The renderer gets a view column, but the sorting list holds model columns.
                int status = getSortingStatus(table.convertColumnIndexToModel(column));
                // The renderer's label is shared by all columns, so an unsorted column sets a null
                // icon to clear an arrow left by a sorted one. If the look and feel has no such
                // key, UIManager gives null and no arrow is shown.
                Icon arrow = null;
                if (status != NOT_SORTED) {
                    arrow = UIManager.getIcon(status == ASCENDING
                        ? "Table.ascendingSortIcon" : "Table.descendingSortIcon");
                }
                ((JLabel) c).setHorizontalTextPosition(JLabel.LEFT);
                ((JLabel) c).setIcon(arrow);
            }
            return c;
        }
    }
}
