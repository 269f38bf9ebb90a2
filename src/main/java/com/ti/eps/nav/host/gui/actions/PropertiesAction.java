/*
 * Puts two existing actions, history item properties and edit student, behind one Properties
 * command. It listens to the keyboard focus manager's permanent focus owner and to property
 * changes from both delegates. Each such event recomputes its enabled state as the OR of the two
 * delegates' enabled states.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.gui.classQueueHistory.ClassQueueHistoryTable;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PropertiesAction extends BaseAbstractAction implements PropertyChangeListener {

        private final HistoryItemPropertiesAction historyItem;
        private final EditStudentAction editStudent;

	public PropertiesAction(HistoryItemPropertiesAction historyItem, EditStudentAction editStudent) {
            this.historyItem = historyItem;
            this.editStudent = editStudent;

            putValue(SMALL_ICON,  GuiUtils.createImageIcon("properties16.png"));
            putValue("MediumIcon", GuiUtils.createImageIcon("properties24.png"));

            setupProperties(this, "action.properties");

            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            kfm.addPropertyChangeListener("permanentFocusOwner", this);

            // Property changes on the delegates, such as a change to their enabled flag, trigger
            // the same recompute.
            historyItem.addPropertyChangeListener(this);
            editStudent.addPropertyChangeListener(this);

            updateEnableState();
	}

        public void propertyChange(PropertyChangeEvent evt) {
            updateEnabledState();
        }

	public void actionPerformed(ActionEvent e) {
            KeyboardFocusManager kfm= KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Component focusOwner = kfm.getPermanentFocusOwner();
            boolean classQueueHistoryTableFocused = (focusOwner instanceof ClassQueueHistoryTable);

            // When both delegates are enabled, history item properties runs only if the class
            // queue history table holds permanent focus; with any other focus owner, edit student
            // runs. Otherwise whichever single delegate is enabled runs, and if neither is enabled
            // nothing happens.
            if(historyItem.isEnabled() && editStudent.isEnabled() && !classQueueHistoryTableFocused)
                editStudent.actionPerformed(e);
            else if(historyItem.isEnabled())
                historyItem.actionPerformed(e);
            else if(editStudent.isEnabled())
                editStudent.actionPerformed(e);
	}

    public void updateEnabledState() {
        setEnabled(editStudent.isEnabled() || historyItem.isEnabled());
    }
}
