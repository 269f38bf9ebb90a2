package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.dialogs.ActivityConfigurationDialog;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Action for opening the activity configuration dialog.
 *  
 */
public class EditActivityConfigurationAction extends BaseAbstractAction {
    /** Create the action to edit the activity configuration. */
    public EditActivityConfigurationAction() {
        super("action.editActivityRole");
    }

    /**
     * Open the activity configuration dialog.
     *  
     */
    public void actionPerformed(final ActionEvent e) {
        // Assumes the event source is a JComponent; any other source throws ClassCastException.
        final JComponent cmp = (JComponent) e.getSource();
        showDialog(cmp);
    }

    /**
     * Show the activity configuration dialog for the current activity data.
     *  
     */
    protected boolean showDialog(final JComponent component) {
        // Show the dialog.
        wizard = new ActivityConfigurationDialog((JFrame) SwingUtilities.getWindowAncestor(component), Application
                .getInstance().getGui().getActivities().getActivityData());
        // The dialog's owner is the window holding the component. The cast fails if that window is
        // not a JFrame.
        wizard.show();
        return true;
    }

    /** Set enabled state, used as callback from GUI. */
    public void updateEnableState() {
        // Always enabled, whatever the activity state.
        setEnabled(true);
    }

    /** logger. */
    private static final Logger logger = Logger.getLogger(EditActivityConfigurationAction.class.getName());

    /** Wizard dialog box. */
    protected ActivityConfigurationDialog wizard;
}
