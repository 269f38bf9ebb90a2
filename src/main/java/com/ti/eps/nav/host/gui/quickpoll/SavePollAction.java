package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Saves the polls of the history, with their responses, to a file the teacher picks. Enabled
 * while no poll runs and the history holds a poll.
 */
@SuppressWarnings("serial")
public class SavePollAction extends QuickPollAction {

    private static final String PREFIX = "action.savePoll";

    public SavePollAction() {
        super(PREFIX, null, null);
        updateEnableState();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        // A cancelled or failed chooser returns without saving anything.
        if (chooser.showSaveDialog(QuickPollDialog.getInstance()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The file is taken exactly as chosen; no extension is added.
        File file = chooser.getSelectedFile();
        try {
            QuickPollManager.getInstance().savePollResults(file);
        } catch (IOException e) {
            // The error message is given the chosen file along with the exception.
            ErrorUtils.showError(PREFIX + ".error", file, e);
        }
    }

    @Override
    public void updateEnableState() {
        QuickPollManager manager = QuickPollManager.getInstance();
        // Both conditions are read only when updateEnableState is called.
        setEnabled(manager.hasHistoricalPolls() && !manager.isInProgress());
    }
}
