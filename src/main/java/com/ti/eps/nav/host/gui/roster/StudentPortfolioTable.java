/*
 * Shows one class period as a Swing table with student names in the first column, a class-average
 * row on top, and one further column for each portfolio file found in that period's portfolio
 * directory. A FileMonitor listener adds, refreshes or removes columns as files appear, change or
 * vanish. Image files become screen-capture columns, and .caf files become assessment columns
 * whose per-student percentages load in a background worker, either from a .txt cache beside the
 * file or by parsing the file itself. Row selection is mirrored to and from the application
 * selection manager, with the list model's value-adjusting flag and ignoreSelectionChange keeping
 * the two directions from echoing each other. Column order, column widths and sort state are saved
 * to the property manager under keys built from the class period's name, and restored when the
 * period changes; notRestoringTableSettings stops the listeners from saving values while they are
 * being restored.
 */
package com.ti.eps.nav.host.gui.roster;

import com.ti.eps.content.dataModel.analysis.AssessmentAnalysisModel;
import com.ti.eps.content.dataModel.analysis.Percentage;
import com.ti.eps.content.dataModel.analysis.StudentResultsModel;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.LabeledPanel;
import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.classQueueHistory.ClassQueueHistoryDropListener;
import com.ti.eps.nav.host.gui.selection.ClassPeriodSelection;
import com.ti.eps.nav.host.gui.selection.EmptySelection;
import com.ti.eps.nav.host.gui.selection.PersonSelection;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.OnScreenPopupMenu;
import com.ti.eps.nav.host.gui.utilities.SwingWorker;
import com.ti.eps.nav.host.model.HostModelManager;
import com.ti.eps.nav.host.model.queue.ParticipantStatusManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.model.roster.RosterListener;
import com.ti.eps.nav.host.model.roster.RosterModelEvent;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.model.roster.Teacher;
import com.ti.eps.nav.host.propertyManager.PropertyManager;
import com.ti.eps.nav.host.propertyManager.PropertyManagerEvent;
import com.ti.eps.nav.host.propertyManager.PropertyManagerListener;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;
import com.ti.eps.nav.host.util.fileMonitor.FileMonitor;
import com.ti.eps.nav.host.util.fileMonitor.FileMonitorEvent;
import com.ti.eps.nav.host.util.fileMonitor.FileMonitorListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellEditor;

/**
 * This class displays the student portfolio table.
 */
class StudentPortfolioTable extends LabeledPanel implements SelectionListener {

    /**
     * Column 0 holds names and row 0 holds class averages, so item columns start at model index 1
     * and student rows start at row 1. An item's list index is therefore column - 1, and a
     * student's offset in the class list is row - 1.
     */
    private static final int NUM_FIXED_COLUMNS = 1;
    private static final int NUM_FIXED_ROWS = 1;
    private static final int COL_NAME = 0;
    private static final int ROW_CLASS_SCORE = 0;
    /**
     * Stored keys are formed as the period name, a dot, one of the combined keys below, and then
     * an index, for example "P3.PortfolioTableSettings.ColumnOrder.2".
     */
    private static final String PORTFOLIO_TABLE_SETTINGS_SUBKEY = "PortfolioTableSettings.";
    private static final String SORT_ORDER_SUBKEY = "SortOrder.";
    private static final String COLUMN_WIDTH_SUBKEY = "ColumnWidth.";
    private static final String COLUMN_ORDER_SUBKEY = "ColumnOrder.";
    private static final String SORT_ORDER_KEY = PORTFOLIO_TABLE_SETTINGS_SUBKEY + SORT_ORDER_SUBKEY;
    private static final String COLUMN_WIDTH_KEY = PORTFOLIO_TABLE_SETTINGS_SUBKEY + COLUMN_WIDTH_SUBKEY;
    private static final String COLUMN_ORDER_KEY = PORTFOLIO_TABLE_SETTINGS_SUBKEY + COLUMN_ORDER_SUBKEY;
    private static final Logger logger = Logger.getLogger(StudentPortfolioTable.class.getName());
    /**
     * crTableModel holds the data, and sorterTableModel wraps it and is the model the JTable
     * displays; tableModel refers to the same sorter. A view row must pass through
     * sorterTableModel.modelIndex before it is handed to crTableModel.getPersonFromRow.
     */
    private ClassStudentPortfolioTable table;
    private ClassStudentPortfolioTableModel crTableModel;
    private RosterSorter sorterTableModel;
    private TableModel tableModel;
    private Roster rosterModel;
    private ClassPeriod classPeriod;
    /**
     * Bound to Shift+F10 in setupTableActions so the row popup can also be opened from the
     * keyboard.
     */
    private Action popupAction = new PopupAction();
    /**
     * Built lazily by popupTriggered and reset to null after selection, roster, session or
     * teacher-view changes, so the next popup reflects the current context.
     */
    private OnScreenPopupMenu popupMenu;
    private OnScreenPopupMenu headerPopupMenu;
    private PropertyManager propertyManager;
    private DropTarget dropTarget;
    /**
     * The directory whose files are currently loaded as columns. setupPortfolio compares it with
     * the newly looked-up location and reloads the columns only when they differ.
     */
    private File studentPortfolioDirectory = null;
    private PortfolioListener portfolioListener = new PortfolioListener();
    /**
     * Set by selectionChanged only while it clears the adjusting flag after pushing an application
     * selection into the table, so the resulting list event is not sent back to the selection
     * manager.
     */
    private boolean ignoreSelectionChange = false;

    StudentPortfolioTable(HostModelManager hostManager, PropertyManager propertyManager) {

        this.propertyManager = propertyManager;
        this.rosterModel = hostManager.getRoster();

        // Starts on the first class period when the roster has any; otherwise classPeriod stays
        // null and the table shows only the class-average row.
        if (rosterModel.getClassPeriods().size() > 0) {
            this.classPeriod = (ClassPeriod) rosterModel.getClassPeriods().get(0);
        }

        crTableModel = new ClassStudentPortfolioTableModel();

        sorterTableModel = new RosterSorter(crTableModel);
        // The sorter must be set up before the table is built, because the table constructor
        // restores saved sort state through sorterTableModel.
        setupSorter(sorterTableModel);

        this.tableModel = sorterTableModel;

        this.table = new ClassStudentPortfolioTable(this.tableModel);
        table.setSurrendersFocusOnKeystroke(true);

        // This overrides the AUTO_RESIZE_ALL_COLUMNS set inside the ClassStudentPortfolioTable
        // constructor, so columns keep their own widths and the scroll pane scrolls horizontally.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Gives the sorter the header of the table just created, which is why this call can only
        // come after the table exists.
        sorterTableModel.setTableHeader(table.getTableHeader());

        setupTableActions();
        setupListeners();

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(UIManager.getColor("text"));

        // Presses and clicks on the viewport area outside the rows clear the application
        // selection. All three events check isPopupTrigger because platforms differ in which mouse
        // event carries the popup trigger.
        scrollPane.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                Application.getInstance().getAppSelectionManager().setSelection(new EmptySelection());
                if (e.isPopupTrigger()) {
                    popupTriggered(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                Application.getInstance().getAppSelectionManager().setSelection(new EmptySelection());
                if (e.isPopupTrigger()) {
                    popupTriggered(e);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                Application.getInstance().getAppSelectionManager().setSelection(new EmptySelection());
                if (e.isPopupTrigger()) {
                    popupTriggered(e);
                }
            }
        });

        // Layout.

        add(scrollPane);

        // Runs last because addItem schedules column additions on the table, which must already
        // exist and have its listeners in place.
        setupPortfolio();
    }

