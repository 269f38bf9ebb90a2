package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.session.SessionUtils;
import com.zendazo.navstack.NavstackAddress;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Debug action that makes every device of the class session start the network program again,
 * whether or not it is running it.
 */
public class ForceNavstartAction extends BaseAbstractAction {

    public ForceNavstartAction() {
        super("action.forceNavstart");
    }

    public void actionPerformed(ActionEvent e) {
        // No ping comes first, so devices already running the program are restarted too.
        for (Iterator i = SessionUtils.getSessionAddresses().iterator(); i.hasNext();) {
            SessionUtils.forceDeviceFromDbus((NavstackAddress) i.next());
        }
    }
}
