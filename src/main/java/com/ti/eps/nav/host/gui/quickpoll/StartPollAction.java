package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.event.ActionEvent;

/**
 * Starts a poll with the question, type and resubmission choice set in the quick poll dialog.
 * Enabled while a class session runs and no poll does.
 */
@SuppressWarnings("serial")
public class StartPollAction extends QuickPollAction {

    public StartPollAction() {
        super("action.startPoll", GuiUtils.createImageIcon("startActivity16.gif"),
            GuiUtils.createImageIcon("startActivity24.gif"));
        updateEnableState();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The poll data is built from the dialog's current settings at click time.
        QuickPollManager.getInstance().startPoll(QuickPollDialog.getInstance().createData());
    }

    @Override
    public void updateEnableState() {
        // Any state other than STOPPED keeps the action disabled, as does having no class session.
        setEnabled(ClassSession.getCurrent() != null
            && QuickPollManager.getInstance().getState() == QuickPollManager.State.STOPPED);
    }
}