    /**
     * Setup the sorting column and number of top unsorted rows
     *
     * @param sorter
     */
    private void setupSorter(RosterSorter sorter) {
        // Sorts by the name column with direction value 1 and keeps one top row, the class-average
        // row, out of the sorting.
        int sortColumn = COL_NAME;
        int sortDirection = 1;
        sorter.setSortingStatus(sortColumn, sortDirection);
        sorter.setNumTopUnsortedRows(1);
    }

    /**
     * Link table actions to our customize popup
     */
    private void setupTableActions() {

        InputMap inputMap = table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = table.getActionMap();

        // Shift+F10 maps to PopupAction whenever focus is anywhere inside the table.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.SHIFT_MASK, false), "popupTriggered");
        actionMap.put("popupTriggered", popupAction);

        // The application's Copy, Cut and Paste actions are bound under their own accelerator
        // keys, so those shortcuts reach the application actions rather than JTable's built-in
        // clipboard bindings.
        Action copyAction = Application.getInstance().getActionManager().getAction("Copy");
        KeyStroke keyStroke = (KeyStroke) copyAction.getValue(Action.ACCELERATOR_KEY);
        inputMap.put(keyStroke, "appCopyAction");
        actionMap.put("appCopyAction", copyAction);

        Action cutAction = Application.getInstance().getActionManager().getAction("Cut");
        keyStroke = (KeyStroke) cutAction.getValue(Action.ACCELERATOR_KEY);
        inputMap.put(keyStroke, "appCutAction");
        actionMap.put("appCutAction", cutAction);

        Action pasteAction = Application.getInstance().getActionManager().getAction("Paste");
        keyStroke = (KeyStroke) pasteAction.getValue(Action.ACCELERATOR_KEY);
        inputMap.put(keyStroke, "appPasteAction");
        actionMap.put("appPasteAction", pasteAction);
    }

    /**
     * Setup listeners
     */
    private void setupListeners() {
        // One listener serves both the body and the header; TableMouseListener tells them apart by
        // the event source.
        TableMouseListener tableMouseListener = new TableMouseListener();
        table.addMouseListener(tableMouseListener);
        table.getTableHeader().addMouseListener(tableMouseListener);

        // Roster changes, session changes and teacher-view changes all lead to
        // studentPortfolioTableChanged, which refreshes the table and may reload the portfolio
        // directory.
        rosterModel.addRosterListener(new StudentPortfolioTableListener());
        sorterTableModel.addTableModelListener(new TableDataChangedListener());

        // Listen for table selection changes.
        table.getSelectionModel().addListSelectionListener(new StudentPortfolioSelectionListener());

        // Listen for column changes
        table.getColumnModel().addColumnModelListener(new MyTableColumnModelListener(table));

        // Session events may come from other threads; ClassSessionListener moves the refresh onto
        // the event dispatch thread.
        ClassSession.addListener(new ClassSessionListener());

        propertyManager.addPropertyManagerListener(new TablePropertyManagerListener());
        // Drops onto the table are handled by ClassQueueHistoryDropListener.
        dropTarget = new DropTarget(table, new ClassQueueHistoryDropListener());
    }

    private void setupPortfolio() {
        // The listener is removed first so that repeated calls never leave it registered twice or
        // still attached to a previous directory.
        FileMonitor.removeFileMonitorListener(portfolioListener);
        File oldStuDir = studentPortfolioDirectory;

        // make sure class period is set
        if (classPeriod != null) {

            // grab student portfolio file location
            studentPortfolioDirectory = propertyManager.getStudentPortfolioFileLocation(classPeriod);
            // The column set is rebuilt only when the period's directory changed, for example on
            // switching periods; otherwise existing columns and their loaded scores are kept.
            if (!studentPortfolioDirectory.equals(oldStuDir)) {
                crTableModel.removeItems();
                crTableModel.addItems(studentPortfolioDirectory);
            }
        }

        // When classPeriod is null, the earlier directory, if any, stays in effect and is watched
        // again.
        if (studentPortfolioDirectory != null) {
            FileMonitor.addFileMonitorListener(portfolioListener, studentPortfolioDirectory);
        }
    }

    /**
     * Listener for portfolio file updates
     */
    private class PortfolioListener implements FileMonitorListener {

        /**
         * Each new file goes through addItem, which ignores files already present and files that
         * are neither images nor .caf.
         */
        public void filesCreated(FileMonitorEvent event) {
            for (File f : event.getFiles()) {
                crTableModel.addItem(f);
            }
        }

        /**
         * A modified file is passed to addItem, which does nothing for a file already present, so
         * an existing column is not reloaded here.
         */
        public void filesModified(FileMonitorEvent event) {
            for (File f : event.getFiles()) {
                crTableModel.updateItem(f);
            }
        }

        /**
         * Column removal is deferred to the event thread by removeItem.
         */
        public void filesDeleted(FileMonitorEvent event) {
            for (File f : event.getFiles()) {
                crTableModel.removeItem(f);
            }
        }
    }

    /**
     * Add a student to the current selection
     *
     * @param e trigger event
     */
    private void addSelection(java.awt.event.MouseEvent e) {

        // Adds the row under the pointer to the selection without clearing the other rows; used
        // when a popup is triggered on press.
        int row = table.rowAtPoint(e.getPoint());
        table.addRowSelectionInterval(row, row);
    }

    /**
     * Change the current selection.
     *
     * @param e trigger event
     */
    private void changeSelection(java.awt.event.MouseEvent e) {

        // Keeps an existing multi-row selection when the pointer is on a row that is already
        // selected; otherwise it selects only that row. Right-clicking inside a selection
        // therefore acts on the whole selection.
        int row = table.rowAtPoint(e.getPoint());
        if (!table.getSelectionModel().isSelectedIndex(row)) {
            table.setRowSelectionInterval(row, row);
        }
    }

    /**
     * Called when the popup menu should be displayed.
     *
     * @param popupMenuTriggerEvent
     */
    private void headerPopupTriggered(java.awt.event.MouseEvent popupMenuTriggerEvent, PortfolioItem portItem) {

        // The header menu is rebuilt on each trigger for the clicked item's file rather than
        // cached like the row menu.
        headerPopupMenu = RosterPopupFactory.createPortfolioItemPopupMenu(this.classPeriod, portItem.getFile());

        headerPopupMenu.show(popupMenuTriggerEvent.getComponent(),
                popupMenuTriggerEvent.getX(),
                popupMenuTriggerEvent.getY());
    }

    /**
     * Called when the popup menu should be displayed.
     *
     * @param popupMenuTriggerEvent
     */
    private void popupTriggered(java.awt.event.MouseEvent popupMenuTriggerEvent) {

        // The menu is created once and reused until one of the listeners resets popupMenu to null;
        // the second check covers a factory that returns null.
        if (popupMenu == null) {
            popupMenu = RosterPopupFactory.createPopupMenu(rosterModel, classPeriod);
        }
        if (popupMenu != null) {
            popupMenu.show(popupMenuTriggerEvent.getComponent(),
                    popupMenuTriggerEvent.getX(),
                    popupMenuTriggerEvent.getY());
        }
    }

    /**
     * The column is a view index; indexes at or past the column count return -1 instead of
     * throwing.
     */
    public int getColumnWidth(int column) {
        if (column >= table.getColumnCount()) {
            return -1;
        }

        TableColumn tc = table.getColumnModel().getColumn(column);
        return tc.getPreferredWidth();

    }

    private class StudentPortfolioSelectionListener implements ListSelectionListener {

