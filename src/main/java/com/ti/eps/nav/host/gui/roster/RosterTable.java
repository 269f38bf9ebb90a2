/*
 * Shows the people of the selected class period as a sortable six-column table kept in step with
 * the roster, class session, property manager and application selection. ClassRosterTableModel
 * reads members of classPeriod, RosterSorter wraps it, and ClassRosterTable displays the sorted
 * view, so view rows are mapped through sorterTableModel.modelIndex before a Person is read.
 * Selection flows both ways, and the list selection model's adjusting flag keeps the table and the
 * selection manager from echoing each other. Column order, widths and sort order are saved per
 * class period and restored while notRestoringTableSettings is false, so restoring does not save.
 * Model-changing events end in rosterTableChanged.
 */
package com.ti.eps.nav.host.gui.roster;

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
import com.ti.eps.nav.host.model.HostModelManager;
import com.ti.eps.nav.host.model.queue.ParticipantStatusManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.DuplicateUserNameException;
import com.ti.eps.nav.host.model.roster.InvalidInformationException;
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

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellEditor;

/**
 * This class is a panel which displays the roster data in a table. The table
 * data is synchronized to the given Roster object and stays up to date. This
 * class implements SelectionListener in order to set the selection based on the
 * given roster model.
 */
class RosterTable extends LabeledPanel implements SelectionListener {
    /**
     * Persisted settings keys are built as the class period name, a dot, one of the *_KEY prefixes
     * below and then a column index; updateTableSettings reads, for example, a period named P1's
     * first sort entry from "P1.TableSettings.SortOrder.0".
     */
    private static final String ROSTER_TABLE_SETTINGS_SUBKEY = "TableSettings.";
    private static final String SORT_ORDER_SUBKEY = "SortOrder.";
    private static final String COLUMN_WIDTH_SUBKEY = "ColumnWidth.";
    private static final String COLUMN_ORDER_SUBKEY = "ColumnOrder.";
    private static final String SORT_ORDER_KEY = ROSTER_TABLE_SETTINGS_SUBKEY
            + SORT_ORDER_SUBKEY;
    private static final String COLUMN_WIDTH_KEY = ROSTER_TABLE_SETTINGS_SUBKEY
            + COLUMN_WIDTH_SUBKEY;
    private static final String COLUMN_ORDER_KEY = ROSTER_TABLE_SETTINGS_SUBKEY
            + COLUMN_ORDER_SUBKEY;
    /**
     * Model column indexes. COL_COUNT must stay one past the last of them, because
     * ClassRosterTableModel reports it as its column count and the ClassRosterTable constructor
     * configures each index from 0 to 5 by position.
     */
    private static final int COL_IMAGE = 0;
    private static final int COL_NICK_NAME = 1;
    private static final int COL_FIRST_NAME = 2;
    private static final int COL_LAST_NAME = 3;
    private static final int COL_USER_NAME = 4;
    private static final int COL_STUDENT_ID = 5;
    private static final int COL_COUNT = 6;
    /**
     * Used only at FINE level, for unexpected column indexes and unrecognised invalid-data types.
     */
    private static final Logger logger = Logger.getLogger(RosterTable.class
        .getName());
    /**
     * The view. Users can reorder its columns, so a view column index and a model column index can
     * differ, and so can a view row and a model row once sorting applies.
     */
    private ClassRosterTable table;
    private ClassRosterTableModel crTableModel;
    /**
     * Presents crTableModel's rows in sort order; view row i corresponds to model row
     * sorterTableModel.modelIndex(i), and every lookup of a Person from a view row goes through
     * that mapping.
     */
    private RosterSorter sorterTableModel;
    /**
     * The model the JTable is built on, set to the sorter in the constructor; rosterTableChanged
     * also names it as the source of its refresh event.
     */
    private TableModel tableModel; // Current table model
    private Roster rosterModel;
    /**
     * The class period whose members are shown; null gives an empty table. It is set by the
     * constructor and by selectionChanged, and its name prefixes every persisted settings key, so
     * nothing is saved while it is null or unnamed.
     */
    private ClassPeriod classPeriod;
    private Action popupAction;
    /**
     * Built lazily on the first popup and then reused; roster, property and selection changes set
     * it back to null so that the next popup is rebuilt from the current state.
     */
    private OnScreenPopupMenu popupMenu;
    private PropertyManager propertyManager;
    /**
     * Registers the table as a drop site; drops are handled by ClassQueueHistoryDropListener.
     */
    private DropTarget dropTarget;

    /**
     * Creates a RosterTable object for the given roster model object. Creates
     * it's table based on the data in the roster model.
     * 
     * @param manager
     *            the Host model manager
     */
    RosterTable(HostModelManager manager, PropertyManager propManager) {
        // Created before the table so that setupTableActions can bind Shift+F10 to it.
        popupAction = new PopupAction();
        propertyManager = propManager;
        this.rosterModel = manager.getRoster();

        // Starts on the first class period if there is one; with none, classPeriod stays null and
        // the model reports zero rows until selectionChanged supplies a period.
        if (rosterModel.getClassPeriods().size() > 0) {
            classPeriod = (ClassPeriod) rosterModel.getClassPeriods().get(0);
        }

        // set up the table model
        crTableModel = new ClassRosterTableModel();
        // The default sort is set before the table is built, because the ClassRosterTable
        // constructor runs updateTableSettings, which applies any saved sort entries for the
        // period on top of this default.
        sorterTableModel = new RosterSorter(crTableModel); // Create the sorter
        setupSorter(sorterTableModel);
        tableModel = sorterTableModel; // Pointing to the sorter by default

        // set up the table
        table = new ClassRosterTable(tableModel);
        // Lets a typed key pass focus into the cell editor component.
        table.setSurrendersFocusOnKeystroke(true);
        sorterTableModel.setTableHeader(table.getTableHeader());
        // Both calls need the table to exist, so they run after it is created.
        setupTableActions();
        setupListeners();

        // support for table scrolling
        JScrollPane scroller = new JScrollPane(table);
        // Paints the area below the last row in the text background colour so that it matches the
        // rows.
        scroller.getViewport().setBackground(UIManager.getColor("text"));

        // Clear selection and possibly show popup based on mouse events
        scroller.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                Application.getInstance().getAppSelectionManager()
                    .setSelection(new EmptySelection());

                if (evt.isPopupTrigger()) {
                    popupTriggered(evt);
                }
            }

