/*
 * Status bar of the quick poll dialog, with a stretching label for the running poll's type on the
 * left and the responses-versus-participants count on the right, followed by a resize handle. Both
 * labels are rebuilt from the dialog's current poll data each time updateStatus runs, and init
 * just calls it once. Nothing is cached, so the text stays stale until updateStatus is called
 * again after the poll or its responses change.
 */
package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.AbstractStatusBar;
import com.ti.eps.nav.host.model.quickpoll.QuickPollData;
import com.ti.eps.nav.host.quickpoll.QuickPollManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * The status bar of the quick poll dialog: the poll running, and how many of its participants
 * responded.
 */
@SuppressWarnings("serial")
public class StatusBar extends AbstractStatusBar {

    private final QuickPollDialog dialog;
    private final JLabel status = new JLabel();
    private final JLabel responses = new JLabel();

    public StatusBar(QuickPollDialog dialog) {
        this.dialog = dialog;
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        // Only the status label takes extra width (weightx 1), which pushes the count, separators
        // and handle to the right edge.
        constraints.weightx = 1.0;
        status.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
        add(status, constraints);

        // The same constraints object is reused for every later component: weightx 0 keeps each at
        // its preferred width, and they fill only vertically.
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        add(new AbstractStatusBar.Separator(), constraints);
        responses.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        add(responses, constraints);
        add(new AbstractStatusBar.Separator(), constraints);
        add(new AbstractStatusBar.ResizeHandle(), constraints);
    }

    /**
     * Called when the dialog is shown.
     */
    void init() {
        updateStatus();
    }

    /**
     * Shows the state of the poll the dialog holds.
     */
    void updateStatus() {
        QuickPollData data = dialog.getData();
        if (data == null) {
            status.setText("");
            responses.setText("");
            return;
        }
        // The poll text shows only while a poll is in progress and the data shown is not
        // historical, so a past poll on display leaves it empty while its counts still appear.
        status.setText(QuickPollManager.getInstance().isInProgress() && !data.isHistorical()
            ? MessageUtils.formatMessage("status.started", data.getPollType().getName()) : "");
        responses.setText(MessageUtils.formatMessage("quickPoll.responsesCount.label",
            data.getTotalResponses(), data.getTotalParticipants()));
    }
}
