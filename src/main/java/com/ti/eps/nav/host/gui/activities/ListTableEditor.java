package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.utilities.NumberEditor;
import com.ti.eps.nav.host.gui.utilities.TableSorter;
import com.ti.eps.nav.host.model.roster.Person;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * A class encapsulating the logic and functionality needed to edit a <code>TupleGroup</code> instance.
 */
class ListTableEditor extends ListTableViewer {
    /**
     * Marks automatic add attempts, which skip the warning dialogs when a cell is empty or
     * invalid.
     */
    private static final String TRY_TO_ADD_SHOW_NO_ERROR = "TRY_TO_ADD_TUPLE";

    /**
     * -1 tells the base class there is no name column, so column 0 is treated as data.
     */
    private static final int COL_NAME = -1; //there is no name column as there is only a single row; the row has no name to show, so make sure we dont show column 0 as if it were a name column

    private static final int COL_INIT_SORT = 0;//sorted now using column 0

    private Action addTupleAction;  //the action that will be used to add user tuples to the views of this editor's TupleGroup

    /**
     * The only constructor.  Creates an editor encapsulating the functionality needed to edit a
     * new tuple for the list represented by the specified <code>TupleGroup</code> instance.
     */
    ListTableEditor(Activities activities, TupleGroup viewedTupleGroup) {
        super(activities, viewedTupleGroup);
        setupTableActions();
        // The single row gives nothing to sort.
        setSortable(false);  //user cannot sort; there is only one row
    }

    UserTuple getUserTuple() {
        // The editor model holds exactly one tuple and ignores the row index.
        return (UserTuple) tableModel.getValueAt(0);
    }

    void resetUserTuple() {
        ((ListEditorTableModel) tableModel).clearUserTuple();
    }

    protected void updateSelectionListeners() {
        // nothing to do here
    }

    protected boolean isIgnoringSelection() {
        return true;
    }

    private void setupTableActions() {
        InputMap inputMap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = this.getActionMap();

        Action addAction = getAddTupleAction();
        KeyStroke accelerator = (KeyStroke) addAction.getValue(Action.ACCELERATOR_KEY);
        // Ancestor-of-focused binding lets the accelerator fire while a cell editor inside the
        // table has focus; the action must define ACCELERATOR_KEY.
        inputMap.put(accelerator, "addTupleAction");
        actionMap.put("addTupleAction", addAction);
    }

    protected void initUI() {
        super.initUI();

        //Set up the number entry renderer, unique to the table editor
        NumberEntryRenderer numberRenderer = new NumberEntryRenderer();
        numberRenderer.forceFractionHeight();

        // The class of a parsed number is taken as the key so renderer and editor match whatever
        // MathNumber type the math context produces.
        this.setDefaultRenderer(Activities.getMathContext().parseMathNumber("0").getClass(), numberRenderer);

        com.ti.eps.nav.host.gui.utilities.NumberEditor editor = new com.ti.eps.nav.host.gui.utilities.NumberEditor();//the value editor
        editor.setFont(getFont());
        this.setDefaultEditor(Activities.getMathContext().parseMathNumber("0").getClass(), editor);
    }

