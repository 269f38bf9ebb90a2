package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.dialogs.LoadBackgroundImageWizard;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * This class launches the load background image wizard.
 */
public class LoadBackgroundImageAction extends BaseAbstractAction {

    // Logging support
    private static final Logger log =
        Logger.getLogger(LoadBackgroundImageAction.class.getName());

    /**
     * Instantiates a new load background image action.
     */
    public LoadBackgroundImageAction() {
        super("action.loadBackgroundImage");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        showWizard();
    }

    /**
     * Shows the image chooser wizard.
     */
    private void showWizard() {
        // Show the wizard
        JFrame f = Application.getInstance().getGui().getActivities().getFrame();
        LoadBackgroundImageWizard wiz = new LoadBackgroundImageWizard(f, true);
        // The last image directory is kept per class period, like the settings directory.
        File defaultDir = getDefaultActivityImageDirectory();
        if (defaultDir != null) {
            wiz.setCurrentDirectory(defaultDir);
        }
        // Packing before fixing the size lets the wizard take its preferred layout first.
        wiz.pack();
        wiz.setResizable(false);
        // The wizard is modal, so this call returns only after it is closed and its status can be
        // read.
        wiz.show();

        // Apply the chosen image
        if (wiz.getStatus() == 1
            || wiz.getStatus() == 3) {
            Application appl = Application.getInstance();
            ActivityData data = appl.getGui().getActivities().getActivityData();
            data.setBackgroundImage(wiz.getBackgroundImage());
            // The wizard's directory is stored rather than the image's own path, so browsing is
            // remembered even when the image came from elsewhere.
            setDefaultActivityImageDirectory(wiz.getDirectory());
        }
    }

    /**
     * Sets the current class period default directory for loading an activity image file.
     *
     * @param directory - the directory
     */
    private void setDefaultActivityImageDirectory(File directory) {
        Application appl = Application.getInstance();
        ClassPeriod currentClassPeriod = appl.getAppSelectionManager().getSelectedClassPeriod();
        appl.getPropertyManager().setDefaultLoadActivityImageDirectory(currentClassPeriod, directory);
    }
    
    /** Returns the current class period default directory for loading an activity image file.
     *
     * @return the directory or null
     */
    private File getDefaultActivityImageDirectory() {
        Application appl = Application.getInstance();
        ClassPeriod currentClassPeriod = appl.getAppSelectionManager().getSelectedClassPeriod();
        return appl.getPropertyManager().getDefaultLoadActivityImageDirectory(currentClassPeriod);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.eps.nav.host.gui.actions.BaseAbstractAction#updateEnableState()
     */
    @Override
    public void updateEnableState() {
        ActivityData data = Application.getInstance().getGui().getActivities().getActivityData();
        // Number line and estimation activities never take a background image.
        setEnabled(data.getActivityConfiguration().getActivityType() != ActivityType.NUMBERLINE &&
                   data.getActivityConfiguration().getActivityType() != ActivityType.ESTIMATION);
    }

}
