/*
 * A Swing panel holding two tables that both evaluate equations chosen in combo boxes in the
 * header. The upper table lists X values sampled between the window's X min and X max. The lower
 * three-row "What If" table evaluates user-typed X expressions. Activity data events pass through
 * EquationListUpdater on the event dispatch thread, which keeps each Y column's header editor
 * combo and renderer combo holding the same items at the same indexes. When a header edit stops,
 * EquationCellEditorListener copies the chosen equations into the What If header. Cell values are
 * never stored: each getValueAt call evaluates the header equation again against the X value for
 * that row.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.math.equation.UnsupportedTokenException;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.EquationRenderer;
import com.ti.eps.nav.host.gui.utilities.FractionTextField;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.NumberRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Panel showing the equation table and the "What If" table below it.
 */
class EquationTable extends JPanel implements ActivityDataListener, ActivityConfigurationListener {

    /**
     * Column indexes shared by both models and both viewers: COL_X holds the independent variable
     * and COL_Y1 to COL_Y3 hold equation results, so each model has exactly four columns.
     */
    private static final int COL_X = 0;
    private static final int COL_Y1 = 1;
    private static final int COL_Y2 = 2;
    private static final int COL_Y3 = 3;
    /**
     * Preferred pixel widths passed to TableColumn.setPreferredWidth for the X column and for each
     * equation column.
     */
    private static final int COL_X_WIDTH = 25;
    private static final int COL_OTHER_WIDTH = 100;

    private static final Logger logger = Logger.getLogger(EquationTable.class.getName());

    private Activities activities;

    // this is the viewer and model for the equation table
    private EquationTableViewer table;
    private EquationTableModel tableModel;

    // this is the viewer and model for the what if table
    private WhatIfTableViewer wTable;
    private WhatIfTableModel wTableModel;

    // bounds on the number of rows shown in the equation table
    private static final int MAX_TABLE_ROWS = 1001;
    private static final int MIN_TABLE_ROWS = 11;


    public EquationTable(Activities activities) {
        this.activities = activities;
        // The models must exist before the viewers that wrap them, and the viewers before initUI
        // places them in scroll panes; listeners are added last, so no event reaches a half-built
        // panel.
        tableModel = new EquationTableModel();
        wTableModel = new WhatIfTableModel();
        table = new EquationTableViewer(tableModel);
        wTable = new WhatIfTableViewer(wTableModel);
        initUI();
        addListeners();
        addTimers();
    }

