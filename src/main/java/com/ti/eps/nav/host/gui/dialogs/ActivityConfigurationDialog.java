/*
 * Builds a modal dialog holding one configuration page, chosen by the activity type in the given
 * activity data's configuration.
 */
package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationActivityConfigurationPanel;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineActivityConfigurationPanel;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardPanel;

import javax.swing.JFrame;

/**
 * Modal dialog editing the settings of the current activity, with the configuration page of its
 * activity type. OK stores the settings if the page accepts them.
 */
public class ActivityConfigurationDialog extends WizardDialog {

    public ActivityConfigurationDialog(JFrame owner, ActivityData activityData) {
        super(owner, true);
        ActivityType type = activityData.getActivityConfiguration().getActivityType();
        WizardPanel panel;
        // Cursor, equation, form, estimation and number line types each get their own page; any
        // other type, a null type included, falls to the list activity page.
        if (type == ActivityType.CURSOR) {
            panel = new CursorActivityConfigurationPanel(activityData);
        } else if (type == ActivityType.EQUATION) {
            panel = new EquationActivityConfigurationPanel(activityData);
        } else if (type == ActivityType.FORM) {
            panel = new FormActivityConfigurationPanel(activityData);
        } else if (type == ActivityType.ESTIMATION) {
            panel = new EstimationActivityConfigurationPanel(activityData);
        } else if (type == ActivityType.NUMBERLINE) {
            panel = new NumberlineActivityConfigurationPanel(activityData);
        } else {
            panel = new ListActivityConfigurationPanel(activityData);
        }
        // The page is added before pack, so the dialog is sized to fit it, and is then centred on
        // its owner.
        addWizardPanel(panel);
        pack();
        setLocationRelativeTo(owner);
    }
}
