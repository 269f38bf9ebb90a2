package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.math.MathNumberComparator;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;
import com.ti.eps.nav.host.gui.selection.UserListSelection;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.NumberEditor;
import com.ti.eps.nav.host.gui.utilities.NumberRenderer;
import com.ti.eps.nav.host.gui.utilities.TableSorter;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.PersonComparator;
import com.ti.eps.nav.host.model.roster.Teacher;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class ListTableViewer extends JTable implements SelectionListener,
        Scrollable, ActivityConfigurationListener {

    private static final Logger log = Logger.getLogger(ListTableViewer.class
            .getName());

    private static final int COL_NAME = 0;

    private static final int COL_INIT_SORT = 1;

    private ActivityDataListener activityDataListener;

    private boolean isDataSet;

    protected TupleGroup tupleGroup;

    protected TupleGroup viewedTupleGroup;

    protected Activities activities;

    // columnModel is inherited from JTable.
    protected ListViewerTableModel tableModel;

    protected TableSorter sorterModel;

    private Runnable repaintInvokeThread;

    private boolean shouldUpdateData;

    /**
     * A non-null group makes this a fixed dataset view; a null group means the table follows the
     * active plot option.
     */
    ListTableViewer(Activities activities, TupleGroup tg) {
        super();
        this.activities = activities;
        isDataSet = tg != null;
        tupleGroup = tg;
        viewedTupleGroup = tupleGroup;
        this.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        this.setShowGrid(true);
        this.setIntercellSpacing(new Dimension(1, 0));
        float scale = Activities.getFontScale();
        this.setFont(GuiUtils.scaleFont(this.getFont(), scale));
        this.tableHeader.setFont(GuiUtils.scaleFont(this.tableHeader.getFont(),
                scale));
        // update row height after font has been updated
        GuiUtils.setRowHeight(this);
        this.createModel();
        this.initUI();
        this.addListeners();

        // Row heights need to be explicitly recalc since
        // values may have wrapping text.
        this.updateRowHeights();

        // Refresh the table data whenever an update has been flagged.
        new Timer(WAIT_TO_GROUP_UPDATE,
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (shouldUpdateData) {
                            // Cleared before the refresh so a flag raised while refreshing, for
                            // example by a concurrent modification in getValueAt, schedules one
                            // more refresh instead of being lost.
                            shouldUpdateData = false;
                            // Ignore selection events while the data is refreshed.
                            try {
                                // Firing a data change resets the JTable selection; turning off
                                // the selection manager for the duration keeps that reset from
                                // being broadcast as a user selection change.
                                Application
                                        .getInstance()
                                        .getActivitySelectionManager()
                                        .setIgnoreSelection(true);
                                tableModel.fireTableDataChanged();
                                // Recalc row heights after wrapping
                                // text might have changed.
                                updateRowHeights();
                            } finally {
                                // Restored in finally so an exception during the refresh cannot
                                // leave the global selection manager muted.
                                Application
                                        .getInstance()
                                        .getActivitySelectionManager()
                                        .setIgnoreSelection(false);
                            }
                        }
                    }
                }).start();
    }

    public void setSortable(boolean b) {
        sorterModel.setSortable(b);
    }

    private void updateRowHeights() {
        for (int row = 0; row < getRowCount(); row++) {
            int maxHeight = 0;
            // The renderer is looked up with the model row while the value and row index passed on
            // are view rows, so a sorted view measures each cell with the value actually displayed
            // in that view row.
            int modelRow = sorterModel.modelIndex(row);
            for (int col = 0; col < getColumnCount(); col++) {
                Component component = getCellRenderer(modelRow, col)
                        .getTableCellRendererComponent(this,
                                getValueAt(row, col), true, true, row, col);
                maxHeight = Math.max(maxHeight, component.getPreferredSize().height);
            }
            // Every row gets its own height from the tallest rendered cell, so wrapped text is
            // never clipped; an empty table leaves the loop untouched.
            setRowHeight(row, maxHeight);
        }
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Reads can race with tuple lists changing underneath the model; rather than propagate the
     * failure, the cell renders as null and the refresh timer is flagged to redraw the data on its
     * next tick.
     */
    public Object getValueAt(int row, int col) {
        Object value = null;
        try {
            value = super.getValueAt(row, col);
        } catch (ConcurrentModificationException cme) { // synch problem
            log.log(Level.FINE, "Concurrent modification - update on next repaint");
            // Setting this flag defers the refresh to the timer, which fires the data change
            // outside of the current paint pass.
            shouldUpdateData = true;
        } catch (Exception e) {
            log.log(Level.WARNING, "CAUGHT EXCEPTION", e);
        }
        return value;
    }

    protected void createModel() {
        this.tableModel = new ListViewerTableModel();
        this.sorterModel = new TableSorter(tableModel) {
            public void fireTableCellUpdated(int row, int column) {
                super.fireTableCellUpdated(row, column);
            }

            public void fireTableChanged(TableModelEvent event) {
                super.fireTableChanged(event);
            }

            // A full data change can alter wrapped text in any row, so row heights are recomputed
            // after every such event, whoever fires it.
            public void fireTableDataChanged() {
                super.fireTableDataChanged();
                updateRowHeights();
            }

            public void fireTableRowsDeleted(int firstRow, int lastRow) {
                super.fireTableRowsDeleted(firstRow, lastRow);
            }

            public void fireTableRowsInserted(int firstRow, int lastRow) {
                super.fireTableRowsInserted(firstRow, lastRow);
            }

            public void fireTableRowsUpdated(int firstRow, int lastRow) {
                super.fireTableRowsUpdated(firstRow, lastRow);
            }

            public void fireTableStructureChanged() {
                super.fireTableStructureChanged();
            }
        };
        // Attaching the header lets the sorter respond to header clicks for sorting.
        sorterModel.setTableHeader(getTableHeader());
        this.setModel(sorterModel);
    }

    protected void initUI() {
        new LTVMaskNumberRenderer();
        this.setSurrendersFocusOnKeystroke(true);
        this.setBorder(null);
        updateColumnHeaders();
        this.initColumnSizes(this);
        this.setDefaultRenderer(Person.class, new PersonNameRenderer() {
            protected boolean isShowing(int row) {
                return ((UserData) tableModel.getValueAt(sorterModel.modelIndex(row)))
                        .isShowing();
            }

            public Component getTableCellRendererComponent(JTable table,
                                                           Object value, boolean isSelected, boolean hasFocus,
                                                           int row, int col) {
                Component comp = super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, col);
                UserData user = (UserData) ListTableViewer.this.tableModel
                        .getValueAt(sorterModel.modelIndex(row));
                // Inherit activity font, set to bold for cursor rows.
                updateCursorFont(comp, user);
                return comp;
            }
        });

        // The number class is whatever the math context yields for "0", so renderer, editor and
        // comparator are registered against that runtime class rather than a fixed type.
        this.setDefaultRenderer(Activities.getMathContext().parseMathNumber("0")
                .getClass(), new LTVMaskNumberRenderer());
        com.ti.eps.nav.host.gui.utilities.NumberEditor editor = new com.ti.eps.nav.host.gui.utilities.NumberEditor();
        editor.setFont(getFont());
        this.setDefaultEditor(Activities.getMathContext().parseMathNumber("0")
                .getClass(), editor);
        this.sorterModel.setColumnComparator(Person.class,
                new PersonComparator());
        // DoubleMathNumber gets a comparator too, so columns reporting that class still sort
        // numerically even if the math context yields a different number class.
        this.sorterModel.setColumnComparator(DoubleMathNumber.class,
                new MathNumberComparator());
        this.sorterModel.setColumnComparator(Activities.getMathContext()
                .parseMathNumber("0").getClass(), new MathNumberComparator());
        // Since we may have scaled fonts, we must update
        // the row height after we create the renderers.
        GuiUtils.setRowHeight(this);
        // Update the selection after renderers are created
        // since we may use methods that call getDefaultRenderer.
        updateSelection();
        updateSelectionListeners();
        // Edits are committed or cancelled when focus leaves the table, so a half-typed value does
        // not stay open in the editor.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // Enter is rebound so it no longer moves to the next row while a cell is focused.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectLastColumn");
    }

    // Use JTable/TableColumnModel implementation of selection.
    protected void updateSelectionListeners() {
        // Use a mouse listener to ensure only Row selection
        // is enabled, Column selection is handled by a separate listener.
        addMouseListener(new TableMouseAdapter(this));
        // The header listener handles column selection in the top area of
        // the header and shows a hand cursor there.
        JTableHeader th = getTableHeader();
        TableHeaderMouseAdapter listener = new TableHeaderMouseAdapter(th);
        th.addMouseListener(listener);
        th.addMouseMotionListener(listener);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);
    }

    // Takes over the component's mouse listeners and forwards events to them,
    // so subclasses can modify the handling based on user action.
    private class InterceptingMouseAdapter implements MouseListener {

        private JComponent c;

        private MouseListener[] l;

        public InterceptingMouseAdapter(JComponent c) {
            super();
            this.c = c;
            // Only listeners present at construction time are captured; listeners added later are
            // called directly by the component, not through this adapter.
            l = this.c.getMouseListeners();
            for (int i = 0; i < l.length; i++) {
                this.c.removeMouseListener(l[i]);
            }
        }

        public void mouseClicked(MouseEvent e) {
            for (int i = 0; i < l.length; i++) {
                l[i].mouseClicked(e);
            }
        }

        public void mouseEntered(MouseEvent e) {
            for (int i = 0; i < l.length; i++) {
                l[i].mouseEntered(e);
            }
        }

        public void mouseExited(MouseEvent e) {
            for (int i = 0; i < l.length; i++) {
                l[i].mouseExited(e);
            }
        }

        public void mousePressed(MouseEvent e) {
            for (int i = 0; i < l.length; i++) {
                l[i].mousePressed(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            for (int i = 0; i < l.length; i++) {
                l[i].mouseReleased(e);
            }
        }
    }

    private void setValueIsAdjusting(boolean b) {
        getSelectionModel().setValueIsAdjusting(b);
        getColumnModel().getSelectionModel().setValueIsAdjusting(b);
    }

    // Modification of above that works on a table header
    private class TableHeaderMouseAdapter extends InterceptingMouseAdapter
            implements MouseMotionListener {

        public TableHeaderMouseAdapter(JTableHeader c) {
            super(c);
        }

        // Determine if event is in column selection area
        // (top 30 %)
        private boolean isSelectionLocation(JTableHeader th, MouseEvent e) {
            double relativeY = th.getLocation().getY();
            double relativeHeight = th.getSize().getHeight();
            return (e.getY() - relativeY) / relativeHeight < 0.3;
        }

        private void changeColumnSelection(int col, boolean isControlDown,
                                           boolean isShiftDown, boolean wasSelected) {
            DefaultListSelectionModel d = (DefaultListSelectionModel) ListTableViewer.this
                    .getColumnModel().getSelectionModel();
            // Shift with Control moves the anchor, Shift alone extends from the anchor to this
            // column, Control alone toggles this column, and a plain click selects only this
            // column.
            if (isShiftDown) {
                if (isControlDown) {
                    d.setAnchorSelectionIndex(col);
                } else {
                    d.setLeadSelectionIndex(col);
                }
            } else if (isControlDown) {
                if (wasSelected) {
                    d.removeSelectionInterval(col, col);
                } else {
                    d.addSelectionInterval(col, col);
                }
            } else {
                d.setSelectionInterval(col, col);
            }
        }

        public void mouseClicked(MouseEvent e) {
            JTableHeader th = (JTableHeader) e.getSource();
            if (isSelectionLocation(th, e)) {
                int col = th.getColumnModel().getColumnIndexAtX(e.getX());
                if (col != -1) {
                    // Column selection is skipped for an empty table.
                    if (ListTableViewer.this.getRowCount() > 0) {
                        // Ensure the table only allows column selection.
                        // If this column is selected, unselect it instead
                        // of selecting it.
                        boolean wasSelected = getColumnSelectionAllowed()
                                && isColumnSelected(col);
                        if (!getColumnSelectionAllowed()) {
                            // Switching from row mode clears any selected rows first so the row
                            // and column selections are never reported together.
                            clearSelection();
                        }
                        // Both selection models are marked as adjusting so the mode switch and
                        // selection change produce no intermediate events; the single final event
                        // arrives when adjusting ends.
                        setValueIsAdjusting(true);
                        try {
                            setRowSelectionAllowed(false);
                            setColumnSelectionAllowed(true);
                            changeColumnSelection(col, e.isControlDown(),
                                    e.isShiftDown(), wasSelected);
                        } finally {
                            setValueIsAdjusting(false);
                        }
                    }
                }
            } else {
                super.mouseClicked(e);
            }
        }

        /**
         * Drag events are ignored in both header areas.
         */
        public void mouseDragged(MouseEvent e) {
        }

        // If we are in column selection area, make it clear
        // by changing the cursor.
        public void mouseMoved(MouseEvent e) {
            JTableHeader th = (JTableHeader) e.getSource();
            if (isSelectionLocation(th, e)) {
                th.setCursor(Cursor
                        .getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                th.setCursor(Cursor.getDefaultCursor());
            }
        }

    }

    // Change the behavior of JTable so by default
    // it only allows row selection.
    private class TableMouseAdapter extends InterceptingMouseAdapter {

        private TableMouseAdapter(JTable c) {
            super(c);
        }

        /**
         * Every table press, release and click forces row mode before the standard handling runs,
         * undoing any column mode left by a header click.
         */
        public void mouseClicked(MouseEvent e) {
            // Ensure the table only allows row selection.
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(false);
            super.mouseClicked(e);
        }

        public void mousePressed(MouseEvent e) {
            // Ensure the table only allows row selection.
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(false);
            super.mousePressed(e);
        }

        public void mouseReleased(MouseEvent e) {
            // Ensure the table only allows row selection.
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(false);
            super.mouseReleased(e);
        }
    }

    // Ensure the text in the editor uses the standard text color so edits
    // stay readable on selected rows.
    public Component prepareEditor(final TableCellEditor editor,
                                   final int row, final int column) {
        Component comp = super.prepareEditor(editor, row, column);
        // The selected-row foreground could make edited text hard to read, so the editor always
        // uses the standard text color.
        comp.setForeground(UIManager.getColor("textText"));
        // If cursor is empty (no value) filter out the NaN
        if (comp instanceof JTextField) {
            JTextField field = (JTextField) comp;
            // The whole text is selected so typing replaces the previous value.
            field.selectAll();
            // An empty cell holds a NaN number; showing it as "NaN" would make the editor start
            // with that text instead of a blank field.
            if (field.getText().equals("NaN")) {
                field.setText("");
            }
        }
        return comp;
    }

    // Set a bold font for user tuples of type 0, otherwise keep the
    // inherited font.
    private void updateCursorFont(Component comp, UserData user) {
        // Only UserTuple rows with type 0 are bolded; other rows keep the font already set by the
        // renderer.
        if ((user instanceof UserTuple)
                && ((UserTuple) user).getType() == 0) {
            comp.setFont(comp.getFont().deriveFont(Font.BOLD));
        }
    }

    /**
     * Number renderer with some customizations for viewing user plots
     */
    protected class LTVNumberRenderer extends com.ti.eps.nav.host.gui.utilities.NumberRenderer {

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            UserData user = (UserData) tableModel.getValueAt(sorterModel
                    .modelIndex(row));
            // Change font based on visible/hidden
            c.setFont(user.isShowing() ? ActivityCenterSettings
                    .getShownDataFont() : ActivityCenterSettings
                    .getHiddenDataFont());
            // If not selected, change color of foreground
            // (if selected inherit color from renderer)
            if (!isSelected) {
                c.setForeground(user.isShowing() ? ActivityCenterSettings
                        .getShownDataColor() : ActivityCenterSettings
                        .getHiddenDataColor());
            }
            // Inherit activity font, set to bold for cursor rows.
            updateCursorFont(c, user);
            return c;
        }
    }

    /**
     * Teacher renderer will mask the text if input has been masked
     */
    private class LTVMaskNumberRenderer extends LTVNumberRenderer {

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            final Object o = tableModel.getValueAt(sorterModel
                    .modelIndex(row));
            // While teacher masking is on, a teacher's value is replaced by the masked text after
            // the base renderer has styled the cell, so the font and color still follow
            // visibility.
            if (activities.getActivityData().isMaskingTeacherInput()
                    && ((UserData) o).getUser() instanceof Teacher) {
                super.setValue(MessageUtils
                        .lookupMessage("activities.maskedTeacherInput.text"));
            }
            // Inherit activity font, set to bold for cursor rows.
            updateCursorFont(c, (UserData) o);
            return c;
        }
    }

    // Column configuration methods are protected so they may be modified by
    // sub-classes.
    /**
     * Note: the ID for each column <b>must</b> be unique
     */
    protected int getNameColumn() {
        return COL_NAME;
    }

    protected int getInitialSortingColumn() {
        return COL_INIT_SORT;
    }

    private void initColumnSizes(JTable table) {
        int total = 0;
        TableModel model = table.getModel();
        TableColumn column = null;
        Component comp = null;
        int headerWidth = 0;
        int cellWidth = 0;

        TableCellRenderer headerRenderer = table.getTableHeader()
                .getDefaultRenderer();

        for (int i = 0; i < model.getColumnCount(); i++) {

            column = table.getColumnModel().getColumn(i);

            comp = headerRenderer.getTableCellRendererComponent(table, column
                    .getHeaderValue(), false, false, 0, 0);
            headerWidth = comp.getPreferredSize().width;

            // The name column is sized for the display-name label; other columns are sized for a
            // sample number of about ten integer and two decimal digits.
            if (i == getNameColumn()) {
                comp = table.getDefaultRenderer(model.getColumnClass(i))
                        .getTableCellRendererComponent(
                                table,
                                MessageUtils
                                        .lookupMessage("activities.plotTable.displayName.text"),
                                false, false, 0, i);
            } else {
                comp = table.getDefaultRenderer(model.getColumnClass(i))
                        .getTableCellRendererComponent(table,
                                new Double(1234567890.12), false, false, 0, i);
            }
            cellWidth = comp.getPreferredSize().width;

            // The width applied by the next steps supersedes this one: each column gets the wider
            // of header and sample cell plus 2 pixels, and is fixed so the user cannot resize it.
            column.setPreferredWidth(Math.max(headerWidth, cellWidth));

            final int w = Math.max(headerWidth, cellWidth);
            column.setResizable(false);
            column.setPreferredWidth(w + 2);
            total += w;
        }
    }

    private void updateColumnHeaders() {
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            getColumnModel().getColumn(i).setHeaderValue(
                    tableModel.getColID(convertColumnIndexToModel(i)));
            getColumnModel().getColumn(i).setWidth(25);
        }
        getTableHeader().repaint();
    }

    private void addListeners() {
        this.activityDataListener = new ActivityDataAdapter() {
            public void activityDataChanged(ActivityDataEvent e) {
                // Read on the event dispatch thread, after the plot changes queued before it.
                if (!SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            activityDataChanged(e);
                        }
                    });
                    return;
                }
                updateTableData(e);
            }

            // Once the viewed group is no longer among the data's groups, as after the activity
            // data is cleared, the reference is dropped before the update check runs.
            public void activityTupleGroupsChanged(ActivityDataEvent e) {
                if (!Arrays.asList(e.getActivityData().getTupleGroups())
                        .contains(tupleGroup)) {
                    tupleGroup = null;
                }
                updateTableData(e);
            }

            public void teacherMaskingChanged(ActivityDataEvent e) {
                tableModel.fireTableDataChanged();
                // Recalc row heights after wrapping
                // text might have changed.
                updateRowHeights();
            }
        };
        this.activities.getActivityData().addActivityDataListener(
                this.activityDataListener);
        // if we are not viewing a dataset, listen for plot changes
        if (!isDataSet) {
            this.activities.getActivityData().getPlotConfiguration()
                    .addPlotConfigurationListener(
                            new ActivityPlotConfigurationListener() {
                                // The plot can change on two calculators' workers at once;
                                // one of them rebuilds the columns at a time.
                                public synchronized void activityPlotConfigurationChanged(
                                        ActivityPlotConfigurationEvent e) {
                                    // The table is only touched on the event dispatch thread.
                                    if (!SwingUtilities.isEventDispatchThread()) {
                                        SwingUtilities.invokeLater(new Runnable() {
                                            public void run() {
                                                activityPlotConfigurationChanged(e);
                                            }
                                        });
                                        return;
                                    }
                                    updateTupleGroup();
                                    updateColumnHeaders();
                                    // Passing null makes updateTableData return at once, so the
                                    // refresh here comes from the structure and data events in
                                    // updateTupleGroup.
                                    updateTableData(null);
                                    // Recalc row heights after
                                    // wrapping
                                    // text might have changed.
                                    updateRowHeights();
                                }
                            });
        }
        Application.getInstance().getActivitySelectionManager()
                .addSelectionListener(this);
        // Listen for row and column selection changes
        UserDataSelectionListener l = new UserDataSelectionListener();
        getSelectionModel().addListSelectionListener(l);
        // One listener watches both row and column selection models; it tells them apart by the
        // event source.
        getColumnModel().getSelectionModel().addListSelectionListener(l);
        this.activities.getActivityData().getActivityConfiguration()
                .addActivityConfigurationListener(this);
    }

    private void updateTupleGroup() {
        // only update the tuple group if we are not using another dataset
        if (!isDataSet) {
            PlotOption po = this.activities.getActivityData()
                    .getPlotConfiguration().getActivePlotOption();
            if (po != null) {
                TupleGroup old = tupleGroup;
                this.tupleGroup = po.getTupleGroup();
                // The viewed group holds only the plot's X and Y coordinate names, giving a name
                // column plus two value columns, while rows still come from the full tuple group.
                this.viewedTupleGroup = new TupleGroup(null, new String[]{
                        po.getPlotGroupX(), po.getPlotGroupY()});
                // if the tuple group has changed, refresh the model
                if (old == null || !old.equals(tupleGroup)) {
                    // because the tuple group changed, the column data might
                    // have changed
                    this.tableModel.fireTableStructureChanged();
                    // we still need to repaint
                    this.tableModel.fireTableDataChanged();
                }
                // ensure the table redraw
                this.repaint();
            }
        }
    }

    // Listen for row and column selection changes
    private class UserDataSelectionListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            // Changes made while this view applies an outside selection are not sent back to the
            // selection manager, which would otherwise echo them forever.
            if (isIgnoringSelection()) {
                return;
            }
            // Discard temporary events
            if (e.getValueIsAdjusting()) {
                return;
            }
            Selection sel = null;
            ListSelectionModel s = (ListSelectionModel) e
                    .getSource();
            // An empty selection in either model is published as an empty user data selection.
            if (s.isSelectionEmpty()) {
                Application.getInstance().getActivitySelectionManager()
                        .setSelection(new UserDataSelection());
                return;
            }
            // handle column selection
            else if (
                    getColumnSelectionAllowed() &&
                            s == getColumnModel().getSelectionModel()) {
                // The selected indices are counted first so the array is sized exactly; selection
                // models may have gaps between the min and max index.
                int count = 0;
                for (int index = s.getMinSelectionIndex(); index <= s
                        .getMaxSelectionIndex(); index++) {
                    if (s.isSelectedIndex(index)) {
                        count++;
                    }
                }
                UserList[] userLists = new UserList[count];
                int count2 = 0;
                for (int index = s.getMinSelectionIndex(); index <= s
                        .getMaxSelectionIndex(); index++) {
                    if (s.isSelectedIndex(index)) {
                        // Column view indices are mapped to model indices so a reordered column
                        // still publishes its own coordinate name.
                        int modelIndex = columnModel.getColumn(index).getModelIndex();
                        userLists[count2++] = new UserList(
                                tupleGroup,
                                tableModel.getColID(modelIndex));
                    }
                }
                sel = new UserListSelection(userLists);
            }
            // handle row selection
            else if (
                    getRowSelectionAllowed() &&
                            s == getSelectionModel()) {
                int count = 0;
                for (int i = s.getMinSelectionIndex(); i <= s
                        .getMaxSelectionIndex(); i++) {
                    if (s.isSelectedIndex(i)) {
                        count++;
                    }
                }
                UserData[] userDatas = new UserData[count];
                int count2 = 0;
                for (int i = s.getMinSelectionIndex(); i <= s
                        .getMaxSelectionIndex(); i++) {
                    if (s.isSelectedIndex(i)) {
                        // Selected view rows are mapped through the sorter so the published data
                        // matches what the user sees.
                        userDatas[count2++] = (UserData) tableModel
                                .getValueAt(sorterModel.modelIndex(i));
                    }
                }
                sel = new UserDataSelection(userDatas);
            } else {
                return;
            }
            // The source model is held adjusting while the selection is published so events
            // triggered by the manager are seen as temporary and discarded.
            s.setValueIsAdjusting(true);
            try {
                Application.getInstance().getActivitySelectionManager()
                        .setSelection(sel);
            } finally {
                s.setValueIsAdjusting(false);
            }
        }

    }

    /** Interval of the data update timer (in ms) */
    private static final int WAIT_TO_GROUP_UPDATE = 100;

    /**
     * Only flags a refresh for the timer; nothing is redrawn here. The flag is set when a changed
     * tuple belongs to the shown group, or when the shown group has one coordinate and the changed
     * tuple's group contains it, meaning a column was added.
     */
    private void updateTableData(ActivityDataEvent e) {
        // If no data event, don't bother to run rest of function
        if (e == null) {
            return;
        }
        if (e.getUserTuples() != null) {
            for (int i = 0; i < e.getUserTuples().length; i++) {
                UserTuple ut = e.getUserTuples()[i];
                try {
                    if (ut.getTupleGroup().equals(tupleGroup)) {
                        // The update itself is done by the timer.
                        shouldUpdateData = true;
                        return;
                        // If tuplegroups are different, but there is
                        // one dimension, and it is found in the table, then
                        // a column has been added to the table
                    } else if (tupleGroup.size() == 1
                            && ut.getTupleGroup().containsCoord(
                            tupleGroup.getCoords()[0])) {
                        shouldUpdateData = true;
                        return;
                    }
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
        }
    }

    public void selectionChanged(SelectionEvent e) {
        log.finest("Selection changed");
        // Selection changes may arrive on other threads; the table is only touched on the event
        // dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            updateSelection();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    selectionChanged(e);
                }
            });
        }
    }

    /**
     * Returns false only for a data selection that already matches every row's selected state;
     * list and other selections always report a change.
     */
    private boolean hasSelectionChanged(Selection selection) {
        // Table must reselect rows as data changes, this causes a lot of
        // unnecessary selection events.
        if (selection instanceof UserDataSelection) {
            UserDataSelection uds = (UserDataSelection) selection;
            // If a UserDataSelection does not contain the same UserTuples assume
            // the selection has changed.
            for (int i = 0; i < sorterModel.getRowCount(); i++) {
                int modelIndex = -1;
                try {
                    modelIndex = sorterModel.modelIndex(i);
                } catch (Exception e) { // events out of synch, change is imminent
                    // The sorter can lag behind the model while data changes; that case reports no
                    // change because a refresh will follow.
                    return false;
                }
                if (uds.contains((UserTuple) tableModel
                        .getValueAt(modelIndex)) != this.selectionModel
                        .isSelectedIndex(i)) {
                    return true;
                }
            }
        } else if (selection instanceof UserListSelection) {
            // For now, always reselect
            return true;
        } else { // any other selection, need to reselect
            return true;
        }
        // no changes encountered
        return false;
    }

    private void updateSelection() {
        // Do not respond to changes that may have originated
        // with this view. Selection
        // changes within the listener will not be fired.
        setIgnoringSelection(true);
        try {
            Selection selection = Application.getInstance()
                    .getActivitySelectionManager().getMostRecentSelection();
            // Nothing is reapplied while the user is mid-gesture or when the table already shows
            // this selection, avoiding a flood of selection events as data changes.
            if (this.selectionModel.getValueIsAdjusting() ||
                    !hasSelectionChanged(selection)) {
                return;
            }
            if (selection instanceof UserDataSelection) {
                UserDataSelection sel = (UserDataSelection) selection;
                // Row rebuilding happens under adjusting so only one final event fires, and
                // ignoreSelection keeps it from being republished.
                setValueIsAdjusting(true);
                try {
                    this.getSelectionModel().clearSelection();
                    for (int i = 0; i < sorterModel.getRowCount(); i++) {
                        int modelIndex = sorterModel.modelIndex(i);
                        if (sel.contains((UserTuple) tableModel
                                .getValueAt(modelIndex))) {
                            this.addRowSelectionInterval(i, i);
                        }
                    }
                } finally {
                    setValueIsAdjusting(false);
                }
                // Handle column selections coming from source
                // other than this view.
            } else if (selection instanceof UserListSelection) { // UserList
                UserListSelection uls = (UserListSelection) selection;
                // A column selection stays as is only when it is non-empty and its first list
                // belongs to this table's tuple group; otherwise the table selection is cleared.
                if (uls.getNumberOfItems() == 0) {
                    clearSelection(true);
                } else if (!((UserList) uls.getItems()[0]).getTupleGroup()
                        .equals(tupleGroup)) {
                    clearSelection(true);
                }
            } else {
                // Any other selection clears the table selection
                clearSelection(true);
            }
        } finally {
            setIgnoringSelection(false);
        }
    }

    // Ignore user interface source of selection changes,
    // prevents feedback loop
    private boolean ignoreSelection = false;

    protected boolean isIgnoringSelection() {
        return ignoreSelection;
    }

    protected void setIgnoringSelection(boolean ignore) {
        ignoreSelection = ignore;
    }

    /**
     * Always ends with ignoring turned off, regardless of the earlier state, so it must not be
     * called where ignoring has to stay on afterwards.
     */
    private void clearSelection(boolean ignoringSelection) {
        setIgnoringSelection(ignoringSelection);
        clearSelection();
        setIgnoringSelection(false);
    }

    // tables use this model to display its data
    // this model uses a tuple group and the activity data to pull in the values

    // protected to allow inheritors to use modified version of the table model.
    protected class ListViewerTableModel extends AbstractTableModel {

        private Class numberClass;

        protected String getColID(int col) {
            if (col == getNameColumn()) {
                return MessageUtils
                        .lookupMessage("activities.plotTable.displayName.text");
            }
            // Model column 0 is the name column, so coordinate columns are offset by one into the
            // viewed group's coordinates.
            return viewedTupleGroup.getCoords()[getTupleColumn(col)];
        }

        public Class getColumnClass(int col) {
            if (col == getNameColumn()) {
                return Person.class;
            } else {
                // The number class is looked up once and cached for the model's lifetime.
                if (numberClass == null) {
                    numberClass = Activities.getMathContext().parseMathNumber(
                            "0").getClass();
                }
                return numberClass;
            }
        }

        public int getColumnCount() {
            // One name column plus one column per viewed coordinate; no viewed group gives no
            // columns.
            return (viewedTupleGroup == null) ? 0 :
                    1 + viewedTupleGroup.getCoords().length;
        }

        public int getRowCount() {
            // Rows are read from activity data on every call, so the count always follows the
            // current tuple list.
            List users = activities.getActivityData().getUserTuples(
                    tupleGroup, false);
            return (users == null) ? 0 : users.size();
        }

        public boolean isCellEditable(int row, int col) {
            return col != getNameColumn();
        }

        /**
         * Parses the edited text into a math number and writes it to the coordinate named by the
         * column; any failure, including an unknown coordinate or unparsable input, silently
         * leaves the value unchanged.
         */
        public void setValueAt(Object value, int row, int col) {
            UserTuple utuple = (UserTuple) getValueAt(row);
            try {
                final int index = utuple
                        .getTupleGroup()
                        .getCoordIndex(
                                getColID(col));
                utuple
                        .setCoordValue(
                                index,
                                Activities.getMathContext()
                                        .parseMathNumber(value.toString()));
            } catch (Exception e) {
                return;
            }
        }

        public Object getValueAt(int row) {
            List users = activities.getActivityData().getUserTuples(
                    tupleGroup, false);
            // Null when the group has no tuple list.
            return (users == null) ? null : users.get(row);
        }

        public Object getValueAt(int row, int col) {
            UserTuple utuple = (UserTuple) getValueAt(row);
            if (col == getNameColumn()) {
                return utuple.getUser();
            }
            try {
                String colID = viewedTupleGroup.getCoords()[getTupleColumn(col)];
                // Blank column IDs give an empty cell.
                if (colID.length() <= 0) {
                    return "";
                }
                return utuple.getValue(colID);
                // Need to return something, just make it blank if no data for that
                // column
            } catch (Exception e) {
                log.fine("Handled exception: " + e.getLocalizedMessage());
                return "";
            }
        }

        // Protected to allow inheriting classes to change column configuration.
        protected int getTupleColumn(int col) {
            return col - 1;
        }

    }

    /**
     * Number line and estimation activities do not refresh on configuration change; every other
     * type flags a refresh for the timer.
     */
    public void activityConfigurationChanged(ActivityConfigurationEvent e) {
        switch (activities.getActivityData().getActivityConfiguration().getActivityType()) {
            case NUMBERLINE:
            case ESTIMATION:
                break;
            default:
                shouldUpdateData = true;
                break;
        }
    }

    public void backgroundImageChanged(ActivityConfigurationEvent e) {
    }

}
