package com.ti.eps.nav.host.gui.quickpoll;

import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Opens the quick poll dialog over the window it was chosen from (the main window or the
 * activity center). Enabled while a class session runs, as polls go to its students.
 */
@SuppressWarnings("serial")
public class LaunchQuickPollAction extends QuickPollAction {

    private static final String ICON = "pollHistory24.gif";

    public LaunchQuickPollAction() {
        super("action.quickPoll", GuiUtils.createImageIcon(ICON, 16),
            GuiUtils.createImageIcon(ICON));
        // The 64-pixel icon is stored under its own key next to the 16- and 24-pixel icons from
        // the constructor.
        putValue("LargeIcon", GuiUtils.createImageIcon(ICON, 64));
        // The enabled state is set at construction so the action matches the current session
        // before any later update.
        updateEnableState();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        QuickPollDialog dialog = QuickPollDialog.getInstance();
        Frame frame = getFrameFromSource(event);
        // The owner is set only when the source frame is a JFrame. Any other frame, or no frame,
        // leaves the dialog without an owner.
        dialog.setDialogOwner(frame instanceof JFrame ? (JFrame) frame : null);
        dialog.showAsModal();
    }

    @Override
    public void updateEnableState() {
        setEnabled(ClassSession.getCurrent() != null);
    }
}
