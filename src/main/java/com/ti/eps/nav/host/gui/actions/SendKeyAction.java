/*
 * Opens the send-key dialog, pre-addressed to the first selected person when that person has a
 * user session in the current class session.
 */
package com.ti.eps.nav.host.gui.actions;

import com.zendazo.navstack.NavstackAddress;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.SendKeyDialog;
import com.ti.eps.nav.host.gui.selection.PersonSelection;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SendKeyAction extends AbstractAction {
    public SendKeyAction() {
        super(MessageUtils.lookupMessage("action.sendKey.text"));
    }
    
    public void actionPerformed(ActionEvent e) {
        // The address stays null, and the dialog opens without a target, when no session is open,
        // the selection is not a person selection, it is empty, or the first person has no user
        // session.
        NavstackAddress address = null;
        if (ClassSession.getCurrent() != null) {
            SelectionManager asm = Application.getInstance().getAppSelectionManager();
            Selection sel = asm.getSelection();
            if (sel instanceof PersonSelection) {
                Person[] people = ((PersonSelection)sel).getPersons();
                if (people != null && people.length > 0) {
                    // Only the first selected person is used even when several are selected.
                    UserSession us = ClassSession.getCurrent().findUserSession(people[0].getUserInfo());
                    if (us != null) {
                        address = us.getAddress();
                    }
                }
            }
        }
        SendKeyDialog skd =
            new SendKeyDialog(Application.getInstance().getGui().getAppFrame(), address);
        skd.show();                
    }
}
