package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardPanel;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

/**
 * Page of the activity configuration dialog that edits the settings of one activity type. A
 * subclass shows the settings of its type from the activity data and, on OK, checks the entries
 * with isDataValid and writes them back.
 */
public abstract class ActivityConfigurationPanel extends WizardPanel {

    /** The activity data whose configuration is edited. */
    protected ActivityData activityData;

    protected ActivityConfigurationPanel(String title, ActivityData activityData) {
        super(title);
        this.activityData = activityData;
    }

    /**
     * @return true if the entries are valid; for an invalid one the user has been warned.
     */
    protected abstract boolean isDataValid();

    /**
     * Reads a list name from a spinner: upper case, and a valid name of a real list on the
     * selected class's calculator.
     *
     * @throws Exception if the name is not valid; the user has then been warned and the spinner
     *         has the focus.
     */
    protected String getListName(JSpinner listNameSpinner) throws Exception {
        JFormattedTextField textField = ((JSpinner.DefaultEditor) listNameSpinner.getEditor()).getTextField();
        // Upper-cased before the checks, so the name returned is always upper case.
        String listName = textField.getText().toUpperCase();
        try {
            // An empty name takes the same path as a failed check: warning, focus, then exception.
            if (listName.length() < 1) {
                throw new IllegalArgumentException("List name too short");
            }
            DBUSDeviceCode devCode = Application.getDeviceCode();
            // Encoding the name as a real list for the current device code is the check; the bytes
            // are discarded, and any exception means the name is refused.
            TiCalc.newTokenString(devCode, TiCalc.findDataType(devCode, "Real List"), listName).toBytes();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                MessageUtils.lookupMessage("warning.invalidListName.text"),
                MessageUtils.lookupMessage("warning.invalidListName.title"),
                JOptionPane.WARNING_MESSAGE);
            listNameSpinner.requestFocusInWindow();
            // Keeps the original failure as the cause.
            throw new Exception("Invalid list name: " + listName, ex);
        }
        return listName;
    }
}