        /**
         * Translates the table's row selection into an application selection. An empty selection
         * becomes the class period, or an empty selection when there is no period; otherwise the
         * selected students are gathered into a PersonSelection.
         */
        public void valueChanged(ListSelectionEvent e) {

            // Don't do anything if we are in the process of changing the selection.
            if (e.getValueIsAdjusting() || ignoreSelectionChange) {
                return;
            }

            ListSelectionModel selectionModel = (ListSelectionModel) e.getSource();

            if (selectionModel.isSelectionEmpty()) {
                if (classPeriod == null) {
                    Application.getInstance().getAppSelectionManager().setSelection(new EmptySelection());
                } else {
                    Application.getInstance().getAppSelectionManager().setSelection(new ClassPeriodSelection(classPeriod));
                }
            } else {

                // Get person objects for selected persons.

                List<Person> persons = new ArrayList<Person>();

                // Only indexes between the minimum and maximum selected are scanned, and
                // isSelectedIndex skips any gaps in a non-contiguous selection.
                int minIndexSel = selectionModel.getMinSelectionIndex();
                int maxIndexSel = selectionModel.getMaxSelectionIndex();

                for (int i = minIndexSel; i <= maxIndexSel; i++) {
                    if (selectionModel.isSelectedIndex(i)) {
                        // The class-average row maps to a null person and is skipped, so selecting
                        // only that row leaves the list empty.
                        Person person = (Person) crTableModel.getPersonFromRow(sorterTableModel.modelIndex(i));
                        if (person != null) {
                            persons.add(person);
                        }
                    }
                }

                // Set the application selection.
                selectionModel.setValueIsAdjusting(true);
                // The adjusting flag stays true while setSelection runs, so when the selection
                // manager calls back into selectionChanged, that method sees the flag, clears it
                // and returns without rebuilding the table's selection.
                try {
                    if (persons.size() > 0) {
                        Person[] personArray = new Person[persons.size()];
                        persons.toArray(personArray);
                        Application.getInstance().getAppSelectionManager().setSelection(new PersonSelection(personArray, classPeriod));
                    } else {
                        // A selection of only the class-average row is cleared, and the next event
                        // then reports an empty selection and selects the class period instead.
                        selectionModel.clearSelection();
                    }
                } finally {
                    selectionModel.setValueIsAdjusting(false);
                }
            }

            // After any selection action, force the popup menu to be recreated
            // since it is context sensitive to what is currently selected.
            popupMenu = null;
        }
    }

    private class TableDataChangedListener implements TableModelListener {

        String classperiod = null;

        /**
         * Saves the sorter's sort status for the current period. Only UPDATE events with a real
         * first row and all columns (column -1) qualify, which is the form of a whole-table change
         * event.
         */
        public void tableChanged(TableModelEvent evt) {

            if (evt.getType() != TableModelEvent.UPDATE) {
                return;
            }

            if (evt.getFirstRow() == -1) {
                return;
            }

            int lastRow = evt.getLastRow();

            // Saving is skipped while updateTableSettings is applying stored values, so restoring
            // a sort does not immediately write it back.
            if (evt.getColumn() == -1) {

                if (table.notRestoringTableSettings) {
                    List sortStatus = sorterTableModel.getSortingStatus();
                    if (classPeriod != null && classPeriod.getName() != null) {
                        classperiod = classPeriod.getName().getName();

                        // For a period named "P3" the key is
                        // "P3.PortfolioTableSettings.SortOrder.".
                        String pKey = classPeriod.getName().getName() + "." + SORT_ORDER_KEY;

                        propertyManager.setFilesSortOrder(pKey, sortStatus);
                    }
                }
            }
        }
    }

    private class TablePropertyManagerListener implements PropertyManagerListener {

        /**
         * A change to the teacher-in-class view changes what the table and its popup show, so both
         * are refreshed.
         */
        public void teacherInClassViewChanged(PropertyManagerEvent e) {
            studentPortfolioTableChanged();
            popupMenu = null;
        }
    }

    private class StudentPortfolioTableListener implements RosterListener {

        /**
         * Any roster insertion, removal or change refreshes the whole table and forces the popup
         * menu to be rebuilt.
         */
        public void rosterNodesChanged(RosterModelEvent event) {
            studentPortfolioTableChanged();
            popupMenu = null;
        }

        public void rosterNodesInserted(RosterModelEvent event) {
            studentPortfolioTableChanged();
            popupMenu = null;

        }

        public void rosterNodesRemoved(RosterModelEvent event) {
            studentPortfolioTableChanged();
            popupMenu = null;

        }
    }

    private void studentPortfolioTableChanged() {

        // Selection handling in the application is switched off while the table refires its data,
        // so rows going away or being re-sorted do not send spurious selections; the finally block
        // restores it even if the refresh throws.
        try {
            if (Application.getInstance().getAppSelectionManager() != null) {
                Application.getInstance().getAppSelectionManager().setIgnoreSelection(true);
            }
            // An event built from just a source covers every row and column, so the sorter and
            // table re-read everything.
            crTableModel.fireTableChanged(new TableModelEvent(tableModel));

            // Also re-checks the portfolio directory, since a period or roster change can point to
            // a different location.
            setupPortfolio();

        } finally {
            if (Application.getInstance().getAppSelectionManager() != null) {
                Application.getInstance().getAppSelectionManager().setIgnoreSelection(false);

            }
        }
    }

    private class ClassSessionListener implements ClassSession.Listener {

        public ClassSessionListener() {
        }

        public void open(ClassPeriod classPeriod) {
            classSessionUpdated();
        }

        /**
         * Nothing is done when closing starts; the refresh happens in closed() once it has
         * finished.
         */
        public void close() {
        }

        public void closed() {
            classSessionUpdated();
        }

        /**
         * Runs the refresh directly on the event dispatch thread and otherwise queues it there
         * with invokeLater, because Swing models and components must only be touched from that
         * thread.
         */
        public void classSessionUpdated() {
            Runnable doClassSessionChanged = new Runnable() {

                public void run() {
                    studentPortfolioTableChanged();
                }
            };

            if (SwingUtilities.isEventDispatchThread()) {
                doClassSessionChanged.run();
            } else {
                SwingUtilities.invokeLater(doClassSessionChanged);
            }
        }

        public void addUserSession(UserSession session) {
            classSessionUpdated();
        }

        public void removeUserSession(UserSession session) {
            classSessionUpdated();
        }
    }

    private class MyTableColumnModelListener implements TableColumnModelListener {

        ClassStudentPortfolioTable rtable;
        private int columnCount = 0;
        private int order[] = null;
        private int width[] = null;
        String classperiod = null;

        /**
         * The order and width arrays are sized from the column count at construction and are
         * reallocated in columnMoved whenever the count has changed.
         */
        public MyTableColumnModelListener(ClassStudentPortfolioTable table) {
            rtable = table;
            columnCount = rtable.getColumnCount();
            order = new int[columnCount];
            width = new int[columnCount];
        }

        public void columnAdded(TableColumnModelEvent e) {
            int from = e.getFromIndex();
            int to = e.getToIndex();
        }

        public void columnRemoved(TableColumnModelEvent e) {
            int from = e.getFromIndex();
            int to = e.getToIndex();
        }

        /**
         * Records the full view layout on every move: order holds each view position's model index
         * and width holds each column's preferred width, and both arrays are saved for the current
         * period.
         */
        public void columnMoved(TableColumnModelEvent e) {
            int from = e.getFromIndex();
            int to = e.getToIndex();
            if (rtable.notRestoringTableSettings) {
                // capture new column order and widths and store them

                if (classPeriod != null && classPeriod.getName() != null) {
                    classperiod = classPeriod.getName().getName();
                }

                TableColumnModel tcm = (TableColumnModel) e.getSource();
                int ncols = tcm.getColumnCount();

                // Columns are added and removed as portfolio files change, so the arrays are
                // resized to match before they are filled.
                if (ncols != columnCount) {
                    columnCount = ncols;
                    order = new int[columnCount];
                    width = new int[columnCount];
                }

                for (int col = 0; col < ncols; col++) {
                    TableColumn tc = tcm.getColumn(col);
                    order[col] = tc.getModelIndex();
                    width[col] = tc.getPreferredWidth();
                }

                // With no named period, nothing is saved, although the arrays are still refreshed.
                if (classPeriod != null && classPeriod.getName() != null) {
                    String pkey = classPeriod.getName().getName() + "." + COLUMN_ORDER_KEY;
                    propertyManager.setFilesColumnOrder(pkey, order);

                    pkey = classPeriod.getName().getName() + "." + COLUMN_WIDTH_KEY;
                    propertyManager.setFilesColumnWidth(pkey, width);
                }
            }
        }