    /**
     * lets us tie in to editing to add a tuple, etc
     */
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);

        Component comp = FocusManager.getCurrentManager().getFocusOwner();
        // When focus is on the add button, its own click will add; adding here too would insert
        // the tuple twice.
        if ((comp instanceof AbstractButton) && ((AbstractButton) comp).getAction() == getAddTupleAction()) {
            //dont try to add because the user is already heading that way; GUI focus is in the add button
        } else {
            //GUI focus is NOT in the ADD button, try to add now.  If we cant add, nothing bad will happen and if we can
            //we save one interaction with the GUI.
            ActionEvent evt = new ActionEvent(this, 0, TRY_TO_ADD_SHOW_NO_ERROR);
            // The field is already set because the constructor called getAddTupleAction through
            // setupTableActions.
            addTupleAction.actionPerformed(evt);
        }
    }

    Action getAddTupleAction() {
        if (addTupleAction == null) {
            addTupleAction = new BaseAbstractAction("action.addUserTuple") {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        //we need to commit values in case where user clicks "ADD" before hitting <ENTER> on the last cell they edited.
                        TableCellEditor tableCellEditor = ListTableEditor.this.getCellEditor();
                        if (tableCellEditor != null) {
                            // Commits a half-edited cell so an add clicked before Enter still sees
                            // the typed value; failures are only logged.
                            tableCellEditor.stopCellEditing();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }


                    UserTuple theTuple = ListTableEditor.this.getUserTuple();
                    TupleGroup tupleGroup = theTuple.getTupleGroup();

                    //make sure that all the user tuple's components have been set
                    for (int i = 0; i < tupleGroup.getCoords().length; i++) {
                        // A NaN coordinate means an empty or rejected cell, so the tuple stays
                        // incomplete and is not added.
                        if (theTuple.getValue(tupleGroup.getCoords()[i]).isNaN()) {
                            //if an error, report it and do not add the tuple
                            //ignore errors for automated tuple additions; instead just dont add
                            if (!evt.getActionCommand().equals(TRY_TO_ADD_SHOW_NO_ERROR)) {
                                // One-coordinate groups are plain lists and get the list wording;
                                // others get the tuple wording.
                                if (tupleGroup.getCoords().length == 1) {
                                    JOptionPane.showMessageDialog(ListTableEditor.this,
                                            MessageUtils.formatMessage("action.addUserListElement.emptyOrInvalidCellWarning.text", new Integer(0)),
                                            MessageUtils.formatMessage("action.addUserListElement.emptyOrInvalidCellWarning.title", new Integer(0)),
                                            JOptionPane.WARNING_MESSAGE);
                                } else {
                                    JOptionPane.showMessageDialog(ListTableEditor.this,
                                            MessageUtils.formatMessage("action.addUserTuple.emptyOrInvalidCellWarning.text", new Integer(0)),
                                            MessageUtils.formatMessage("action.addUserTuple.emptyOrInvalidCellWarning.title", new Integer(0)),
                                            JOptionPane.WARNING_MESSAGE);
                                }
                            }
                            //no usr feedback, but the tuple will not be added.
                            return;
                        }
                    }

                    //actually perform the add here
                    ListTableEditor.this.resetUserTuple();
                    // The tuple is copied before adding, while the editor row has already been
                    // given a fresh empty tuple by resetUserTuple.
                    ListTableEditor.this.activities.getActivityData().addUserTuple(UserTuple.createUserTuple(theTuple));                   //dispatch it to the viewers

                    //set the selection of the edit box to the same as the viewer does initially.
                    setRowSelectionInterval(0, 0);
                    // Puts the cursor back on the first cell so the next entry can start at once.
                    setColumnSelectionInterval(COL_INIT_SORT, COL_INIT_SORT);
                }
            };
        }
        return addTupleAction;
    }

    /**
     * Creates the single-row editing model, wraps it in a sorter and sets the sorter as this table's model.
     */
    protected void createModel() {
        tableModel = new ListEditorTableModel();
        sorterModel = new TableSorter(tableModel);
        sorterModel.setTableHeader(getTableHeader());
        setModel(sorterModel);
    }

    protected int getNameColumn() {
        return COL_NAME;
    }

    protected int getInitialSortingColumn() {
        return COL_INIT_SORT;
    }

    protected class ListEditorTableModel extends ListViewerTableModel {
        private Person user;
        private UserTuple userTuple;

        protected ListEditorTableModel() {
            // New tuples are attributed to the roster's teacher.
            user = Application.getInstance().getHostModelManager().getRoster().getTeacher();
            clearUserTuple();
        }

        private void clearUserTuple() {
            this.userTuple = UserTuple.createUserTuple(viewedTupleGroup, user);
            // Notifies the table that row 0 now shows the fresh, empty tuple.
            fireTableRowsUpdated(0, 0);
        }

        public int getRowCount() {
            return 1;//we only have 1 row with which to add tuples from the GUI
        }

        public Object getValueAt(int rowIndex) {
            return userTuple;
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            //wrap the parsings nicely
            try {
                //reject values that are or parse to NaN
                if (value instanceof MathNumber && ((MathNumber) value).isNaN()) {
                    throw new IllegalArgumentException();
                }
                // Values that parse to NaN, including text that is no number, are refused the same
                // way as NaN numbers.
                if (Activities.getInstance().getMathEngine().getNumberFromString(value.toString()).isNaN()) {
                    throw new IllegalArgumentException();
                }
                super.setValueAt(value, rowIndex, columnIndex);
            } catch (Exception e) {
                // Any failure, a null value included, stores NaN, which the renderer shows as an
                // empty cell.
                MathNumber notANumber = Activities.getMathContext().parseMathNumber("NaN");//NaN->Empty Cell
                ((UserTuple) getValueAt(rowIndex)).setCoordValue(getTupleColumn(columnIndex), notANumber);
            }
        }

        public int getColumnCount() {
            if (viewedTupleGroup == null) {
                return 0;
            }
            return viewedTupleGroup.getCoords().length;
        }

        protected int getTupleColumn(int colIndex) {
            return colIndex;
        }
    }

    private class NumberEntryRenderer extends LTVNumberRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            //hardwire isSelected = false because we dont want cells highlighted.
            return super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);
        }

        public void setValue(Object value) {
            if (value != null) {
                if (value instanceof Double) {
                    if (((Double) value).isNaN()) {
                        // NaN stands for an empty cell, so it is drawn as blank text instead of
                        // "NaN".
                        value = "";
                    }
                } else if (value instanceof MathNumber) {
                    if (((MathNumber) value).isNaN()) {
                        value = "";
                    }
                }
            }
            super.setValue(value);
        }
    }
}
