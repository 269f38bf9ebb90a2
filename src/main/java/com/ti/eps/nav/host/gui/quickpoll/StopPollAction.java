/*
 * Action that stops the current quick poll through the shared QuickPollManager, and is enabled
 * only while that manager reports a poll in progress.
 */
package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;

import java.awt.event.ActionEvent;

/**
 * Stops the poll running or paused.
 */
@SuppressWarnings("serial")
public class StopPollAction extends QuickPollAction {

    public StopPollAction() {
        super("action.stopPoll", GuiUtils.createImageIcon("stopActivity16.gif"),
            GuiUtils.createImageIcon("stopActivity24.gif"));
        // The enabled state is read once here; it changes later only when updateEnableState is
        // called again.
        updateEnableState();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        QuickPollManager.getInstance().stopPoll();
    }

    @Override
    public void updateEnableState() {
        setEnabled(QuickPollManager.getInstance().isInProgress());
    }
}