        public void columnMarginChanged(ChangeEvent e) {
        }

        public void columnSelectionChanged(ListSelectionEvent e) {
        }
    }

    private class TableMouseListener extends MouseAdapter {

        DefaultTreeCellEditor dtc;

        /**
         * On the table body, a popup trigger adds the row under the pointer to the selection
         * before showing the menu. A left double-click on the name column opens the person editor,
         * and one on an item column opens that item's file.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            Object src = e.getSource();
            Point p = new Point(e.getX(), e.getY());
            int row = table.rowAtPoint(p);
            int cnum = table.getColumnModel().getColumnIndexAtX(e.getX());
            int colModelIndex = table.convertColumnIndexToModel(cnum);
            // The row computed above is not used by the branches below; only the model column
            // decides what a double-click does.
            boolean doubleClick = (e.getClickCount() == 2) && (SwingUtilities.isLeftMouseButton(e));

            if (src == table) {
                if (e.isPopupTrigger()) {
                    addSelection(e);
                    popupTriggered(e);
                } else if (doubleClick) {
                    // colModelIndex comes from the view column under the pointer, so the name
                    // check works even if other columns have been reordered.
                    if (colModelIndex == COL_NAME) {
                        launchEditor();
                    } else {
                        PortfolioItem port_item = crTableModel.getItemForColumn(colModelIndex);
                        launchItem(port_item);
                    }
                }
            } else if (src instanceof JTableHeader) {
                // Only portfolio item columns have a header popup menu.
                if (e.isPopupTrigger() && colModelIndex >= NUM_FIXED_COLUMNS) { // User triggered the popup menu.
                    // Item columns start at model index NUM_FIXED_COLUMNS, which is why the check
                    // above keeps the name column from reaching getItemForColumn with a negative
                    // list index.
                    PortfolioItem portfolioItem = crTableModel.getItemForColumn(colModelIndex);
                    headerPopupTriggered(e, portfolioItem);
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // On release, popups use changeSelection instead of addSelection, so a popup over an
            // unselected row replaces the selection with that row.
            Object src = e.getSource();

            int cnum = table.getColumnModel().getColumnIndexAtX(e.getX());
            int colModelIndex = table.convertColumnIndexToModel(cnum);
            if (src == table) {
                if (e.isPopupTrigger()) {
                    changeSelection(e);
                    popupTriggered(e);
                }
            } else if (src instanceof JTableHeader) {
                if (e.isPopupTrigger() && colModelIndex >= NUM_FIXED_COLUMNS) {
                    PortfolioItem portfolioItem = crTableModel.getItemForColumn(colModelIndex);
                    headerPopupTriggered(e, portfolioItem);
                }
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {

            Object src = e.getSource();
            int row = -1;

            if (src == table) {
                Point p = new Point(e.getX(), e.getY());
                row = table.rowAtPoint(p);
                int cnum = table.getColumnModel().getColumnIndexAtX(e.getX());
                int colModelIndex = table.convertColumnIndexToModel(cnum);

                // The click handler repeats the popup check for platforms that report the trigger
                // on the click event.
                if (e.isPopupTrigger()) {
                    changeSelection(e);
                    popupTriggered(e);
                }
            }
        }
    }

    /**
     * Open the portfolio item's file with the associated application.
     *
     * @param item portfolio item to open
     */
    private void launchItem(PortfolioItem item) {
        // getCellEditor returns null when no cell is being edited, so the resulting exception is
        // swallowed on purpose; any active edit is committed before the file is opened.
        try {
            table.getCellEditor().stopCellEditing();
        } catch (Exception e) {
            // no cell is being edited
        }
        // Hands the file's absolute path to rundll32 with url.dll's FileProtocolHandler, which
        // opens it with the application associated with its type; a launch failure is only logged.
        String[] command = {"rundll32.exe", "url.dll,FileProtocolHandler", item.getFile().getAbsolutePath()};
        try {
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            logger.log(Level.WARNING, "Failed to launch portfolio item", e);
        }
    }

    /**
     * Open the editor for the first selected person.
     */
    private void launchEditor() {
        // Stops any active edit first; the null editor case is absorbed by the catch, as in
        // launchItem.
        try {
            table.getCellEditor().stopCellEditing();
        } catch (Exception e) {
            // no cell is being edited
        }
        // Works from the application selection rather than the clicked row; the double-click's
        // press has already updated it through the list selection listener.
        Selection selection = Application.getInstance().getAppSelectionManager().getSelection();
        if (selection instanceof PersonSelection) {
            // Only the first person of a multi-person selection is edited.
            Person person = ((PersonSelection) selection).getPersons()[0];
            Action editAction = Application.getInstance().getActionManager().getAction("EditStudent");
            // Both actions refresh their enabled state first, because it depends on the current
            // selection and may be stale.
            Action preferenceAction = Application.getInstance().getActionManager().getAction("TeacherPreference");
            ((BaseAbstractAction) editAction).updateEnableState();
            ((BaseAbstractAction) preferenceAction).updateEnableState();
            // Editing is preferred; the preferences action is used only for a teacher when editing
            // is disabled.
            if (editAction.isEnabled()) {
                editAction.actionPerformed(new ActionEvent(person, 0, "Edit"));
            } else if (person instanceof Teacher && preferenceAction.isEnabled()) {
                preferenceAction.actionPerformed(new ActionEvent(person, 0, "Preferences"));
            }
        }
    }