    // initialize the user interface for this object
    private void initUI() {

        JScrollPane eScrollPane = new JScrollPane(table);
        // The What If table never scrolls, so its viewport height is pinned to the table's full
        // preferred height and all three rows stay visible; the width of 10 is only a floor, since
        // BorderLayout stretches the SOUTH component across the panel.
        JScrollPane wScrollPane = new JScrollPane(wTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        wTable.setPreferredScrollableViewportSize(new Dimension(10, wTable.getPreferredSize().height));

        // The 10-pixel vertical gap separates the equation table in the centre from the What If
        // table below it.
        setLayout(new BorderLayout(0, 10));
        
        add(eScrollPane, BorderLayout.CENTER);
        add(wScrollPane, BorderLayout.SOUTH);
    }

    private void addListeners() {
        // These registrations make the activity data and configuration call back into
        // activityData*, activityConfigurationChanged and the other listener methods below.
        activities.getActivityData().addActivityDataListener(this);
        activities.getActivityData().getActivityConfiguration().addActivityConfigurationListener(this);
    }

    private void addTimers() {
        // this is here for consistancy, currently there are none
    }

    /**
     * Resize the row heights for the tables.
     */
    public void rowHeightsChanged() {
        // Both tables get recomputed row heights, then validate() lays the panel out again so the
        // scroll panes follow the new sizes.
        GuiUtils.updateTableRowHeight(table);
        GuiUtils.updateTableRowHeight(wTable);        
        validate();
    }

    /**
     * A null event is how EquationListUpdater knows to empty the header combo boxes instead of
     * merging equations.
     */
    public void activityDataCleared(ActivityDataEvent e) {
        // clear the equation table headers
        updateEquations(null);
    }

    /**
     * Update the table headers by running the "EquationListUpdater" class.
     * 
     * @param e
     */
    private void updateEquations(ActivityDataEvent e) {
        // The updater changes Swing combo boxes and table headers, so it runs at once when already
        // on the event dispatch thread and is otherwise queued there with invokeLater.
        EquationListUpdater tableHeaderUpdate = new EquationListUpdater(e);
        // Make sure we run on the swing gui thread
        if (SwingUtilities.isEventDispatchThread()) {
            tableHeaderUpdate.run();
        }
        else {
            SwingUtilities.invokeLater(tableHeaderUpdate);
        }
    }

    /**
     * Events are forwarded only when they are null, carry an equation array, or are
     * UNSPECIFIED_CHANGE; other event types leave the headers alone.
     */
    public void activityDataChanged(ActivityDataEvent e) {
        // this is here to maintain the synchronization of the table headers
        // with the equation list
        if (e == null || e.getEquations() != null || e.getType() == ActivityDataEvent.UNSPECIFIED_CHANGE) {
            updateEquations(e);
        }
    }

    public void activityTupleGroupsChanged(ActivityDataEvent e) {
        // nothing needs to be done here

    }

    /**
     * Completely redraw the tables.
     */
    private void refresh() {
        // The X cache is dropped before the data-changed events fire, so the getValueAt calls
        // those events trigger rebuild the X values from the current window settings.
        table.getTableHeader().repaint();
        wTable.getTableHeader().repaint();
        tableModel.refresh();
        tableModel.fireTableDataChanged();
        wTableModel.fireTableDataChanged();
        rowHeightsChanged();
    }

    /**
     * Redraw the tables without recreating the X values.
     */
    private void refreshLite() {
        // Used after header combo items change while the window range stays the same, so the
        // cached X values are kept and only the Y cells are evaluated again.
        table.getTableHeader().repaint();
        wTable.getTableHeader().repaint();
        tableModel.fireTableDataChanged();
        wTableModel.fireTableDataChanged();
        GuiUtils.updateTableRowHeight(table);
        GuiUtils.updateTableRowHeight(wTable);        
        validate();
    }

    public void activityConfigurationChanged(ActivityConfigurationEvent e) {
        // While the window settings report isAdjusting, refresh is skipped, so the X values are
        // not rebuilt for every intermediate change.
        if (!activities.getActivityData().getActivityConfiguration().getWindowSettings().isAdjusting()) {
            refresh();
        }
    }

    public void teacherMaskingChanged(ActivityDataEvent e) {
        // nothing needs to be done here
    }

    public void xEntryVisibleChanged(ActivityDataEvent e) {
        // nothing needs to be done here
    }

    public void backgroundImageChanged(ActivityConfigurationEvent e) {
        // nothing needs to be done here
    }

    /**
     * This class provides a wrapper for the table that contains the X column and the equations.
     */
    @SuppressWarnings("serial")
    private class EquationTableViewer extends JTable {

        public EquationTableViewer(TableModel model) {
            // Upper table: a non-editable X column, plus three Y columns whose headers are combo
            // boxes for choosing the equation evaluated down that column.
            super(model);

            // prevent combo box editors to be filled in when key is pressed
            setSurrendersFocusOnKeystroke(true);

            float fontScale = Activities.getFontScale();

            TableColumnModel tcm = getColumnModel();
            EditableHeader header = new EditableHeader(tcm);
            setTableHeader(new EditableHeader(tcm));
            setRowSelectionAllowed(false);
            setColumnSelectionAllowed(false);
            setFont(GuiUtils.scaleFont(getFont(), fontScale));
            // getColumnClass returns Number for every column, so this renderer draws all cells,
            // the X column included.
            setDefaultRenderer(Number.class, new com.ti.eps.nav.host.gui.utilities.NumberRenderer(getFont()));

            header.setFont(GuiUtils.scaleFont(header.getFont(), fontScale));
            
            GuiUtils.setRowHeight(this);

            // The X column header has no combo, so it is made non-editable;
            // getHeaderRendererComponent then returns null for it.
            EditableHeaderTableColumn column = (EditableHeaderTableColumn) this.getColumnModel().getColumn(COL_X);
            column.setHeaderEditable(false);
            column.setPreferredWidth(COL_X_WIDTH);

            // The combo font takes the header font's current size, so the equation text in the
            // headers matches the header height.
            Font f = new Font("TI Uni", Font.PLAIN, header.getFont().getSize());

            for (int colIndex = COL_Y1; colIndex < tcm.getColumnCount(); colIndex++) {

                // Each combo starts from this one-element array holding null, which puts a blank
                // entry at index 0; the header update code skips index 0 and treats it as the "no
                // equation" choice.
                EquationAdapter[] comboInitializer = { null };

                column = (EditableHeaderTableColumn) this.getColumnModel().getColumn(colIndex);
                column.setHeaderEditable(true);

                column.setPreferredWidth(COL_OTHER_WIDTH);

                // create the header combobox
                JComboHeaderRenderer b = new JComboHeaderRenderer(comboInitializer);
                b.setFont(f);

                // create the headers equation editor
                JComboBox cbe = new JComboBox(comboInitializer);
                cbe.setFont(f);

                // Renderer and editor are two separate combo boxes, so every add, remove or insert
                // done by EquationListUpdater must be applied to both at the same index to keep
                // what is painted equal to what is picked.
                column.setHeaderRenderer(b);
                column.setHeaderEditor(new DefaultCellEditor(cbe));
                // When a header edit stops, this listener copies the header values into the What
                // If table.
                column.getHeaderEditor().addCellEditorListener(new EquationCellEditorListener());
            }
        }

        /**
         * @return Get the preferred size of the equation table.
         */
        public Dimension getPreferredScrollableViewportSize() {
            // The viewport asks for the table's full preferred size, so the enclosing scroll pane,
            // not this table, decides how much of it is visible.
            return getPreferredSize();
        }

        /**
         * Returns the header renderer component of the given column, or null if it is not a combo header.
         */
        public Component getHeaderRendererComponent(int col) {
            // The renderer is asked for its component with row -1, the header row;
            // JComboHeaderRenderer returns itself, so callers get the very combo that paints the
            // header and can change its items directly; columns without such a renderer yield
            // null.
            TableCellRenderer aRenderer = null;
            Component UIComp = null;
            TableColumnModel headerColumnModel = this.getTableHeader().getColumnModel();

            aRenderer = headerColumnModel.getColumn(col).getHeaderRenderer();

            if (aRenderer instanceof JComboHeaderRenderer) {
                UIComp = aRenderer.getTableCellRendererComponent(EquationTable.this.table, headerColumnModel.getColumn(col).getHeaderValue(),
                        false, false, -1, col);
            }

            return UIComp;
        }

        /**
         * Returns the header editor component of the given column.
         */
        public Component getHeaderEditorComponent(int col) {
            Object obj = null;
            TableCellEditor aEditor = null;
            Component UIComp = null;
            EditableHeader header = (EditableHeader) this.getTableHeader();
            TableColumnModel headerColumnModel = header.getColumnModel();

            aEditor = header.getCellEditor(col);
            // For a DefaultCellEditor built on a JComboBox, this call selects the current header
            // value in the combo and returns that same combo, which callers cast back to
            // JComboBox.
            UIComp = aEditor.getTableCellEditorComponent(header.getTable(), headerColumnModel.getColumn(col).getHeaderValue(), false, -1, col);
            return UIComp;
        }
    }

    /**
     * This class provides a wrapper for the header cell information.
     */
    @SuppressWarnings("serial")
    private class JComboHeaderRenderer extends JComboBox implements TableCellRenderer {

        public JComboHeaderRenderer(EquationAdapter[] ea) {
            // Opaque with the table header's cell border, so the combo looks like an ordinary
            // header cell.
            super(ea);
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // The same combo paints every header request: it selects the value, then sets the
            // tooltip from the column's header value, showing the equation as HTML when an
            // EquationAdapter is chosen and the empty-equation message otherwise.
            setSelectedItem(value);
            Object o = table.getColumnModel().getColumn(col).getHeaderValue();
            String toolTipText = MessageUtils.lookupMessage("activities.EquationTable.EmptyEquation.text");
            UserEquation ue = null;
            if (o != null && o instanceof EquationAdapter) {
                ue = ((EquationAdapter) o).getEquation();
                toolTipText = null;
            }
            setToolTip(ue, toolTipText);
            return this;
        }

        private void setToolTip(UserEquation ue, String toolTipText) {
            if (ue == null) {
                setToolTipText(toolTipText);
            }
            else {
                // Swing renders tooltip text that begins with "<html>" as HTML, so the markup from
                // getAsHtml is displayed formatted.
                setToolTipText("<html>" + ue.getAsHtml());
            }

        }

    }

    /**
     * The class provides the data model for presenting the equation table. (it is two dimensional)
     */
    @SuppressWarnings("serial")
    private class EquationTableModel extends AbstractTableModel {
        /**
         * The "X" name is also the variable key placed in the evaluation map in getValueAt; Y
         * column names are blank because their headers show combos.
         */
        String[] columnNames = new String[] { "X", "", "", "" };
        /**
         * Cache of MathNumber values for the X column, one per row; null means it is rebuilt on
         * the next access, and it is read and written inside synchronized(this).
         */
        private Vector x_Values = null;

        public EquationTableModel() {
            super();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * This will determine how many rows are needed to show the information.
         */
        public int getRowCount() {
            // Example: X from -10 to 10 gives 21 rows; 0 to 5 gives 6, raised to 11; -1000 to 1000
            // gives 2001, capped at 1001. A fractional range is truncated by the int cast, so -2.5
            // to 10 gives 13.5, which becomes 13.
            WindowSettings ws = activities.getActivityData().getActivityConfiguration().getWindowSettings();
            double x_min = ws.getXMin();
            double x_max = ws.getXMax();
            double total_rows = x_max - x_min + 1;
            double min_row_count = MIN_TABLE_ROWS;
            double max_row_count = MAX_TABLE_ROWS;
            double return_total_rows = Math.max(min_row_count, (max_row_count > total_rows) ? total_rows : max_row_count);
            return (int) return_total_rows;
        }

        /**
         * The X column returns the cached number for the row; Y columns build a map {"X": that
         * number} and evaluate the equation chosen in that column's header, so no Y value is ever
         * stored.
         */
        public Object getValueAt(int row, int col) {
            switch (col) {
                case COL_X:
                    synchronized (this) {
                        if (getXValues() == null) {
                            createXValues();
                        }
                        return getXValues().elementAt(row);
                    }

                case COL_Y1:
                case COL_Y2:
                case COL_Y3:
                    synchronized (this) {
                        if (getXValues() == null) {
                            createXValues();
                        }

                        // The header value comes from the equation table's own header; the blank
                        // combo entry is null, which is not an EquationAdapter, so the cell shows
                        // nothing.
                        Object o = EquationTable.this.table.getTableHeader().getColumnModel().getColumn(col).getHeaderValue();
                        Map map = Collections.synchronizedMap(new HashMap());
                        map.put(getColumnName(COL_X), getXValues().elementAt(row));
                        if (o instanceof EquationAdapter) {
                            EquationAdapter ea = (EquationAdapter) o;
                            try {
                                // The math context is looked up for the current device code on
                                // every evaluation.
                                MathContext context = TiCalc.getMathContext(Application.getDeviceCode());
                                return ea.getEquation().evaluate(map, context);
                            }
                            catch (Throwable thx) {
                                logger.finest("Problem evaluating equation : " + thx.getLocalizedMessage());
                                return null;
                            }
                        }
                    }
                    return null;

                default:
                    logger.log(Level.FINE, "Illegal column (" + col + ")");
                    break;
            }
            return null;

        }

        /**
         * Number for every column selects the Number renderer installed by EquationTableViewer.
         */
        public Class getColumnClass(int columnIndex) {
            return Number.class;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Discard the X values so they are recreated on the next access.
         */
        private void refresh() {
            // Only clears the cache; rebuilding waits for the next getValueAt call.
            setX_Values(null);
        }

        /**
         * Populate the X values for the x column from the window's X min and X max.
         */
        private void createXValues() {
            // Spreads rowCnt values evenly from X min to X max. Example: -10 to 10 gives 21 rows,
            // incr = 20/20 = 1, values -10 to 10; 0 to 5 gives 11 rows, incr = 0.5, values 0, 0.5,
            // ..., 5.
            synchronized (this) {
                WindowSettings ws = activities.getActivityData().getActivityConfiguration().getWindowSettings();
                double x_max = ws.getXMax();
                double x_min = ws.getXMin();
                Vector x_vals = new Vector();
                int rowCnt = getRowCount();
                double incr = 1;
                if (rowCnt > 0) {
                    // getRowCount never returns less than MIN_TABLE_ROWS, so rowCnt - 1 is at
                    // least 10 here.
                    incr = (x_max - x_min) / (rowCnt - 1);
                }
                else {
                    incr = x_max - x_min;
                }

                DBUSDeviceCode device = Application.getDeviceCode();
                // Starting one increment below X min and adding before each store makes the first
                // value exactly X min.
                double x_dbl = x_min - incr;
                for (double row = 0; row < rowCnt; row += 1) {
                    x_dbl += incr;
                    // Values are kept fractional only when the row count is exactly
                    // MIN_TABLE_ROWS; otherwise they are rounded with Math.rint. Example: -600 to
                    // 600 is capped at 1001 rows, incr 1.2, so -598.8 is shown as -599.
                    x_vals.add(TiCalc.newMathNumber(device, rowCnt == MIN_TABLE_ROWS ? x_dbl : Math.rint(x_dbl)));
                }

                setX_Values(x_vals);
            }
        }

        void setX_Values(Vector x_Values) {
            this.x_Values = x_Values;
        }

        Vector getXValues() {
            return this.x_Values;
        }

    }

    /**
     * Carries one activity event to the event dispatch thread; a null event clears the headers,
     * and any other event merges its equations into them.
     */
    private class EquationListUpdater implements Runnable {

        private final ActivityDataEvent e;

        private EquationListUpdater(ActivityDataEvent e) {
            this.e = e;
        }

        public void run() {

            if (e == null) {
                clearTableHeader();
            }
            else {
                updateTableHeader(e);
            }
        }

        /**
         * For each Y column, every item after the blank at index 0 is removed from both combos,
         * working from the end so the remaining indexes stay valid; the header is then reset to
         * the blank and a full refresh follows.
         */
        private void clearTableHeader() {
            for (int col = COL_Y1; col < tableModel.getColumnCount(); col++) {

                JComboHeaderRenderer header_renderer = null;
                JComboBox header_editor = null;

                header_editor = (JComboBox) table.getHeaderEditorComponent(col);
                header_renderer = (JComboHeaderRenderer) table.getHeaderRendererComponent(col);

                // table headers should always have a blank in pos. 0 so start at 1
                for (int i = header_editor.getItemCount() - 1; i >= 1; i--) {
                    header_editor.removeItemAt(i);
                    header_renderer.removeItemAt(i);
                }

                EditableHeaderTableColumn column = (EditableHeaderTableColumn) EquationTable.this.table.getColumnModel().getColumn(col);

                // Item 0 is the blank entry, so the column shows no equation and its cells
                // evaluate to null.
                column.setHeaderValue((EquationAdapter) header_editor.getItemAt(0));
                // DefaultCellEditor.stopCellEditing notifies its listeners, so
                // EquationCellEditorListener also clears the matching What If header.
                column.getHeaderEditor().stopCellEditing();

            }
            refresh();
        }

        /**
         * For each Y equation in the event that is non-empty and valid, every Y column is searched
         * from index 1 for an equal adapter. A match still in the activity's list is replaced in
         * place, so its label shows the new text; a match no longer listed is removed; no match
         * appends the equation to the end.
         */
        private void updateTableHeader(ActivityDataEvent e) {

            if (e.getEquations() == null) {
                return;
            }

            for (int i = 0; i < e.getEquations().length; ++i) {

                UserEquation userEQ = e.getEquations()[i];

                // Equations failing this filter are skipped, and any items already in the combos
                // for them are left untouched.
                if (userEQ.getEquationName().startsWith("Y") && !userEQ.isEmpty() && userEQ.isValid()) {
                    EquationAdapter ea = new EquationAdapter(userEQ);

                    boolean found;
                    JComboBox header_editor;
                    JComboHeaderRenderer header_renderer;
                    EditableHeaderTableColumn column;
                    List activity_equations = activities.getActivityData().getEquations();

                    // one at a time we'll check the table headers against the new equation added to the list to see if there
                    // is a difference.
                    for (int col = COL_Y1; col < tableModel.getColumnCount(); col++) {
                        found = false;
                        header_editor = null;
                        header_renderer = null;

                        header_editor = (JComboBox) table.getHeaderEditorComponent(col);
                        header_renderer = (JComboHeaderRenderer) table.getHeaderRendererComponent(col);
                        column = (EditableHeaderTableColumn) table.getColumnModel().getColumn(col);

                        if (header_editor == null || header_renderer == null) {
                            continue;
                        }

                        for (int i2 = 1; i2 < header_editor.getItemCount(); i2++) {

                            if (((EquationAdapter) header_editor.getItemAt(i2)).equals(ea)) {
                                // Replacing at the same index keeps any selection that points at
                                // this slot at the same position in both combos.
                                if (activity_equations.contains(ea.getEquation())) {

                                    header_editor.removeItemAt(i2);
                                    header_renderer.removeItemAt(i2);
                                    header_editor.insertItemAt(ea, i2);
                                    header_renderer.insertItemAt(ea, i2);
                                }
                                else {

                                    // After removal the header takes whatever the editor combo now
                                    // selects, and stopping the edit pushes that choice on to the
                                    // What If table.
                                    header_editor.removeItemAt(i2);
                                    header_renderer.removeItemAt(i2);

                                    column.setHeaderValue((EquationAdapter) header_editor.getSelectedItem());
                                    column.getHeaderEditor().stopCellEditing();
                                }
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            header_editor.addItem(ea);
                            header_renderer.addItem(ea);
                        }

                        // Runs once per column for each accepted equation, repainting with the X
                        // cache kept.
                        refreshLite();

                    }
                }
            }
        }
    }

    /**
     * This class wraps a UserEquation for display in the header combo boxes.
     */
    private class EquationAdapter {
        /**
         * Wraps a UserEquation so the combos can show and compare it; toString gives the combo
         * label in the form name=expression.
         */
        UserEquation equation;

        public EquationAdapter(UserEquation ue) {
            this.equation = ue;
        }

        public String toString() {
            return equation.getEquationName() + "=" + equation.getAsString();
        }

        public UserEquation getEquation() {
            return equation;
        }

        /**
         * Two adapters are equal when their wrapped UserEquations are equal, which is how
         * updateTableHeader finds the slot of an equation it already lists.
         */
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (!(obj instanceof EquationAdapter)) {
                return false;
            }
            EquationAdapter ea = (EquationAdapter) obj;

            return ea.getEquation().equals(getEquation());

        }

    }

    /**
     * This class provides a wrapper for the What If table.
     */
    @SuppressWarnings("serial")
    private class WhatIfTableViewer extends JTable {

        public WhatIfTableViewer(TableModel model) {
            // Lower table: X cells are edited as expressions through TextFieldCellEditor and drawn
            // by EquationRenderer, and the three Y columns show numbers; its header values are
            // only ever set by EquationCellEditorListener.
            super(model);
            // prevent combo box editors to be filled in when key is pressed
            setSurrendersFocusOnKeystroke(true);

            TableColumn column = null;

            // columns can be neither moved nor resized
            this.getTableHeader().setReorderingAllowed(false);
            this.getTableHeader().setResizingAllowed(false);

            setRowSelectionAllowed(false);
            setColumnSelectionAllowed(false);

            float fontScale = Activities.getFontScale();

            setFont(GuiUtils.scaleFont(getFont(), fontScale));

            // The header font takes the current header size before scaling, matching the combo
            // font of the equation table.
            final Font font = new Font("TI Uni", Font.PLAIN, tableHeader.getFont().getSize());

            tableHeader.setFont(GuiUtils.scaleFont(font, fontScale));

            TableColumnModel tcm = this.getColumnModel();
            int colCnt = tcm.getColumnCount();

            for (int loop = 0; loop < colCnt; loop++) {
                column = tcm.getColumn(loop);
                if (loop == COL_X) {
                    column.setPreferredWidth(COL_X_WIDTH);

                    // The X column is the only editable one in this table, so it is the only
                    // column given an editor.
                    column.setCellEditor(new TextFieldCellEditor());
                    // equation renderer needed so can be formatted
                    column.setCellRenderer(new EquationRenderer(getFont()));

                }
                else {
                    column.setCellRenderer(new com.ti.eps.nav.host.gui.utilities.NumberRenderer(getFont()));
                    column.setPreferredWidth(COL_OTHER_WIDTH);
                }

            }

        }

        /**
         * @return Get the "What If" tables preferred size.
         */
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

    }

    /**
     * This class provides the data model for the What If table. (equations and x values)
     */
    @SuppressWarnings("serial")
    private class WhatIfTableModel extends AbstractTableModel {
        /**
         * xValues holds one EquationHandler per row, or null for an empty row; pre-filling it with
         * nulls makes elementAt and setElementAt valid for rows 0 to 2.
         */
        String[] columnNames = new String[] { "X", "", "", "" };
        final int ROW_COUNT = 3;
        Vector xValues = new Vector(ROW_COUNT);
        /**
         * The X column class is the class of an EquationHandler parsed from empty input, computed
         * once on first request and reused.
         */
        private Class eqnClass;

        public WhatIfTableModel() {
            super();

            for (int i = 0; i < ROW_COUNT; i++)
                xValues.add(i, null);

        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public int getRowCount() {
            return ROW_COUNT;
        }

        public Class getColumnClass(int columnIndex) {
            if (columnIndex == COL_X) {
                if (eqnClass == null) {
                    eqnClass = TiCalc.newEquationHandler(Application.getDeviceCode(), new StringReader("")).getClass();
                }
                return eqnClass;
            }
            return Number.class;
        }

        public boolean isCellEditable(int row, int col) {
            return (col == COL_X);
        }

        /**
         * A Y cell first evaluates the row's X expression with an empty map, then stores that
         * result under "X" and evaluates the header equation with it; empty X rows and headers
         * without an EquationAdapter give null.
         */
        public Object getValueAt(int row, int col) {
            switch (col) {
                case COL_X:
                    return xValues.elementAt(row);
                case COL_Y1:
                case COL_Y2:
                case COL_Y3:
                    JTableHeader tableHeader = EquationTable.this.wTable.getTableHeader();
                    Object headerValue = tableHeader.getColumnModel().getColumn(col).getHeaderValue();
                    if (headerValue instanceof EquationAdapter) {
                        try {
                            Map map = Collections.synchronizedMap(new HashMap());
                            String xvar = getColumnName(COL_X);
                            Object o = xValues.elementAt(row);
                            if (o == null) {
                                return null;
                            }
                            EquationHandler eqx = (EquationHandler) o;
                            // The map is still empty when the X expression is evaluated, because
                            // put evaluates its argument first; an X entry that refers to X itself
                            // therefore has nothing to read.
                            map.put(xvar, eqx.evaluate(map, Activities.getMathContext()));
                            return ((EquationAdapter) headerValue).getEquation().evaluate(map, Activities.getMathContext());
                        }
                        catch (IllegalStateException ise) {
                            // An IllegalStateException shows an empty string in the cell, while
                            // every other failure is logged and gives null.
                            return new String();
                        }
                        catch (Throwable thx) {
                            logger.finest("Problem evaluating equation : " + thx.getLocalizedMessage());
                            return null;
                        }
                    }

                    return null;

                default:
                    logger.log(Level.FINE, "Illegal column (" + col + ")");
                    break;
            }
            return null;

        }

        /**
         * Only a non-null, valid handler is stored; anything else empties the row, so its Y cells
         * go blank.
         */
        public void setValueAt(Object o, int row, int col) {

            switch (col) {
                case COL_X:
                    EquationHandler ev = (EquationHandler) o;
                    if (ev != null && ev.isValid()) {
                        xValues.setElementAt(ev, row);
                    }
                    else {
                        xValues.setElementAt(null, row);
                    }
                    break;
                default:
                    logger.log(Level.FINE, "Illegal column (" + col + ")");
                    break;
            }
            // This resolves to EquationTable.refresh, so each X entry redraws both tables and also
            // rebuilds the equation table's X cache.
            refresh();

        }

    }

    /**
     * Keeps the What If header in step with the equation table header; cancelling a header edit
     * does nothing, so only completed edits propagate.
     */
    class EquationCellEditorListener implements CellEditorListener {

        public void editingCanceled(ChangeEvent evt) {
        }

        /**
         * This updates the equations table when some edits are done.
         */
        public void editingStopped(ChangeEvent evt) {
            boolean docUpdated = false;
            EditableHeader eTableHeader = (EditableHeader) table.getTableHeader();
            JTableHeader wTableHeader = wTable.getTableHeader();

            TableColumnModel eTCM = eTableHeader.getColumnModel();
            Object eObj = null;
            Object wObj = null;

            for (int loop = COL_Y1; loop < tableModel.getColumnCount(); loop++) {

                eObj = eTCM.getColumn(loop).getHeaderValue();
                wObj = wTableHeader.getColumnModel().getColumn(loop).getHeaderValue();

                // The check handles a null on either side, so a column reset to the blank entry
                // also clears the What If header.
                if (eObj == null ? wObj != null : !eObj.equals(wObj)) {
                    // update the wtable
                    docUpdated = true;
                    wTableHeader.getColumnModel().getColumn(loop).setHeaderValue(eObj);
                }
            }
            // Refreshing only on an actual difference avoids redrawing both tables when an edit
            // reselects the same equation.
            if (docUpdated) {
                refresh();
            }
        }

    }

    /**
     * This class provides a text field that equations can use.
     */
    @SuppressWarnings("serial")
    class TextFieldCellEditor extends AbstractCellEditor implements TableCellEditor {

        /**
         * FractionTextField supplies the editing widget; the instance is reused for every X cell
         * edit.
         */
        JComponent component = new FractionTextField();

        /**
         * The last successfully parsed X expression; JTable reads it through getCellEditorValue
         * and passes it to WhatIfTableModel.setValueAt.
         */
        private EquationHandler value;

        public TextFieldCellEditor() {
            component.setFont(GuiUtils.scaleFont(component.getFont(), Activities.getFontScale()));
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            String val = null;
            if (value != null) {
                val = ((EquationHandler) value).getAsString();
            }
            ((JTextField) component).setText(val);
            component.setBorder(new LineBorder(UIManager.getColor("textText")));
            return component;
        }

        /**
         * Returning false keeps JTable in editing mode with the bad text still in the field; on
         * success the superclass notifies listeners, which leads JTable to store the value.
         */
        public boolean stopCellEditing() {
            if (!updateEquation(value, (JTextField) component)) {
                value = null;
                return false;
            }

            return super.stopCellEditing();
        }

        public Object getCellEditorValue() {
            return value;
        }

        /**
         * Perform the equation update.
         * 
         * @param e
         *            EquationHandler
         * @param c
         *            JTextComponent
         * @return boolean
         */
        public final boolean updateEquation(EquationHandler e, JTextComponent c) {

            // The text is parsed with the JAVA device handler, then checked in two stages:
            // converting to the current device's native form catches unsupported tokens, and
            // evaluating with an empty map catches IllegalArgumentException. Valid empty text
            // skips evaluation and is accepted.
            String s = c.getText();

            boolean rVal = false;
            String errorMsg = "activities.invalidEquationEntry.text";
            // A new handler is built from the current text on each call, so the stored value
            // always matches what the field showed when editing stopped.
            EquationHandler eh = TiCalc.getDeviceHandler(DBUSDeviceCode.JAVA).newEquationHandler(new StringReader(s));
            boolean isValid = eh.isValid();
            UnsupportedTokenException unTk = null;
            IllegalArgumentException iaE = null;
            if (isValid) {
                try {
                    eh.getAsNative(Application.getDeviceCode());
                }
                catch (UnsupportedTokenException ue) {
                    unTk = ue;
                }
                if (eh.getAsString().length() > 0 && unTk == null) {
                    try {
                        // No variables are bound, so an expression that needs a variable can fail
                        // here with IllegalArgumentException.
                        eh.evaluate(new HashMap(), Activities.getMathContext());
                    }
                    catch (IllegalArgumentException iae) {
                        iaE = iae;
                    }
                }
            }

            if (isValid && unTk == null && iaE == null) {
                rVal = true;
                this.value = eh;
            }
            else {
                try {
                    // Parse errors highlight the single character at the error index and report it
                    // 1-based; an error index of 3 selects characters 3 to 4 and the message says
                    // 4.
                    if (!isValid) {
                        c.select(eh.getErrorIndex(), eh.getErrorIndex() + 1);
                        c.requestFocusInWindow();
                        JOptionPane.showMessageDialog(c, MessageUtils.formatMessage(errorMsg, new Integer(eh.getErrorIndex() + 1)), MessageUtils
                                .lookupMessage("activities.invalidEquationEntry.title"), JOptionPane.ERROR_MESSAGE);
                    }
                    else if (unTk != null) {
                        // The unsupported token is located in the handler's string form, and that
                        // span is highlighted.
                        int index = eh.getAsString().indexOf(unTk.getUnsupportedToken());

                        c.select(index, index + unTk.getUnsupportedToken().length());
                        c.requestFocusInWindow();
                        JOptionPane.showMessageDialog(c, MessageUtils.formatMessage("activities.unsupportedTokenEntry.text", new Integer(index + 1)),
                                MessageUtils.lookupMessage("activities.invalidEquationEntry.title"), JOptionPane.ERROR_MESSAGE);
                    }
                    else {
                        // Evaluation failures highlight the first occurrence of the X column's
                        // name in the expression.
                        int index = eh.getAsString().indexOf(wTableModel.getColumnName(COL_X));
                        c.select(index, index + 1);
                        c.requestFocusInWindow();
                        JOptionPane.showMessageDialog(c, MessageUtils.formatMessage("activities.unsupportedTokenEntry.text", new Integer(index + 1)),
                                MessageUtils.lookupMessage("activities.invalidEquationEntry.title"), JOptionPane.ERROR_MESSAGE);
                    }
                }
                catch (Exception ex) {
                    // Any exception while selecting text or building the specific message falls
                    // back to the generic invalid-entry dialog at the parse error position.
                    c.requestFocusInWindow();
                    JOptionPane.showMessageDialog(c, MessageUtils.formatMessage(errorMsg, new Integer(eh.getErrorIndex() + 1)),
                            MessageUtils.lookupMessage("activities.invalidEquationEntry.title"), JOptionPane.ERROR_MESSAGE);
                }
            }

            // The red border stays until a later successful update or until
            // getTableCellEditorComponent resets it for the next edit.
            if (!rVal) {
                c.setBorder(new LineBorder(Color.RED));
            }
            else {
                c.setBorder(new LineBorder(UIManager.getColor("textText")));

            }
            return rVal;
        }

  
    }

}
