package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.actions.SendFilesAction;

/**
 * Lets the user choose files and students and queues the files for those students: the send
 * wizard, shown as soon as the dialog is made.
 */
public class AddToQueueDialog {

    /**
     * Constructing this object starts the SendFiles action's send wizard at once. The object
     * itself holds no state.
     */
    public AddToQueueDialog() {
        ((SendFilesAction) Application.getInstance().getActionManager().getAction("SendFiles"))
            .sendFiles(null);
    }
}
