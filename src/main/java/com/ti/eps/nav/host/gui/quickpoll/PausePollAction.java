/*
 * Action that pauses the running poll through the shared QuickPollManager, and is enabled only
 * while the manager reports STARTED.
 */
package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;

import java.awt.event.ActionEvent;

/**
 * Pauses the running poll: the calculators take no responses until it resumes.
 */
@SuppressWarnings("serial")
public class PausePollAction extends QuickPollAction {

    public PausePollAction() {
        super("action.pausePoll", GuiUtils.createImageIcon("pauseActivity16.gif"),
            GuiUtils.createImageIcon("pauseActivity24.gif"));
        // Sets the enabled state at creation, so the action matches the manager's state as soon as
        // it is built.
        updateEnableState();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        QuickPollManager.getInstance().pausePoll();
    }

    @Override
    public void updateEnableState() {
        setEnabled(QuickPollManager.getInstance().getState() == QuickPollManager.State.STARTED);
    }
}
