package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.event.ActionEvent;

/**
 * Sends the results of the poll the dialog shows to the calculators that took part. Enabled
 * while no poll runs, the class session is open and the poll shown has responses.
 */
@SuppressWarnings("serial")
public class SendResultsAction extends QuickPollAction {

    private final QuickPollDialog dialog;

    public SendResultsAction(QuickPollDialog dialog) {
        super("action.sendResults", null, null);
        this.dialog = dialog;
        updateEnableState();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // This sends the poll the dialog shows at click time, which can be a historical poll.
        QuickPollManager.getInstance().sendResults(dialog.getData());
    }

    @Override
    public void updateEnableState() {
        QuickPollData data = dialog.getData();
        // Needs at least one response, an open class session and a STOPPED manager. Null data
        // keeps the action disabled.
        setEnabled(data != null && data.getTotalResponses() > 0
            && ClassSession.getCurrent() != null
            && QuickPollManager.getInstance().getState() == QuickPollManager.State.STOPPED);
    }
}
