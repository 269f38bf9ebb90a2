package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.actions.ActionManager;

import javax.swing.JButton;

/**
 * The buttons under the user equation table: show, hide and delete the selected equations.
 */
class UserEquationButtonPanel extends ShowHidePanel {

    /**
     * The implicit super() adds Show and Hide first, so Delete comes third in the row.
     */
    UserEquationButtonPanel() {
        ActionManager actions = Application.getInstance().getActionManager();
        add(new JButton(actions.getAction(ActionManager.DELETE_ACTION)));
    }
}
