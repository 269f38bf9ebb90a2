/*
 * Moves the people in the current selection to the target named by the event's action command. It
 * is enabled only when the selection is a PersonSelection and no class session is current.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.selection.PersonSelection;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.event.ActionEvent;

/**
 * Action moves the selected students to the target given by the action command.
 *
 */
public class MoveStudentToAction extends BaseAbstractAction {

    /**
     * Constructor sets the action properties.
     */
    public MoveStudentToAction() {
        super("action.moveTo",
              GuiUtils.createImageIcon("moveTo16.gif"),
              GuiUtils.createImageIcon("moveTo24.gif"));
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.gui.actions.BaseAbstractAction#updateEnableState()
     */
    @Override
    public void updateEnableState() {
        boolean enabled;
        if (Application.getInstance().getAppSelectionManager().getSelection() instanceof PersonSelection) {
            // The move is allowed only while ClassSession.getCurrent() returns null, that is, when
            // no class session is current.
            enabled = ClassSession.getCurrent() == null;
        } else {
            enabled = false;
        }
        setEnabled(enabled);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The action command string is passed to the selection as the move target; no type or
        // session check is made here, only in updateEnableState.
        Application.getInstance().getAppSelectionManager().getSelection().moveTo(e.getActionCommand());
    }

}