            public void mouseReleased(MouseEvent evt) {
                Application.getInstance().getAppSelectionManager()
                    .setSelection(new EmptySelection());

                if (evt.isPopupTrigger()) {
                    popupTriggered(evt);
                }
            }

            public void mouseClicked(MouseEvent evt) {
                Application.getInstance().getAppSelectionManager()
                    .setSelection(new EmptySelection());

                if (evt.isPopupTrigger()) {
                    popupTriggered(evt);
                }
            }
        });

        add(scroller);
    } // RosterTable

    /**
     * Sets last name, then first name, as the default sort keys. It is called once before the
     * table exists, and saved entries applied later in updateTableSettings go on top of it.
     */
    private void setupSorter(RosterSorter sorter) {
        // Sort ascending by last name, then by first name
        sorter.setSortingStatus(COL_LAST_NAME, 1);
        sorter.setSortingStatus(COL_FIRST_NAME, 1);
    }

    /**
     * Binds Shift+F10 to the popup and reuses the application's Copy, Cut and Paste actions under
     * their own accelerators. With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT these keys work while focus
     * is anywhere inside the table, including inside an active cell editor.
     */
    private void setupTableActions() {
        InputMap inputMap = table.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = table.getActionMap();
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10,
            InputEvent.SHIFT_MASK, false);
        inputMap.put(stroke, "popupTriggered");
        actionMap.put("popupTriggered", popupAction);

        // Need to get the keys assigned to the application actions
        Action action = Application.getInstance().getActionManager().getAction(
            "Copy");
        stroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        inputMap.put(stroke, "appCopyAction");
        actionMap.put("appCopyAction", action);

        action = Application.getInstance().getActionManager().getAction("Cut");
        stroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        inputMap.put(stroke, "appCutAction");
        actionMap.put("appCutAction", action);

        action = Application.getInstance().getActionManager().getAction("Paste");
        stroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        inputMap.put(stroke, "appPasteAction");
        actionMap.put("appPasteAction", action);
    }

    // Add listeners to the table for mouse selections, column changes and
    // model changes
    private void setupListeners() {
        table.addMouseListener(new TableMouseListener());
        rosterModel.addRosterListener(new RosterTableListener());
        sorterTableModel.addTableModelListener(new TableDataChangedListener());
        table.getSelectionModel().addListSelectionListener(
            new RosterSelectionListener());
        table.getColumnModel().addColumnModelListener(
            new MyTableColumnModelListener(table));
        ClassSession.addListener(new ClassSessionListener());
        propertyManager.addPropertyManagerListener(new TablePropertyManagerListener());

        // Setup the drop target
        dropTarget = new DropTarget(table, new ClassQueueHistoryDropListener());
    }

    // Add an item to the selection
    private void addSelection(MouseEvent evt) {
        // Used on popup-trigger presses, so right-clicking adds the clicked row to the current
        // selection instead of replacing it.
        int row = table.rowAtPoint(evt.getPoint());
        table.addRowSelectionInterval(row, row);
    }

    // If the object passed in is not already selected, deselect all selected
    // items and
    // select the item for that location
    private void changeSelection(MouseEvent evt) {
        // Keeps a multi-row selection intact when the popup is opened over one of its rows; only a
        // click on an unselected row replaces the selection with that single row.
        int row = table.rowAtPoint(evt.getPoint());

        // Check the selection and create a new selection if necessary
        if (!table.getSelectionModel().isSelectedIndex(row)) {
            table.setRowSelectionInterval(row, row);
        }
    }

    // Show a popup menu based on the mouse location
    private void popupTriggered(MouseEvent evt) {
        // The menu is built from the current roster and class period and then cached; code that
        // changes either of these resets popupMenu to null to force a rebuild.
        if (popupMenu == null) {
            popupMenu = RosterPopupFactory.createPopupMenu(rosterModel,
                classPeriod);
        }

        // Show popup at the location of the mouse
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    /**
     * Takes a view column index and returns that column's preferred width, or -1 when the index is
     * past the last column; with six columns, index 6 returns -1. Callers must pass a non-negative
     * index.
     */
    public int getColumnWidth(int column) {
        if (column >= table.getColumnCount()) {
            return -1;
        }
        return (table.getColumnModel().getColumn(column).getPreferredWidth());
    }

    /**
     * This class listens for selection events in the table and notifies the
     * selection manager of the appropriate change in selection.
     */
    private class RosterSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent evt) {
            // Events fired while the adjusting flag is set are skipped. This covers mouse drags
            // and also the periods when selectionChanged or this listener hold the flag, so only
            // the settled selection is published.
            if (evt.getValueIsAdjusting()) {
                // Ignore the event unless we're done
                return;
            }

            ListSelectionModel lsm = (ListSelectionModel) evt.getSource();

            // Check if the selection is empty
            if (lsm.isSelectionEmpty()) {
                // With no rows selected, the class period itself is published, or an empty
                // selection when there is no class period.
                if (classPeriod == null) {
                    Application.getInstance().getAppSelectionManager()
                        .setSelection(new EmptySelection());
                } else {
                    Application.getInstance().getAppSelectionManager()
                        .setSelection(new ClassPeriodSelection(classPeriod));
                }
            } else {
                // The user selected something
                List persons = new ArrayList();

                // Get the selected indexes
                int firstIndex = lsm.getMinSelectionIndex();
                // Only the span from the lowest to the highest selected index is scanned, and each
                // index is tested, because a selection can have gaps; with rows 1 and 4 selected,
                // rows 1 to 4 are scanned and only 1 and 4 are kept.
                int lastIndex = lsm.getMaxSelectionIndex();

                // Now build the list of selected people
                for (int i = firstIndex; i <= lastIndex; i++) {
                    if (lsm.isSelectedIndex(i)) {
                        // The view row is converted to a model row because the table shows sorted
                        // order. A null person, from a row past the end of the member list, is
                        // skipped.
                        Person value = (Person) crTableModel
                            .getValueAt(sorterTableModel.modelIndex(i));
                        if (value != null) {
                            persons.add(value);
                        }
                    }
                }

                // Set the selection - don't affect other selection managers
                lsm.setValueIsAdjusting(true);
                try {
                    if (persons.size() > 0) {
                        Person[] people = new Person[persons.size()];
                        persons.toArray(people);
                        Application.getInstance().getAppSelectionManager()
                            .setSelection(new PersonSelection(people,
                                classPeriod));
                    } else {
                        // No selected row resolved to a person, so the table selection is cleared
                        // instead of publishing an empty person list.
                        lsm.clearSelection();
                    }
                } finally {
                    lsm.setValueIsAdjusting(false);
                }
            }
            // The cached popup is dropped after every settled selection change, so the next popup
            // is rebuilt.
            popupMenu = null;
        }
    } // RosterSelectionListener

    /**
     * Update the persisted storage of sort order when the sort order changes
     */
    private class TableDataChangedListener implements TableModelListener {
        String classperiod = null;
        public TableDataChangedListener() {
        }

        /**
         * Acts only on UPDATE events that are not for the header row and cover all columns. For
         * these, the sorter's current sorting status is saved under the period's sort-order key,
         * unless settings are being restored or there is no named class period.
         */
        public void tableChanged(TableModelEvent evt) {
            int type = evt.getType();
            if (type == TableModelEvent.UPDATE) {
                int firstRow = evt.getFirstRow();
                evt.getLastRow();
                if (firstRow == TableModelEvent.HEADER_ROW) {
                } else if (evt.getColumn() != TableModelEvent.ALL_COLUMNS) {
                } else {
                    if (table.notRestoringTableSettings) {
                        List list = sorterTableModel.getSortingStatus();
                        if (classPeriod != null) {
                            if (classPeriod.getName() != null) {
                                classperiod = classPeriod.getName().getName();
                                propertyManager.setFilesSortOrder(classPeriod
                                    .getName().getName()
                                    + "." + SORT_ORDER_KEY, list);
                            }
                        }

                    }
                }
            }
        }
    }// TableDataChangedListener

    /**
     * Turning the teacher-in-class-view setting on or off changes which members getClassMembers
     * returns, so every row is reloaded and the popup is rebuilt.
     */
    private class TablePropertyManagerListener implements PropertyManagerListener {
        public void teacherInClassViewChanged(PropertyManagerEvent e) {
            rosterTableChanged();
            popupMenu = null;
        }
    }

    /**
     * Any roster insertion, removal or change reloads the whole table rather than only the
     * affected rows, and drops the cached popup.
     */
    private class RosterTableListener implements RosterListener {
        public void rosterNodesChanged(RosterModelEvent evt) {
            rosterTableChanged();
            popupMenu = null;
        }

        public void rosterNodesInserted(RosterModelEvent evt) {
            rosterTableChanged();
            popupMenu = null;
        }

        public void rosterNodesRemoved(RosterModelEvent evt) {
            rosterTableChanged();
            popupMenu = null;
        }
    }

    /**
     * Fires a whole-table change from the base model so that the sorter and the table reload every
     * row. The selection manager ignores selections while this happens, so the row clearing caused
     * by the reload is not published. The finally block restores normal handling even if a
     * listener throws, and the null checks let the method run when there is no selection manager.
     */
    private void rosterTableChanged() {
        try {
            if (Application.getInstance().getAppSelectionManager() != null) {
                Application.getInstance().getAppSelectionManager()
                    .setIgnoreSelection(true);
            }
            crTableModel.fireTableChanged(new TableModelEvent(tableModel));
        } finally {
            if (Application.getInstance().getAppSelectionManager() != null) {
                Application.getInstance().getAppSelectionManager()
                    .setIgnoreSelection(false);
            }
        }
    }

    /**
     * Session events can arrive off the Swing event thread, so the refresh either runs at once on
     * the event thread or is queued to it. Opening, closing, and users joining or leaving all
     * refresh the table; close() does nothing, and closed() does the refresh.
     */
    private class ClassSessionListener implements ClassSession.Listener {

        public void classSessionUpdated() {

            Runnable runnable = new Runnable() {
                public void run() {
                    rosterTableChanged();
                }
            };

            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeLater(runnable);
            }
        }

        public void open(ClassPeriod classPeriod) {
            classSessionUpdated();
        }

        public void close() {
        }

        public void closed() {
            classSessionUpdated();
        }

        public void addUserSession(UserSession userSession) {
            classSessionUpdated();
        }

        public void removeUserSession(UserSession userSession) {
            classSessionUpdated();
        }
    }

    /**
     * Saves the whole column layout when a column is moved. For each view position it records the
     * model index and the preferred width, then stores both arrays under the period's column order
     * and width keys; after Last Name is dragged to the front, order is [3, 0, 1, 2, 4, 5].
     */
    private class MyTableColumnModelListener implements TableColumnModelListener {
        ClassRosterTable rtable;
        private int columnCount = 0;
        private int[] order = null;
        private int[] width = null;
        String classperiod = null;

        /**
         * The arrays are sized from the table's column count at construction; columnMoved
         * reallocates them if the count has since changed.
         */
        public MyTableColumnModelListener(ClassRosterTable table) {
            rtable = table;
            
            columnCount = rtable.getColumnCount();
            order = new int[columnCount];
            width = new int[columnCount];
            
        }

        public void columnAdded(TableColumnModelEvent evt) {
            int n1, n2;
            n1 = evt.getFromIndex();
            n2 = evt.getToIndex();
        }

        public void columnRemoved(TableColumnModelEvent evt) {
            int n1, n2;
            n1 = evt.getFromIndex();
            n2 = evt.getToIndex();
        }

        public void columnMoved(TableColumnModelEvent evt) {
            int n1, n2;
            n1 = evt.getFromIndex();
            n2 = evt.getToIndex();

            // Moves made by updateTableSettings while restoring are not saved, because
            // notRestoringTableSettings is false during that time.
            if (rtable.notRestoringTableSettings) {
                if (classPeriod != null) {
                    if (classPeriod.getName() != null) {
                        classperiod = classPeriod.getName().getName();
                    }
                }

                TableColumnModel colmodel = (TableColumnModel) evt.getSource();
                int colcount = colmodel.getColumnCount();
                if (colcount != columnCount) {
                    // New Class view changes TableColumn Number
                    columnCount = colcount;
                    order = new int[columnCount];
                    width = new int[columnCount];
                }

                // Index i in both arrays is a view position; order[i] holds the model column shown
                // there.
                for (int i = 0; i < colcount; ++i) {
                    TableColumn tc = colmodel.getColumn(i);
                    order[i] = tc.getModelIndex();
                    width[i] = tc.getPreferredWidth();

                }
                // Nothing is saved without a named class period.
                if (classPeriod != null) {
                    if (classPeriod.getName() != null) {
                        propertyManager.setFilesColumnOrder(classPeriod
                            .getName().getName()
                            + "." + COLUMN_ORDER_KEY, order);
                        propertyManager.setFilesColumnWidth(classPeriod
                            .getName().getName()
                            + "." + COLUMN_WIDTH_KEY, width);
                    }
                }
            }
        }

        public void columnMarginChanged(ChangeEvent evt) {
        }

        public void columnSelectionChanged(ListSelectionEvent evt) {
        }
    }

    /**
     * Popup triggers in the table select the row under the mouse before the menu is shown. On
     * press the row is added to the selection; on release or click, an unselected row replaces the
     * selection.
     */
    private class TableMouseListener extends MouseAdapter {
        DefaultTreeCellEditor dtc;

        public TableMouseListener() {
        }

        // Show the pop-up menu or launch the editor on a double click
        public void mousePressed(MouseEvent mevt) {
            if (mevt.getSource() == table) {
                int row = table.rowAtPoint(new Point(mevt.getX(), mevt.getY()));
                int col = table.columnAtPoint(new Point(mevt.getX(), mevt
                    .getY()));
                if (mevt.isPopupTrigger()) {                    
                    addSelection(mevt);
                    popupTriggered(mevt);
                }

                // A left double-click opens the editor for the selection that the first click has
                // already set in the selection manager.
                if (mevt.getClickCount() == 2) {
                    if (SwingUtilities.isLeftMouseButton(mevt)) {
                        launchEditor();
                    }
                }
            }

        }

        // Show the pop-up menu
        public void mouseReleased(MouseEvent mevt) {
            if (mevt.isPopupTrigger()) {
                changeSelection(mevt);
                popupTriggered(mevt);
            }
        }

        // Show the pop-up menu
        public void mouseClicked(MouseEvent mevt) {
            if (mevt.getSource() == table) {
                int row = table.rowAtPoint(new Point(mevt.getX(), mevt.getY()));
                int col = table.columnAtPoint(new Point(mevt.getX(), mevt
                    .getY()));
                if (mevt.isPopupTrigger()) {
                    changeSelection(mevt);
                    popupTriggered(mevt);
                }
                if (mevt.getClickCount() == 1) {
                }
            }
        }
    }// TableMouseListener

    /**
     * Does nothing unless the application selection is a PersonSelection, and then acts on its
     * first person. Any cell edit in progress is stopped first; the exception thrown when there is
     * no editor is ignored. Both actions recompute their enabled state for the new selection
     * before one of them is invoked, with the person as the event source.
     */
    private void launchEditor() {
        // If a cell editor is activated stop it
        try {
            // If the editor is visible. This will have an exception if cell
            // editor is not
            // initialized.
            table.getCellEditor().stopCellEditing();

        } catch (Exception e) {
            // Do nothing if there is no editor yet defined
        }
        // Get the current selected object and launch the editor
        Selection selection = Application.getInstance().getAppSelectionManager()
            .getSelection();
        if (selection instanceof PersonSelection) {
            Person target = ((PersonSelection) selection).getPersons()[0];

            Action editAction = Application.getInstance().getActionManager()
                .getAction("EditStudent");
            Action pref = Application.getInstance().getActionManager()
                .getAction("TeacherPreference");

            // update and check the enable of actions
            ((BaseAbstractAction) editAction).updateEnableState();
            ((BaseAbstractAction) pref).updateEnableState();
            // check the enable of actions and do actionperformed
            if (editAction.isEnabled()) {
                // Editing comes first when it is enabled. A teacher falls back to the preferences
                // action only if that action is enabled, and any other case does nothing.
                editAction.actionPerformed(new ActionEvent(target, 0, "Edit"));
            } else if (target instanceof Teacher) {
                if (pref.isEnabled()) {
                    pref.actionPerformed(new ActionEvent(target, 0,
                        "Preferences"));
                }
            }
        }
    }

    /**
     * Keyboard route to the popup (Shift+F10). It builds a synthetic mouse event at the left edge
     * and bottom of the selected cell's rectangle and passes it to popupTriggered; the event's
     * source is this panel.
     */
    class PopupAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            // display popup menu below the current selected cell
            Rectangle rect = table.getCellRect(table.getSelectedRow(), table
                .getSelectedColumn(), false);
            MouseEvent evt = new MouseEvent(RosterTable.this, 0,
                0, 0, rect.x,
                (rect.y + rect.height), 1, true);
            popupTriggered(evt);

        }
    }

    /**
     * Handles selections made anywhere in the application. A different class period, compared by
     * reference, switches the table to that period: its saved settings are restored and all rows
     * are reloaded. Otherwise a person selection is copied onto the table rows, and any other
     * selection clears them.
     */
    public void selectionChanged(SelectionEvent evt) {
        ClassPeriod classPeriod = evt.getSelectionManager()
            .getSelectedClassPeriod();

        if (classPeriod != this.classPeriod) {
            // The class changed for the selection!
            this.classPeriod = classPeriod;
            table.updateTableSettings();
            rosterTableChanged();
        } else {
            JTable table = this.table;
            ListSelectionModel lsm = table.getSelectionModel();
            ClassRosterTableModel model = this.crTableModel;

            if (evt.getSelection() instanceof PersonSelection) {
                // Clear the table
                PersonSelection selection = (PersonSelection) evt
                    .getSelection();

                // We're doing the selection, not the user
                if (lsm.getValueIsAdjusting()) {
                    // RosterSelectionListener sets the adjusting flag around its own setSelection
                    // call, so finding it set means this event echoes the table's own change. The
                    // flag is cleared and nothing is rebuilt.
                    lsm.setValueIsAdjusting(false);
                    return;
                }

                // The flag is held while rows are cleared and re-added, so RosterSelectionListener
                // ignores each step and sees only the final state when the flag is cleared in
                // finally.
                lsm.setValueIsAdjusting(true);
                try {
                    table.clearSelection();

                    // Set the new selection based on the selection argument
                    for (int row = 0; row < model.getRowCount(); row++) {
                        // Each view row is mapped to its model row to find its person; rows whose
                        // person is in the selection are added, so the selected people stay
                        // highlighted wherever the sort places them.
                        Person person = (Person) model
                            .getValueAt(sorterTableModel.modelIndex(row));
                        if (selection.contains(person)) {
                            table.addRowSelectionInterval(row, row);
                        }
                    }
                } finally {
                    lsm.setValueIsAdjusting(false);
                }
            } else {
                // Selections that are not person selections, such as a class period or an empty
                // selection, clear the table rows under the adjusting flag.
                lsm.setValueIsAdjusting(true);
                table.clearSelection();
                lsm.setValueIsAdjusting(false);
            }
        }
    }

    private class ColumnPropertyChangeListener implements
        PropertyChangeListener {

        /**
         * Attached to every column by updateTableSettings. When a column's width property changes
         * outside a restore, the preferred widths of all columns are saved in view order under the
         * period's width key. Other properties, and periods with no name, save nothing.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            int croldnum = table.getColumnCount();
            int[] width = new int[croldnum];

            String classperiod = null;

            if (classPeriod != null) {
                if (classPeriod.getName() != null) {
                    classperiod = classPeriod.getName().getName();
                }
            }
            if ((table.notRestoringTableSettings == true)
                && (evt.getPropertyName().compareTo("width") == 0)) {
                TableColumnModel colmodel = table
                    .getColumnModel();
                int colnum = colmodel.getColumnCount();
                if (colnum != croldnum) {
                    croldnum = colnum;
                    width = new int[colnum];

                }

                for (int i = 0; i < colnum; i++) {
                    TableColumn tc = colmodel.getColumn(i);
                    width[i] = tc.getPreferredWidth();
                }
                if (classperiod != null) {
                    propertyManager.setFilesColumnWidth(classperiod + "."
                        + COLUMN_WIDTH_KEY, width);
                }
            }
        }
    }

    /**
     * Class that extends JTable to allow coloring the rows of the table. Every
     * other row is shaded slightly darker.
     */
    private class ClassRosterTable extends JTable implements
        ParticipantStatusManager.Listener {
        // Variables for determining the darkness of the shaded areas
        private static final double shade1Pct = 0.95;
        /**
         * Each shade scales the background's red, green and blue by its fraction; a white
         * background of 255 gives 242 at 0.95, 229 at 0.90 and 204 at 0.80.
         */
        private static final double shade2Pct = 0.90;
        private static final double shade3Pct = 0.80;
        /**
         * False only while updateTableSettings is restoring the saved layout; the listeners that
         * save sort order, column order and widths check it so that restoring does not write back.
         */
        public boolean notRestoringTableSettings;

        // The colors for the shading
        private final Color shade1 = new Color(Math.max(
            (int) (getBackground().getRed() * shade1Pct), 0), Math.max(
            (int) (getBackground().getGreen() * shade1Pct), 0), Math.max(
            (int) (getBackground().getBlue() * shade1Pct), 0));

        private final Color shade2 = new Color(Math.max(
            (int) (getBackground().getRed() * shade2Pct), 0), Math.max(
            (int) (getBackground().getGreen() * shade2Pct), 0), Math.max(
            (int) (getBackground().getBlue() * shade2Pct), 0));

        /**
         * shade3, the darkest shade, is the grid colour, while shade1 and shade2 alternate as row
         * backgrounds in updateStatus; all three are computed once from the background the table
         * has at construction.
         */
        private final Color shade3 = new Color(Math.max(
            (int) (getBackground().getRed() * shade3Pct), 0), Math.max(
            (int) (getBackground().getGreen() * shade3Pct), 0), Math.max(
            (int) (getBackground().getBlue() * shade3Pct), 0));

        /**
         * Renderers and headers are set by model index while the view order still matches the
         * model order, which is why this happens before updateTableSettings moves the columns into
         * their saved order.
         */
        public ClassRosterTable(TableModel model) {
            super(model);

            notRestoringTableSettings = true;
            // Note that we are doing the resizing of the columns
            setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
            setShowGrid(true);
            setIntercellSpacing(new Dimension(1, 0));
            setGridColor(shade3);
            setFont(GuiUtils.deriveFont(getFont()));

            // Use the same font for the header as for the table
            getTableHeader().setFont(getFont());
            getTableHeader().setName("ClassRosterTable.header");

            getColumnModel().getColumn(COL_IMAGE).setCellRenderer(
                new RosterTableImageRenderer());
            getColumnModel().getColumn(COL_IMAGE).setHeaderValue(
                MessageUtils
                    .lookupMessage("classRoster.tableRoster.pictureColumn.header.label"));

            getColumnModel().getColumn(COL_NICK_NAME).setHeaderValue(
                MessageUtils
                    .lookupMessage("classRoster.tableRoster.nickNameColumn.header.label"));
            getColumnModel().getColumn(COL_NICK_NAME).setCellRenderer(
                new RosterTableTextRenderer());
            getColumnModel().getColumn(COL_FIRST_NAME).setHeaderValue(
                MessageUtils
                    .lookupMessage("classRoster.tableRoster.firstNameColumn.header.label"));
            getColumnModel().getColumn(COL_FIRST_NAME).setCellRenderer(
                new RosterTableTextRenderer());
            getColumnModel().getColumn(COL_LAST_NAME).setHeaderValue(
                MessageUtils
                    .lookupMessage("classRoster.tableRoster.lastNameColumn.header.label"));
            getColumnModel().getColumn(COL_LAST_NAME).setCellRenderer(
                new RosterTableTextRenderer());
            getColumnModel().getColumn(COL_USER_NAME).setHeaderValue(
                MessageUtils
                    .lookupMessage("classRoster.tableRoster.userNameColumn.header.label"));
            getColumnModel().getColumn(COL_USER_NAME).setCellRenderer(
                new RosterTableTextRenderer());
            getColumnModel().getColumn(COL_STUDENT_ID).setHeaderValue(
                MessageUtils
                    .lookupMessage("classRoster.tableRoster.studentIDColumn.header.label"));
            getColumnModel().getColumn(COL_STUDENT_ID).setCellRenderer(
                new RosterTableTextRenderer());

            updateTableSettings();

            // Registered so that status changes repaint the rows in their status colours.
            Application.getInstance().getParticipantStatusManager().addListener(
                this);
        }

        private void updateTableSettings() {
            // Reapplies the saved column order, widths and sort for the current class period. The
            // flag is cleared first so the order, width and sort listeners do not save what is
            // being read, and it is set again at the end. wkeystr is built from the column order
            // key and okeystr from the width key.
            notRestoringTableSettings = false;

            String classperiod = null;

            String wkeystr = null, okeystr = null, tkeystr = null;

            if (classPeriod != null) {
                if (classPeriod.getName() != null) {
                    classperiod = classPeriod.getName().getName();

                    wkeystr = classperiod + "." + COLUMN_ORDER_KEY;
                    okeystr = classperiod + "." + COLUMN_WIDTH_KEY;
                    tkeystr = classperiod + "." + SORT_ORDER_KEY;
                }
            }

            Properties prop = propertyManager.getApplicationProps();

            // Restore the column order from the previous settings. Nothing is
            // saved while the settings are being restored.
            int colnum = getColumnModel().getColumnCount();

            // Entry k is read as the view position of model column k. For each target position,
            // from the last down to the first, the matching model column is moved there from
            // wherever it is now; positions already filled at the right are never disturbed. With
            // entries [1, 0], model column 0 goes to position 1, leaving view order [1, 0].
            // Missing entries are skipped.
            for (int j = colnum - 1; j >= 0; j--) {
                for (int k = 0; k < colnum; k++) {
                    String idx = prop.getProperty(wkeystr + Integer.toString(k));
                    int idex = 0;
                    if (idx == null) {                        
                        continue;
                    } else {
                        idex = Integer.valueOf(idx).intValue();
                    }

                    if (idex == j) {
                        getColumnModel().moveColumn(toViewIndex(k), idex);
                    }
                }
            }
            // Setup the column widths
            for (int i = 0; i < colnum; i++) {
                // Widths are applied by view position after the reorder, matching how columnMoved
                // and the width listener save them.
                String width = prop.getProperty(okeystr + Integer.toString(i));
                String colname = (String) getColumnModel().getColumn(i)
                    .getHeaderValue();

                if (width != null) {
                    getColumnModel().getColumn(i).setPreferredWidth(
                        Integer.valueOf(width).intValue());
                }

                getColumnModel().getColumn(i).addPropertyChangeListener(
                    new ColumnPropertyChangeListener());
            }

            // Restore the sorting order of the table
            for (int i = 0; i < colnum; i++) {
                String colname = null;
                // Each saved sort entry is split at its first comma into a column and a status, so
                // "3,1" becomes setSortingStatus(3, 1). Entries are applied in index order on top
                // of the current sort.
                String sortOrder = prop.getProperty(tkeystr
                    + Integer.toString(i));
                if (sortOrder != null) {
                    String[] arg = sortOrder.split(",", 2);
                    sorterTableModel.setSortingStatus(Integer.valueOf(arg[0]),
                        Integer.valueOf(arg[1]));
                }
            }
            notRestoringTableSettings = true;
        }

        /**
         * Finds the view position that currently shows the given model column by a linear search,
         * or returns -1 if no column shows it.
         */
        public int toViewIndex(int index) {
            int n;
            for (n = 0; n < getColumnCount(); ++n) {
                if (getColumnModel().getColumn(n).getModelIndex() == index) {
                    return n;
                }
            }
            return -1;
        }

        /**
         * Maps a view position to its model column, or returns -1 when the position is past the
         * last column.
         */
        public int toModelIndex(int index) {
            if (index >= getColumnCount()) {                
                return -1;
            } else {
                return getColumnModel().getColumn(index).getModelIndex();
            }
        }

        // Override to select the text when the editor starts
        public Component prepareEditor(TableCellEditor editor, int row, int col) {
            // Sets the editor's text to the look-and-feel's textText colour and, for text fields,
            // selects all the text so that typing replaces the value.
            Component comp = super.prepareEditor(editor, row, col);
            comp.setForeground(UIManager.getColor("textText"));

            // Select the whole text
            if (comp instanceof JTextField) {
                ((JTextField) comp).selectAll();
            }
            return comp;
        }

        /**
         * Implements ParticipantStatusManager.Listener.
         */
        public void statusUpdated(ParticipantStatusManager manager) {
            // Status colours are applied by updateStatus at render time, so a repaint is enough to
            // show new statuses.
            repaint();
        }

        /**
         * Update the status of the label
         */
        private void updateStatus(Component comp, int row) {
            // A status colour wins over everything, including the selection background. Without
            // one, unselected rows alternate shade1 on even view rows and shade2 on odd ones, and
            // selected rows keep the renderer's selection colour; unselected view row 3 with no
            // status gets shade2.
            Person person = (Person) crTableModel.getValueAt(sorterTableModel
                .modelIndex(row));

            Color color = GuiUtils.colorForStatus(Application.getInstance()
                .getParticipantStatusManager().getStatus(person));
            if (color != null) {
                comp.setBackground(color);
            } else if (!isRowSelected(row)) {
                // Use the shading color
                if ((row % 2) == 0) {
                    comp.setBackground(shade1);
                } else {
                    comp.setBackground(shade2);
                }
            }
        }
    }

    /**
     * Class to render an image in the cell if the user has one.
     */
    private class RosterTableImageRenderer extends DefaultTableCellRenderer {
        /**
         * A new default renderer is asked for its label only so that its colours and border for
         * this cell's selected and focus state can be copied. This renderer then shows the value
         * as a centred icon with no text, and leaves the cell blank for a null image.
         */
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
            // Get the original rendered component so we can borrow some of
            // its colors
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            JLabel origLabel = (JLabel) renderer
                .getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);

            // Set the text color and other attributes as close to the table
            // defaults as possible
            setForeground(origLabel.getForeground());
            setBackground(origLabel.getBackground());
            setBorder(origLabel.getBorder());

            // Text and icon are reset on each call because one renderer instance paints every row.
            setText("");
            setIcon(null);
            if (value != null) {
                setIcon(new ImageIcon((Image) value));
            }
            setHorizontalAlignment(SwingConstants.CENTER);

            // Set the status of the label
            ((ClassRosterTable) table).updateStatus(this, row);
            return (this);
        }
    }

    /**
     * Class to render the text of a cell for the given student. Students may
     * have a specific color as well as a style attribute associated with the
     * items in their lists.
     */
    private class RosterTableTextRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
            // Starts from the default rendering, lets RosterGuiUtils style the component for the
            // row's person, forces the highlight text colour on selected rows and then applies
            // status or row shading. Because shading comes last, a status colour replaces the
            // selection background.
            Component component = super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);

            // Get the person for this row and set the text style accordingly
            Person person = (Person) crTableModel.getValueAt(sorterTableModel
                .modelIndex(row));
            RosterGuiUtils.updateStudentRowAttributes(person, component);
            if (isSelected) {
                component.setForeground(UIManager.getColor("textHighlightText"));
            }

            // Set the status of the label
            ((ClassRosterTable) table).updateStatus(component, row);

            return component;
        }
    }

    /**
     * AbsTableModel for the class roster. This model displays the one class
     * roster selected.
     */
    private class ClassRosterTableModel extends AbstractTableModel {
        public ClassRosterTableModel() {
        }

        /**
         * The row count follows getClassMembers, so it includes the teacher only when
         * teacher-in-class-view is on and the roster's teacher has user info.
         */
        public int getRowCount() {
            if (classPeriod == null) {
                return 0;
            } else {
                return (getClassMembers().size());
            }
        }

        public int getColumnCount() {
            return COL_COUNT;
        }

        /**
         * Every cell is read-only, so the table never starts an in-place edit; the setValueAt
         * methods run only when called directly.
         */
        public boolean isCellEditable(int row, int col) {
            return (false);
        }

        /**
         * Set the value in the specified column for every row
         */
        public void setValueAt(Object value, int col) {
            // Writes the same value into one column, one row at a time, so that each row goes
            // through its own validation and update event.
            for (int row = 0; row < getRowCount(); row++) {
                setValueAt(value, row, col);
            }
        }

        /**
         * Set the value at the specified location and row
         */
        public void setValueAt(Object newName, int row, int col) {
            // Rows here are model rows. Fails with IllegalArgumentException when no class period
            // is set.
            if (classPeriod == null) {
                throw new IllegalArgumentException("No class set");
            }
            // A rejected user name or invalid data is caught below and shown to the user in a
            // warning dialog rather than thrown; in that case no row-update event is fired.
            Person person = (Person) getClassMembers().get(row);
            try {
                switch (col) {
                case COL_IMAGE:
                    person.setPicture((Image) newName);
                    break;

                case COL_NICK_NAME:
                    // Note whether the nick name collides now and after changing
                    // the value. If it collided before and still does, don't
                    // warn.
                    int numExisting = classPeriod
                        .countNickNameUses((String) newName);

                    person.getName().setNickName((String) newName);

                    int numAfter = classPeriod
                        .countNickNameUses((String) newName);
                    // Setting a name already used once gives 1 before and 2 after, so a warning is
                    // shown; setting one of two people with the same nickname to that nickname
                    // gives 2 before and 2 after, so no warning is shown.
                    if ((numExisting != numAfter) && (numAfter > 1)) {
                        JOptionPane.showMessageDialog(RosterTable.this,
                            MessageUtils.formatMessage(
                                "warning.dupNickName.text", (String) newName),
                            MessageUtils.lookupMessage("warning.dupNickName.title"),
                            JOptionPane.WARNING_MESSAGE);
                    }

                    break;

                case COL_FIRST_NAME:
                    person.getName().setFirstName((String) newName);
                    break;
                case COL_LAST_NAME:
                    person.getName().setLastName((String) newName);
                    break;
                case COL_USER_NAME:
                    person.getUserInfo().setUserName((String) newName);
                    break;
                case COL_STUDENT_ID:
                    // A student ID is stored only for students; for anyone else the value is
                    // dropped.
                    if (person instanceof Student) {
                        ((Student) person).setStudentID((String) newName);
                    }
                    break;

                default:
                    logger.log(Level.FINE, "Illegal column (" + col + ")");
                }

                // Make sure the sort order is up to date
                fireTableRowsUpdated(row, row);
            } catch (DuplicateUserNameException exception) {
                String msg = MessageUtils.formatMessage("error.dupUserName.text",
                    exception.getUserName());
                JOptionPane.showMessageDialog(Application.getInstance().getGui()
                    .getAppFrame(), msg, MessageUtils
                    .lookupMessage("error.dupUserName.title"),
                    JOptionPane.WARNING_MESSAGE);
            } catch (InvalidInformationException exception) {
                String msg = null;
                // Each invalid-data type has its own message; an unrecognised type falls back to a
                // generic message and is logged.
                if (exception.getType() == InvalidInformationException.FIRST_NAME) {
                    msg = MessageUtils.formatMessage(
                        "error.invalidStudentFirstName.text", exception
                            .getInvalidString());
                } else if (exception.getType() == InvalidInformationException.LAST_NAME) {
                    msg = MessageUtils.formatMessage(
                        "error.invalidStudentLastName.text", exception
                            .getInvalidString());
                } else if (exception.getType() == InvalidInformationException.NICK_NAME) {
                    msg = MessageUtils.formatMessage(
                        "error.invalidStudentNickName.text", exception
                            .getInvalidString());
                } else if (exception.getType() == InvalidInformationException.PASSWORD) {
                    msg = MessageUtils.formatMessage(
                        "error.invalidStudentPassword.text", exception
                            .getInvalidString());
                } else if (exception.getType() == InvalidInformationException.USER_NAME) {
                    msg = MessageUtils.formatMessage(
                        "error.invalidStudentUserName.text", exception
                            .getInvalidString());
                } else {
                    msg = MessageUtils.formatMessage(
                        "error.invalidStudentData.text", exception
                            .getInvalidString());
                    logger.fine("Missing type of invalid student data");
                }
                JOptionPane.showMessageDialog(
                    Application.getInstance().getGui().getAppFrame(), msg,
                    MessageUtils.lookupMessage("error.invalidStudentData.title"),
                    JOptionPane.WARNING_MESSAGE);
            }
        } // ClassRosterTableModel.setValueAt()

        private boolean isTeacherPresent() {
            // True only when the teacher-in-class-view setting is on and the period's roster has a
            // teacher with user info; classPeriod must be non-null here.
            return (propertyManager.isTeacherInClassView())
                && (classPeriod.getRoster().getTeacher() != null)
                && (classPeriod.getRoster().getTeacher().getUserInfo() != null);
        }

        private Teacher getTeacher() {
            return (classPeriod.getRoster().getTeacher());
        }
        
        private List getClassMembers() {
            // Chooses the list that rows index into: all people when the teacher is shown,
            // otherwise only students. getRowCount and getValueAt call this on every access, so
            // rows reflect the current setting and roster.
            return (isTeacherPresent() ? classPeriod.getPeople() : classPeriod
                .getStudents());
        }

        public Object getValueAt(int row) {
            // Returns the person at a model row, or null when there is no class period or the row
            // is past the end; callers convert view rows with sorterTableModel.modelIndex first.
            if (classPeriod == null) {
                return null;
            }
            if (row >= getClassMembers().size()) {
                return null;
            }
            return getClassMembers().get(row);
        }

        public Object getValueAt(int row, int col) {
            // Builds each column's display value from the person at a model row: getIcon(16) for
            // the picture, a localised teacher label in place of a teacher's nickname, names and
            // student ID for students only (empty strings otherwise), and the user name for
            // everyone. The person must be non-null; an unknown column is logged and yields null.
            Person obj = (Person) getValueAt(row);
            switch (col) {
            case COL_IMAGE:
                return (obj.getIcon(16));

            case COL_NICK_NAME:
                // Put the string for the teacher for the nick name
                if (obj instanceof Teacher) {
                    return (MessageUtils.lookupMessage("teacher"));
                } else {
                    return (obj.getNickName());
                }

            case COL_FIRST_NAME:
                if (obj instanceof Student) {
                    return (obj.getFirstName());
                } else {
                    return ("");
                }

            case COL_LAST_NAME:
                if (obj instanceof Student) {
                    return (obj.getLastName());
                } else {
                    return ("");
                }
            case COL_USER_NAME:
                return (obj.getUserInfo().getUserName());

            case COL_STUDENT_ID:
                if (obj instanceof Student) {
                    return (((Student) obj).getStudentID());
                } else {
                    return ("");
                }

            default:
                logger.log(Level.FINE, "Illegal column (" + col + ")");
                return (null);
            }
        }

    }

}
