package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.session.SessionUtils;

import java.awt.event.ActionEvent;

/**
 * Debug action that makes every device of the class session that does not answer a ping start
 * the network program again, as is done for devices that dropped off the network.
 */
public class ForceDisconnectedAction extends BaseAbstractAction {

    public ForceDisconnectedAction() {
        super("action.forceDisconnected");
    }

    public void actionPerformed(ActionEvent e) {
        // The ping and the restart both happen inside SessionUtils. Unlike the other debug
        // actions, this goes through an instance.
        new SessionUtils().forceDisconnected();
    }
}