    /**
     * Shows the popup menu below the selected cell.
     */
    class PopupAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            // Builds a synthetic popup-trigger event at the lower-left corner of the selected
            // cell, so the keyboard-opened menu appears just below that cell.
            Rectangle cellRect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), false);
            MouseEvent popupEvent = new MouseEvent(StudentPortfolioTable.this, 0, 0L, 0, cellRect.x,
                    cellRect.y + cellRect.height, 1, true);
            popupTriggered(popupEvent);
        }
    }

    public void selectionChanged(SelectionEvent e) {
        // A class period that is a different object from the current one switches the table: saved
        // settings for the new period are restored first, then the data and directory are
        // refreshed.
        ClassPeriod selectedClassPeriod = e.getSelectionManager().getSelectedClassPeriod();
        if (selectedClassPeriod != classPeriod) {
            classPeriod = selectedClassPeriod;
            table.updateTableSettings();
            studentPortfolioTableChanged();
        } else {
            ListSelectionModel selectionModel = table.getSelectionModel();
            // A person selection from elsewhere in the application is mirrored by selecting every
            // row whose student it contains.
            if (e.getSelection() instanceof PersonSelection) {
                PersonSelection personSelection = (PersonSelection) e.getSelection();
                // If the adjusting flag is already set, this selection came from this table's own
                // listener, which set the flag before calling setSelection; the flag is cleared
                // and the table is left unchanged.
                if (selectionModel.getValueIsAdjusting()) {
                    selectionModel.setValueIsAdjusting(false);
                    return;
                }
                // Holding the adjusting flag makes the list listener ignore the intermediate
                // events from clearSelection and the per-row additions.
                selectionModel.setValueIsAdjusting(true);
                try {
                    table.clearSelection();
                    // The loop runs over view rows, converting each through the sorter before
                    // asking crTableModel for the person; row 0 yields null for the class-average
                    // row.
                    for (int row = 0; row < crTableModel.getRowCount(); row++) {
                        if (personSelection.contains((Person) crTableModel.getPersonFromRow(sorterTableModel.modelIndex(row)))) {
                            table.addRowSelectionInterval(row, row);
                        }
                    }
                } finally {
                    // Clearing the flag fires one final list event; ignoreSelectionChange makes
                    // the listener drop it, so the selection just received is not sent back to the
                    // selection manager.
                    ignoreSelectionChange = true;
                    selectionModel.setValueIsAdjusting(false);
                    ignoreSelectionChange = false;
                }
            } else {
                // Any other selection, such as a class period or an empty selection, clears the
                // rows without updating the application selection again.
                selectionModel.setValueIsAdjusting(true);
                table.clearSelection();
                selectionModel.setValueIsAdjusting(false);
            }
        }
    }

    private class ClassStudentPortfolioTableColumnModel extends DefaultTableColumnModel {

        @Override
        public void moveColumn(int columnIndex, int newIndex) {
            // Refuses any move to or from view index 0, so the name column always stays first.
            // This also applies to the moves made when saved order is restored and when new item
            // columns are placed.
            if (columnIndex != 0 && newIndex != 0) {
                super.moveColumn(columnIndex, newIndex);
            }
        }
    }

    private class ClassStudentPortfolioTable extends JTable implements ParticipantStatusManager.Listener {

        /**
         * Row and grid shades are the table background scaled toward black; with a background of
         * 255 per channel they come out as 242, 229 and 204.
         */
        private final static double shade1Pct = 0.95;
        private final static double shade2Pct = 0.90;
        private final static double shade3Pct = 0.80;
        /**
         * These initializers run after the JTable super constructor has returned, so getBackground
         * already reflects the installed look and feel.
         */
        private final Color shade1 = new Color(Math.max((int) (getBackground().getRed() * shade1Pct), 0),
                Math.max((int) (getBackground().getGreen() * shade1Pct), 0),
                Math.max((int) (getBackground().getBlue() * shade1Pct), 0));
        private final Color shade2 = new Color(Math.max((int) (getBackground().getRed() * shade2Pct), 0),
                Math.max((int) (getBackground().getGreen() * shade2Pct), 0),
                Math.max((int) (getBackground().getBlue() * shade2Pct), 0));
        private final Color shade3 = new Color(Math.max((int) (getBackground().getRed() * shade3Pct), 0),
                Math.max((int) (getBackground().getGreen() * shade3Pct), 0),
                Math.max((int) (getBackground().getBlue() * shade3Pct), 0));
        /**
         * False only while updateTableSettings runs; the column, width and sort listeners check it
         * to avoid saving the values being restored.
         */
        public boolean notRestoringTableSettings = true;
        /**
         * A single renderer instance serves every cell, as returned by getCellRenderer.
         */
        private StudentPortfolioTableTextRenderer studentPortfolioTableTextRenderer = new StudentPortfolioTableTextRenderer();

        public ClassStudentPortfolioTable(TableModel tableModel) {

            // Uses the column model that pins column 0, so users cannot drag another column in
            // front of the names.
            super(tableModel, new ClassStudentPortfolioTableColumnModel());

            setAutoCreateColumnsFromModel(true);
            // The outer constructor later switches this to AUTO_RESIZE_OFF.
            setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            setShowGrid(true);
            setIntercellSpacing(new Dimension(1, 0));
            setGridColor(shade3);

            setFont(GuiUtils.deriveFont(ClassStudentPortfolioTable.this.getFont()));
            getTableHeader().setFont(getFont());
            getTableHeader().setName("StudentPortfolioTable.header");

            // Runs during construction using the classPeriod and sorter already set by the outer
            // constructor; at that point only the name column exists.
            updateTableSettings();

            // Listen to participant status changes.
            Application.getInstance().getParticipantStatusManager().addListener(this);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Every cell, icon or text, uses the same renderer, which handles both kinds of value.
            return studentPortfolioTableTextRenderer;
        }

        private void updateTableSettings() {

            notRestoringTableSettings = false;

            String columnOrderStoredKey = null;
            String columnWidthStoredKey = null;
            String sortOrderStoredKey = null;

            // With no named period the key prefixes stay null, and the lookups below use keys such
            // as "null0".
            if (classPeriod != null && classPeriod.getName() != null) {
                columnOrderStoredKey = classPeriod.getName().getName() + "." + COLUMN_ORDER_KEY;
                columnWidthStoredKey = classPeriod.getName().getName() + "." + COLUMN_WIDTH_KEY;
                sortOrderStoredKey = classPeriod.getName().getName() + "." + SORT_ORDER_KEY;
            }

            // Saved layout is read from the application properties object rather than through the
            // property manager's setter methods.
            Properties apProps = propertyManager.getApplicationProps();

            int ncols = getColumnModel().getColumnCount();

            // Each stored entry maps a model index (the key suffix) to a target view index (the
            // value). Targets are filled from the last position down: with three columns and
            // "…ColumnOrder.1" = "2", the column with model index 1 is moved to view index 2 when
            // k reaches 2.
            for (int k = ncols - 1; k >= 0; k--) {
                for (int col = 0; col < ncols; col++) {
                    String vstr = apProps.getProperty(columnOrderStoredKey + Integer.toString(col));
                    if (vstr != null) {
                        int v = Integer.valueOf(vstr);
                        if (v == k) {
                            getColumnModel().moveColumn(toViewIndex(col), v);
                        }
                    }
                }
            }

            // Widths are applied by view position. Each column also gets a
            // ColumnPropertyChangeListener here, so user resizing from now on is saved.
            for (int s = 0; s < ncols; s++) {
                String vstr = apProps.getProperty(columnWidthStoredKey + Integer.toString(s));
                String colName = (String) getColumnModel().getColumn(s).getHeaderValue();
                if (vstr != null) {
                    getColumnModel().getColumn(s).setPreferredWidth(Integer.valueOf(vstr));
                }
                getColumnModel().getColumn(s).addPropertyChangeListener(new ColumnPropertyChangeListener());
            }

            for (int k = 0; k < ncols; k++) {
                Integer[] skey = null;
                String vstr = apProps.getProperty(sortOrderStoredKey + Integer.toString(k));
                if (vstr != null) {
                    // A stored value such as "0,1" is split into sort column 0 and direction 1 and
                    // applied through the sorter; each entry found is applied in key order.
                    String[] vs = vstr.split(",", 2);
                    RosterSorter sorter = StudentPortfolioTable.this.sorterTableModel;
                    sorter.setSortingStatus(Integer.valueOf(vs[0]), Integer.valueOf(vs[1]));
                }
            }
            // Restoring is complete, so listeners may save user changes again.
            notRestoringTableSettings = true;
        }

        /**
         * Linear search for the view position of a model column; returns -1 when no column carries
         * that model index.
         */
        public int toViewIndex(int modelIndex) {
            for (int i = 0; i < getColumnCount(); i++) {
                if (getColumnModel().getColumn(i).getModelIndex() == modelIndex) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Out-of-range view indexes return -1 instead of throwing from the column model.
         */
        public int toModelIndex(int viewIndex) {
            if (viewIndex >= getColumnCount()) {
                return -1;
            }

            TableColumn tc = getColumnModel().getColumn(viewIndex);
            return tc.getModelIndex();
        }

        @Override
        public Component prepareEditor(TableCellEditor editor, int row, int column) {
            // Editors take the normal unselected text color and, for text fields, start with their
            // text selected so typing replaces it.
            Component component = super.prepareEditor(editor, row, column);

            // Set the foreground color to match all other unselected table cells
            // in case we launched editor over a selected cell.
            component.setForeground(UIManager.getColor("textText"));

            // If we launched an edit box, set the initial text to be selected.
            if (component instanceof JTextField) {
                ((JTextField) component).selectAll();
            }
            return component;
        }

        /**
         * Participant status changes repaint the table so the renderer re-reads each row's
         * attributes.
         */
        public void statusUpdated(ParticipantStatusManager manager) {
            this.repaint();
        }

        private void updateStatus(Component component, int row) {

            // Get person object corresponding to this row.
            Person person = (Person) crTableModel.getPersonFromRow(sorterTableModel.modelIndex(row));
            // bgColor is never set from the person here, so the alternating-shade branch below
            // decides the background for unselected rows.
            Color bgColor = null;

            if (bgColor != null) {
                component.setBackground(bgColor);
            } // Alternate row shading for unselected rows.
            else if (!isRowSelected(row)) {

                // Even view rows get shade1 and odd rows shade2; row 0, the class-average row, is
                // even. Selected rows keep the selection background set by the default renderer.
                if (row % 2 == 0) {
                    component.setBackground(shade1);
                } else {
                    component.setBackground(shade2);
                }
            }
        }
    }

    private class StudentPortfolioTableTextRenderer extends DefaultTableCellRenderer {

        public StudentPortfolioTableTextRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {

            Component component = super.getTableCellRendererComponent(
                    table,
                    value,
                    isSelected,
                    hasFocus,
                    row,
                    column);

            // Icon values, such as a screen capture's class-row image, are shown centered with no
            // text. Text values clear the icon because this one renderer label is reused for every
            // cell and would otherwise keep the previous cell's icon.
            if (value instanceof Icon) {
                Icon icon = (Icon) value;
                setIcon(icon);
                setText(null);
                setHorizontalAlignment(SwingConstants.CENTER);
            } else {
                setIcon(null);
                setHorizontalAlignment(SwingConstants.LEFT);
            }

            // Per-person styling comes from RosterGuiUtils; the class-average row, with no person,
            // gets the default attributes.
            Person person = (Person) crTableModel.getPersonFromRow(sorterTableModel.modelIndex(row));
            if (person != null) {
                RosterGuiUtils.updateStudentRowAttributes(person, component);
            } else {
                RosterGuiUtils.updateDefaultRowAttributed(component);
            }

            // The selection text color is applied after the person styling so selected rows always
            // use it.
            if (isSelected) {
                component.setForeground(UIManager.getColor("textHighlightText"));
            }
            ((ClassStudentPortfolioTable) table).updateStatus(component, row);

            return component;
        }
    }

    /**
     * An assessment moves from NOT_LOADED to LOADING when its scores are first requested, then to
     * LOADED or ERROR_LOADING when the worker finishes.
     */
    public static enum LOAD_STATE {

        NOT_LOADED, LOADING, ERROR_LOADING, LOADED
    };

    static abstract class PortfolioItem {

        protected String title;

        abstract String getTitle();

        abstract Object getValueForClass();

        abstract Object getValueForPerson(Person p);

        abstract File getFile();

        void updateData() { /* NOOP */ }

        abstract boolean isValid();

        /**
         * Image extensions make a screen capture and every other file an assessment. An assessment
         * for a non-.caf file reports isValid false, and addItem then drops it.
         */
        static PortfolioItem createItem(File file, ClassPeriod classPeriod, ClassStudentPortfolioTableModel crTableModel) {
            String name = file.getName();
            if (ScreenCapture.isImageFile(file)) {
                return new ScreenCapture(file);
            } else {
                return new Assessment(file, classPeriod, crTableModel);
            }
        }
    }

    static class ScreenCapture extends PortfolioItem {

        private static final String EXTENSION_GIF = ".gif";
        private static final String EXTENSION_BMP = ".bmp";
        private static final String EXTENSION_JPG = ".jpg";
        private static final String EXTENSION_JPEG = ".jpeg";
        private static final String EXTENSION_PNG = ".png";
        private final File file;

        ScreenCapture(File file) {
            this.file = file;
            if (file != null) {
                // truncate file extension
                String temp = file.getName();
                // Only the last extension is removed: "shot.png" gives "shot" and "a.b.png" gives
                // "a.b"; a name without a dot is kept whole.
                int index = temp.lastIndexOf('.');
                if (index >= 0) {
                    temp = temp.substring(0, index);
                }
                this.title = temp;
            } else {
                this.title = "";
            }
        }

        @Override
        File getFile() {
            return file;
        }

        @Override
        String getTitle() {
            return this.title;
        }

        @Override
        boolean isValid() {
            return isImageFile(file);
        }

        @Override
        Object getValueForClass() {
            // The class-average row shows a screen-capture icon, which the renderer centers.
            return GuiUtils.createImageIcon("screenCapture16.gif");
        }

        @Override
        Object getValueForPerson(Person p) {
            // Screen captures hold no scores, so every student cell shows the not-present label.
            return MessageUtils.lookupMessage("studentPortfolioView.notPresentScore.label");
        }

        static boolean isImageFile(File file) {
            if (file == null) {
                return false;
            }
            // The comparison is case-insensitive, so "Photo.JPG" counts as an image.
            String nme = file.getName().toLowerCase();
            return nme.endsWith(EXTENSION_GIF)
                    || nme.endsWith(EXTENSION_BMP)
                    || nme.endsWith(EXTENSION_JPG)
                    || nme.endsWith(EXTENSION_PNG)
                    || nme.endsWith(EXTENSION_JPEG);
        }
    }

    static class Assessment extends PortfolioItem {

        private static final String EXTENSION_CAF = ".caf";
        private final String NOT_LOADED_TITLE = MessageUtils.lookupMessage("studentPortfolioView.loadingTitle.label");
        private final String NOT_LOADED_SCORE = MessageUtils.lookupMessage("studentPortfolioView.loadingScore.label");
        private final String ERROR_LOADING_SCORE = MessageUtils.lookupMessage("studentPortfolioView.failedLoadingScore.label");
        private final String NOT_PRESENT_SCORE = MessageUtils.lookupMessage("studentPortfolioView.notPresentScore.label");
        private final ClassPeriod classPeriod;
        private final ClassStudentPortfolioTableModel crTableModel;
        /**
         * Read and written both by the table-model thread and by the worker's finished step;
         * updateData is synchronized to guard the start of loading.
         */
        private LOAD_STATE loadState = LOAD_STATE.NOT_LOADED;
        private File sourceFile;
        /**
         * Keys are lower-cased student IDs and values their percentages; getPercentageForPerson
         * lower-cases the person's ID so lookups match.
         */
        private Map<String, Percentage> scoreMap = new HashMap<String, Percentage>();
        /**
         * Null means no student in the period has a score, and the class cell then shows an empty
         * string.
         */
        private Percentage classAverage = null;

        public Assessment(File sourceFile, ClassPeriod classPeriod, ClassStudentPortfolioTableModel crTableModel) {
            this.sourceFile = sourceFile;
            this.classPeriod = classPeriod;
            this.crTableModel = crTableModel;

            //remove extension from filename
            String temp = this.sourceFile.getName();
            // Strips a trailing .caf in any letter case: "Quiz1.CAF" gives the title "Quiz1".
            if (temp.toLowerCase().endsWith(EXTENSION_CAF.toLowerCase())) {
                temp = temp.substring(0, temp.toLowerCase().lastIndexOf(EXTENSION_CAF.toLowerCase()));
            }
            this.title = temp;
        }

        @Override
        public boolean isValid() {
            // Only .caf files, in any case, are accepted as assessment columns.
            return sourceFile.getName().toLowerCase().endsWith(EXTENSION_CAF.toLowerCase());
        }

        @Override
        File getFile() {
            return this.sourceFile;
        }

        /**
         * Averages only students who have a score. With scores 80 and 90 and a third student
         * missing, count is 2, total 170 and the average is 85.
         */
        private void updateClassAverage() {
            int count = 0;
            double total = 0.0;
            for (Student s : classPeriod.getStudents()) {
                Percentage p = getPercentageForPerson(s);
                if (p != null) {
                    count++;
                    total += p.doubleValue();
                }
            }
            if (count > 0) {
                classAverage = new Percentage(total / count);
            } else {
                classAverage = null;
            }
        }

        @Override
        synchronized void updateData() {
            // At most one load runs at a time; repeated requests while loading, such as each
            // repaint asking for scores, return immediately.
            if (loadState.equals(LOAD_STATE.LOADING)) {
                return;
            }
            loadState = LOAD_STATE.LOADING;
            SwingWorker<StudentPortfolioTable.LOAD_STATE> worker = new SwingWorker<LOAD_STATE>() {

                @Override
                protected LOAD_STATE construct() throws Exception {
                    LOAD_STATE result = LOAD_STATE.LOADING;
                    try {
                        // The map and average are cleared before reloading so a reload does not
                        // mix old and new results.
                        scoreMap.clear();
                        classAverage = null;
                        // The cache is tried first and parsing is the fallback; any failure in
                        // either path ends as ERROR_LOADING rather than an exception.
                        if (!loadFromCache()) {
                            loadFromCAF();
                        }
                        // The class average is computed only after the scores are in place, since
                        // it reads scoreMap for each student.
                        updateClassAverage();
                        result = LOAD_STATE.LOADED;
                    } catch (Throwable t) {
                        logger.log(Level.FINER, "Problem reading caf file : " + sourceFile.getPath(), t);
                        result = LOAD_STATE.ERROR_LOADING;
                    }
                    return result;
                }

                private boolean loadFromCache() throws FileNotFoundException, IOException {
                    boolean usedCache = false;
                    BufferedReader r = null;
                    try {
                        // look for a cached file containing this assessment's results
                        File cacheFile = new File(sourceFile.getAbsolutePath() + ".txt");
                        // The cache sits beside the source with ".txt" appended, for example
                        // "Quiz1.caf.txt".
                        if (cacheFile.exists()) {
                            r = new BufferedReader(new FileReader(cacheFile));
                            // first line of cached file is the last modified date for the file it represents
                            String cachedModifiedDateLine = r.readLine();
                            // The cache is used only if its first line equals the source's current
                            // lastModified value as a decimal string; an edited .caf therefore
                            // falls through to a full parse, which rewrites the cache.
                            if (sourceFile.exists() && (sourceFile.lastModified() + "").equals(cachedModifiedDateLine)) {
                                // if the last modified date of the .caf file matches the cached lastModified date, load it
                                String avgScoreLine = r.readLine();
                                while (avgScoreLine != null) {
                                    // Each later line is "id,score", for example "abc,85.0"; the
                                    // limit of -1 keeps trailing empty fields.
                                    String[] arr = avgScoreLine.split(",", -1);
                                    String studentId = arr[0];
                                    Percentage score = new Percentage(arr[1]);
                                    scoreMap.put(studentId, score);
                                    avgScoreLine = r.readLine();
                                }
                                logger.fine("Successfully loaded CAF from " + cacheFile.getAbsolutePath());
                                usedCache = true;
                            }
                        }
                    } catch (Throwable t) {
                        // Any problem reading the cache means it is not used, and loading falls
                        // back to parsing the .caf file.
                        usedCache = false;
                    } finally {
                        if (r != null) {
                            r.close();
                        }
                    }
                    return usedCache;
                }

                private void loadFromCAF() throws FileNotFoundException, IOException {
                    // Full parse of the assessment file; one student's score is kept for each
                    // results model.
                    AssessmentAnalysisModel analysisModel = new AssessmentAnalysisModel(sourceFile);
                    // The raw list from the analysis model is cast to StudentResultsModel
                    // elements.
                    for (StudentResultsModel srm : (List<StudentResultsModel>) (List) analysisModel.getStudentResultsModels()) {
                        try {
                            Percentage percentage = srm.getStudentAssessmentPercentageScore();
                            // IDs are lower-cased so they match getPercentageForPerson and are
                            // written to the cache in that form.
                            String studentId = srm.getStudentId().toLowerCase();
                            scoreMap.put(studentId, percentage);
                        } catch (Exception e) {
                            // A student whose score or ID cannot be read is logged and skipped,
                            // and the rest still load.
                            logger.log(Level.FINER, "Problem adding student from " + sourceFile.getPath());
                        }
                    }

                    BufferedWriter w = null;
                    try {
                        // Writes the source's lastModified value as the first line and then one
                        // "id,score" line per student, the format loadFromCache expects; write
                        // failures are ignored.
                        File cacheFile = new File(sourceFile.getAbsolutePath() + ".txt");
                        w = new BufferedWriter(new FileWriter(cacheFile));
                        //write last modified date to first line. using this to determine if cache should be updated
                        w.write(sourceFile.lastModified() + "\n");
                        for (String studentId : scoreMap.keySet()) {
                            w.write(studentId + "," + scoreMap.get(studentId).doubleValue() + "\n");
                        }
                    } catch (Throwable t) {
                        // the cache is optional
                    } finally {
                        if (w != null) {
                            w.close();
                        }
                    }
                }

                @Override
                protected void finished() {
                    try {
                        // The state returned by construct becomes the final state, and an
                        // interrupted or failed worker counts as an error.
                        loadState = get();
                    } catch (InterruptedException ex) {
                        loadState = LOAD_STATE.ERROR_LOADING;
                    } catch (ExecutionException ex) {
                        loadState = LOAD_STATE.ERROR_LOADING;
                    }
                    // Firing a data change makes the table re-query every cell, so the loading
                    // labels are replaced by the scores or the error label.
                    crTableModel.fireTableDataChanged();
                }
            };
            worker.start();
        }

        @Override
        public String getTitle() {
            // A null title is shown as "-".
            if (this.title == null) {
                return "-";
            }
            return this.title;
        }

        @Override
        Object getValueForPerson(Person p) {
            return getScoreForPerson(p);
        }

        @Override
        Object getValueForClass() {
            return getScoreForClass();
        }

        private Percentage getPercentageForPerson(Person p) {
            String id = p.getID().toLowerCase();
            return scoreMap.get(id);
        }

        public String getScoreForPerson(Person p) {
            // Asking for a student's score is what starts loading: NOT_LOADED triggers updateData,
            // and LOADING re-enters it harmlessly, while the loading label is shown.
            switch (loadState) {
                case NOT_LOADED:
                case LOADING:
                    updateData();
                    return NOT_LOADED_SCORE;
                case ERROR_LOADING:
                    return ERROR_LOADING_SCORE;
                case LOADED:
                default:
                    // Once loaded, a student without a score shows the not-present label rather
                    // than an empty cell.
                    Percentage per = getPercentageForPerson(p);
                    if (per == null) {
                        return NOT_PRESENT_SCORE;
                    }
                    return per.toString();
            }
        }

        public String getScoreForClass() {
            // The class cell never starts a load itself; it relies on the student cells having
            // done so.
            switch (loadState) {
                case NOT_LOADED:
                case LOADING:
                    return NOT_LOADED_SCORE;
                case ERROR_LOADING:
                    return ERROR_LOADING_SCORE;
                case LOADED:
                default:
                    if (classAverage == null) {
                        return "";
                    }
                    return classAverage.toString();
            }
        }
    }

    private class FileModTimeComparator implements Comparator<File> {

        public FileModTimeComparator() {
        }

        /**
         * Orders files by lastModified, oldest first; equal times compare as 0.
         */
        public int compare(File o1, File o2) {
            if (o1.lastModified() == o2.lastModified()) {
                return 0;
            } else {
                return (o1.lastModified() < o2.lastModified()) ? -1 : 1;
            }
        }
    }

    private class ClassStudentPortfolioTableModel extends AbstractTableModel {

        /**
         * Newest additions sit at index 0, and item i is shown in model column i + 1.
         */
        private List<PortfolioItem> items = new ArrayList<PortfolioItem>();

        /**
         * Safe to loop over items here because removeItem removes from the list only later, inside
         * its event-thread task.
         */
        public void removeItems() {
            for (PortfolioItem item : items) {
                removeItem(item.getFile());
            }
        }

        public void removeItem(File file) {
            // The column is found by identifier, which addItem set to the item's title;
            // getColumnIndex throws IllegalArgumentException when none matches, and that case is
            // only printed.
            final PortfolioItem itemToRemove = getItem(file);

            if (itemToRemove != null) {
                final String identifier = itemToRemove.getTitle();
                // The column and list removal run together on the event thread so the table never
                // sees a column whose item is gone.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            logger.finest("REMOVING " + identifier);
                            int index = table.getColumnModel().getColumnIndex(identifier);
                            TableColumn column = table.getColumnModel().getColumn(index);
                            table.removeColumn(column);
                            items.remove(itemToRemove);
                            // Removing an item shifts the items after it down by one, so each
                            // column's model index is realigned.
                            updateTableColumns();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }

        private void updateTableColumns() {
            // realign each column's model index with the position of its item
            Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
            while (columns.hasMoreElements()) {
                TableColumn c = columns.nextElement();
                Object columnObject = c.getHeaderValue();
                for (PortfolioItem item : items) {
                    if (columnObject.equals(item.title)) {
                        // Matches columns to items by header text and sets each one's model index
                        // to 1 + list position; the name column matches no item and keeps index 0.
                        c.setModelIndex(1 + items.indexOf(item));
                    }
                }
            }
        }

        /**
         * Relies on addItem ignoring files already present, so a modified file keeps its existing
         * column and loaded scores.
         */
        public void updateItem(File file) {
            // addItem does nothing if the file is already present
            addItem(file);
        }

        public void addItems(File dir) {
            // A missing or unreadable directory gives null from listFiles and adds nothing.
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            // Oldest-first order combined with addItem inserting at the front leaves the most
            // recently modified file in the first item column: files a (older) then b give items
            // [b, a], so b is column 1.
            Arrays.sort(files, new FileModTimeComparator());
            for (File f : files) {
                addItem(f);
            }
        }

        public void addItem(File file) {
            // Duplicate files are ignored by comparing File objects with existing items.
            if (getItem(file) == null) {
                PortfolioItem item = PortfolioItem.createItem(file, classPeriod, crTableModel);
                if (item.isValid()) {
                    // Inserting at the front shifts every existing item one column to the right,
                    // which updateTableColumns corrects on the event thread.
                    items.add(0, item);

                    // The item was just inserted at index 0, so colNum is 1 and columnName is its
                    // title.
                    final int colNum = items.indexOf(item) + 1;
                    final String columnName = getColumnName(colNum);
                    final TableColumn tc = new TableColumn(colNum);
                    tc.setIdentifier(columnName);
                    // The new TableColumn is added at the end and moved next to the name column,
                    // then model indexes are realigned, all on the event thread.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            tc.setHeaderValue(columnName);
                            table.addColumn(tc);
                            table.moveColumn(table.getColumnCount() - 1, colNum);
                            updateTableColumns();
                        }
                    });
                }
            }
        }

        private PortfolioItem getItem(File file) {
            for (PortfolioItem item : items) {
                // Compared with File.equals, so the same path given in another form may count as a
                // different file.
                if (item.getFile().equals(file)) {
                    return item;
                }
            }
            return null;
        }

        public int getRowCount() {
            // Without a period only the class-average row exists; with 25 students there are 26
            // rows.
            if (classPeriod == null) {
                return NUM_FIXED_ROWS;
            } else {
                return NUM_FIXED_ROWS + getClassMembers().size();
            }
        }

        public int getColumnCount() {
            return NUM_FIXED_COLUMNS + items.size();
        }

        private List getClassMembers() {
            return classPeriod.getStudents();
        }

        public Object getPersonFromRow(int row) {
            // Compute an offset within student node list.
            int offset = row - NUM_FIXED_ROWS;

            // Row 0 gives offset -1, the class row; row 1 gives the first student.
            if (offset < 0) {
                return null; // This is the class row.
            }
            if (classPeriod == null) {
                return null;
            }
            if (offset >= getClassMembers().size()) {
                return null;
            }
            return getClassMembers().get(offset);
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // No cell in this table is editable.
            return false;
        }

        public PortfolioItem getItemForColumn(int col) {
            // Expects a model column of at least 1; column 0 would give list index -1.
            return items.get(col - NUM_FIXED_COLUMNS);
        }

        @Override
        public String getColumnName(int column) {
            // Item headers are the item titles, which are also the column identifiers used to find
            // columns for removal.
            switch (column) {
                case COL_NAME:
                    return MessageUtils.lookupMessage("studentPortfolioView.tablePortfolio.studentColumn.header.label");
                default:
                    return getItemForColumn(column).getTitle();
            }
        }

        public Object getValueAt(int row, int col) {
            // Out-of-range requests are logged and answered with null instead of throwing.
            if (row >= getRowCount()) {
                logger.log(Level.FINE, "Illegal row (" + row + ")");
                return null;
            }
            if (col >= getColumnCount()) {
                logger.log(Level.FINE, "Illegal column (" + col + ")");
                return null;
            }

            // Row 0 shows the class label and each item's class value; other rows show the
            // student's full name and each item's value for that student, which for assessments
            // may start a load.
            switch (row) {
                case ROW_CLASS_SCORE:
                    switch (col) {
                        case COL_NAME:
                            return MessageUtils.lookupMessage("studentPortfolioView.classAverageTitle.label");
                        default:
                            return getItemForColumn(col).getValueForClass();
                    }
                default:
                    Person person = (Person) getPersonFromRow(row);
                    switch (col) {
                        case COL_NAME:
                            return person.getName().getFullName();
                        default:
                            return getItemForColumn(col).getValueForPerson(person);
                    }
            }
        }
    }

    private class ColumnPropertyChangeListener implements PropertyChangeListener {

        /**
         * Saves all column widths in view order whenever any column's "width" property changes,
         * outside restoring. When there is no named period the width key passed to the property
         * manager is null.
         */
        public void propertyChange(PropertyChangeEvent evt) {

            int ncols = table.getColumnCount();
            int colw[] = new int[ncols];

            String classperiod = null;
            if (classPeriod != null && classPeriod.getName() != null) {
                classperiod = classPeriod.getName().getName();
            }

            if (table.notRestoringTableSettings && evt.getPropertyName().compareTo("width") == 0) {
                TableColumnModel colModel = table.getColumnModel();
                int ncols2 = colModel.getColumnCount();
                if (ncols2 != ncols) {
                    colw = new int[ncols2];
                }
                for (int i = 0; i < ncols2; i++) {
                    TableColumn tc = colModel.getColumn(i);
                    colw[i] = tc.getPreferredWidth();
                }

                String widthKey = classperiod == null ? null : classperiod + "." + COLUMN_WIDTH_KEY;
                propertyManager.setFilesColumnWidth(widthKey, colw);
            }
        }
    }
}
