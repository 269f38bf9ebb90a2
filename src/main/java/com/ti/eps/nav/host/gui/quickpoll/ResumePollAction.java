/*
 * Action that resumes a paused poll through the shared QuickPollManager, and is enabled only while
 * the manager reports PAUSED, the state counterpart of PausePollAction.
 */
package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;

import java.awt.event.ActionEvent;

/**
 * Resumes the paused poll.
 */
@SuppressWarnings("serial")
public class ResumePollAction extends QuickPollAction {

    public ResumePollAction() {
        super("action.resumePoll", GuiUtils.createImageIcon("resumeActivity16.gif"),
            GuiUtils.createImageIcon("resumeActivity24.gif"));
        // Computes the enabled state at creation instead of keeping the action's default.
        updateEnableState();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        QuickPollManager.getInstance().resumePoll();
    }

    @Override
    public void updateEnableState() {
        setEnabled(QuickPollManager.getInstance().getState() == QuickPollManager.State.PAUSED);
    }
}
