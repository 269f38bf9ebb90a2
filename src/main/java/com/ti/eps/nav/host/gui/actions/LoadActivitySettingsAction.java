/*
 * Lets the user pick a settings file and loads it into the activities' ActivityData, then reports
 * a failed load or a conversion warning. actionPerformed opens a single-selection file chooser
 * that starts in the directory stored for the currently selected class period and offers the
 * settings-file filter. When the user approves a file, ActivityData.loadActivitySettings returns a
 * status that selects an error dialog, one of three warning messages, or no message. The chosen
 * file's parent directory is then stored back for the same class period. The action is enabled
 * only while the activities component reports state 1.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationMarshallerStatus;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.utilities.CustomFileFilter;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class loads activity settings from a file chosen by the user.
 */
public class LoadActivitySettingsAction extends BaseAbstractAction {

    // Logging support
    private static final Logger logger =
        Logger.getLogger(RemoveClassAction.class.getName());

    /**
     * Instantiates a new load activity settings action.
     */
    public LoadActivitySettingsAction() {
        // The key names the action's properties in BaseAbstractAction.
        super("action.loadActivitySettings");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        showFileOpenDialog();
    }

    /**
     * Show file open dialog and, if a file is selected, loads the settings.
     */
    private void showFileOpenDialog() {
        // Show the file dialog
        JFrame f = Application.getInstance().getGui().getActivities().getFrame();
        // A new chooser is built on every invocation, so its directory and filter come only from
        // the stored per-class-period property and not from a previous dialog.
        JFileChooser fileChooser = new JFileChooser();
        // A null result means no directory is stored for the selected class period, so the chooser
        // keeps its own starting directory; each of these two calls reads the property again.
        if (getDefaultActivitySettingsDirectory() != null) {
            fileChooser.setCurrentDirectory(getDefaultActivitySettingsDirectory());
        }
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle(MessageUtils.lookupMessage("activities.LoadSettings.fileDialog.title"));
        String fileExtension = MessageUtils.lookupMessage("activities.SaveLoadSettings.fileFilter.ext");
        String fileDescription = MessageUtils.lookupMessage("activities.SaveLoadSettings.fileFilter.desc");
        CustomFileFilter settingsFilter = new CustomFileFilter(fileExtension, fileDescription);
        // The accept-all filter is not disabled, so files with other extensions can still be
        // chosen.
        fileChooser.addChoosableFileFilter(settingsFilter);
        
        // Cancelling or closing the dialog skips loading and leaves the stored directory
        // unchanged.
        if (fileChooser.showOpenDialog(f) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            ActivityData data =
                Application.getInstance().getGui().getActivities().getActivityData();
            // Loading and any conversion happen inside ActivityData; this action only reads the
            // returned status.
            ActivityConfigurationMarshallerStatus status = data.loadActivitySettings(selectedFile);
            if (!status.getSuccess()) {
                // Show an error to the user
                JOptionPane.showMessageDialog(
                    fileChooser,
                    MessageUtils.lookupMessage("error.cannotLoadActivitySettings.text"),
                    MessageUtils.lookupMessage("error.cannotLoadActivitySettings.title"),
                    JOptionPane.ERROR_MESSAGE);
            } else if (status.hasWarning()) {
                // The file loaded but was converted. Notify the user
                String messagePrefix;
                // The status flags pick a message key prefix: unsupported and removed equations
                // give the combined key, unsupported only gives the function key, and any other
                // warning is reported as extra equations.
                if (status.hasUnsupportedEquations()) {
                    if (status.hasRemovedEquations()) {
                        messagePrefix = "warning.convertedActivitySettingsUnsupportedAndExtraEquations";
                    } else {
                        messagePrefix = "warning.convertedActivitySettingsUnsupportedFunction";
                    }
                } else {
                    // Extra equations
                    messagePrefix = "warning.convertedActivitySettingsExtraEquations";
                }
                DBUSDeviceCode deviceCode = Application.getDeviceCode();
                // The prefix gets ".text" and ".title" appended, and the device name from the
                // application's device code is formatted into the text.
                JOptionPane.showMessageDialog(
                    fileChooser,
                    MessageUtils.formatMessage(messagePrefix + ".text", deviceCode.getName()),
                    MessageUtils.lookupMessage(messagePrefix + ".title"),
                    JOptionPane.WARNING_MESSAGE);
            }   // No warnings
            // This runs after both a failed and a successful load, so the folder is remembered
            // even when the file could not be read.
            setDefaultActivitySettingsDirectory(fileChooser.getSelectedFile().getParentFile());
        }
    }

    /**
     * Sets the current class period default directory for loading an activity settings file.
     *
     * @param directory - the directory
     */
    private void setDefaultActivitySettingsDirectory(File directory) {
        // The directory is stored per class period, so each class period remembers its own folder.
        Application appl = Application.getInstance();
        ClassPeriod currentClassPeriod = appl.getAppSelectionManager().getSelectedClassPeriod();
        appl.getPropertyManager().setDefaultLoadActivitySettingsDirectory(currentClassPeriod, directory);
    }
    
    /** Returns the current class period default directory for loading an activity settings file.
     *
     * @return the directory or null
     */
    private File getDefaultActivitySettingsDirectory() {
        Application appl = Application.getInstance();
        ClassPeriod currentClassPeriod = appl.getAppSelectionManager().getSelectedClassPeriod();
        return appl.getPropertyManager().getDefaultLoadActivitySettingsDirectory(currentClassPeriod);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.eps.nav.host.gui.actions.BaseAbstractAction#updateEnableState()
     */
    @Override
    public void updateEnableState() {
        int activityState =
            Application.getInstance().getGui().getActivities().getActivityState();
        // Enabled only when the activity state equals exactly 1; every other value disables the
        // action.
        setEnabled(activityState == 1);
    }
}
