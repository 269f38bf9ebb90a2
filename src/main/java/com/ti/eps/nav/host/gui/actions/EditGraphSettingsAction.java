/*
 * Opens a WindowSettingsDialog on the window settings of the current activity configuration.
 * updateEnableState disables the action while the activity type is NUMBERLINE or ESTIMATION.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.dialogs.WindowSettingsDialog;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class EditGraphSettingsAction extends BaseAbstractAction {

    /**
     * Create the action to edit the graph settings.
     */
    public EditGraphSettingsAction() {
        super("action.editGraphSettings", GuiUtils.createImageIcon("windowSettings16.gif"), 
                                          GuiUtils.createImageIcon("windowSettings24.gif"));
    }
    
    /**
     * Action to open Graph settings editor
     */
    public void actionPerformed(final ActionEvent e) {
        // The event source must be a JComponent inside a JFrame, since showDialog casts its window
        // ancestor to JFrame.
        final JComponent cmp = (JComponent) e.getSource();
        showDialog(cmp);
    }

    /**
     * Show Graph settings editor dialog and ask for altering its settings
     */
    protected boolean showDialog(JComponent component) {     

        WindowSettings windowSettings = 
            Application.getInstance().getGui().getActivities().getActivityData().getActivityConfiguration().getWindowSettings();
        // The dialog is given the WindowSettings object read from the configuration; showDialog
        // returns true every time.
        wizard = new WindowSettingsDialog((JFrame) SwingUtilities.getWindowAncestor(component), windowSettings);
        wizard.setVisible(true);
       
        return true;
    }
    
    /** Set enabled state, used as callback from GUI. */
    public void updateEnableState() {      
        final ActivityData activityData = Activities.getInstance().getActivityData();
        // Example: NUMBERLINE or ESTIMATION disables the action, and any other type enables it.
        // The type is read through Activities.getInstance(), not through the GUI's activities used
        // by showDialog.
        setEnabled((activityData.getActivityConfiguration().getActivityType() != 
                      ActivityType.NUMBERLINE) &&
                      (activityData.getActivityConfiguration().getActivityType() != 
                          ActivityType.ESTIMATION));
     }

    private  WindowSettingsDialog wizard;

 }
