package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.gui.classQueueHistory.ClassQueueHistoryTable;
import com.ti.eps.nav.host.gui.dialogs.HistoryItemPropertiesDialog;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryModel;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the properties of the item selected in the class queue history. The history table is the
 * one that last had the focus; the action is enabled while exactly one of its rows is selected.
 */
public class HistoryItemPropertiesAction extends BaseAbstractAction
        implements PropertyChangeListener, ListSelectionListener {

    /** The history table that last had the focus, or null. */
    private ClassQueueHistoryTable table;

    public HistoryItemPropertiesAction() {
        super("action.historyItemProperties", GuiUtils.createImageIcon("properties16.png"),
            GuiUtils.createImageIcon("properties24.png"));
        // Listens on the global focus manager. No code here removes the listener, so the action
        // follows focus for its whole life.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .addPropertyChangeListener("permanentFocusOwner", this);
        updateEnableState();
    }

    public void actionPerformed(ActionEvent e) {
        // Rechecked because the table or its selection may have changed. This also keeps table
        // non-null below.
        updateEnableState();
        if (!isEnabled()) {
            return;
        }
        ClassQueueHistoryModel model = (ClassQueueHistoryModel) table.getModel();
        // The view row is used directly as the index into the queue history, so table rows must be
        // in model order.
        new HistoryItemPropertiesDialog(model.getQueueHistory().get(table.getSelectedRow())).setVisible(true);
    }

    /**
     * Follows the history table when it gets the focus.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Focus moving to anything else keeps the current table, so the action still works from a
        // menu or toolbar.
        if (evt.getNewValue() instanceof ClassQueueHistoryTable && evt.getNewValue() != table) {
            if (table != null) {
                // The selection listener moves from the old table to the new one, so only one
                // table drives the state.
                table.getSelectionModel().removeListSelectionListener(this);
            }
            table = (ClassQueueHistoryTable) evt.getNewValue();
            table.getSelectionModel().addListSelectionListener(this);
            updateEnableState();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        updateEnableState();
    }

    @Override
    public void updateEnableState() {
        setEnabled(table != null && table.getSelectedRowCount() == 1);
    }
}
