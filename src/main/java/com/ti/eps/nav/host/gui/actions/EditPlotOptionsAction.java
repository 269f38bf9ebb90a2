package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.PlotChooser;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

/**
 * Shows the plot options of the activity in a dialog: for each plot its lists and, as the flags
 * say, whether it is on or previewed. The dialog changes the plots as the user edits them.
 */
public class EditPlotOptionsAction extends BaseAbstractAction {

    private final boolean configureOnOff;
    private final boolean configurePreview;

    /**
     * @param configureOnOff true to let the user turn plots on and off.
     * @param configurePreview true to let the user choose the plots previewed.
     */
    public EditPlotOptionsAction(boolean configureOnOff, boolean configurePreview) {
        super("action.editPlotOptions");
        this.configureOnOff = configureOnOff;
        this.configurePreview = configurePreview;
    }

    public void actionPerformed(ActionEvent e) {
        Activities activities = Application.getInstance().getGui().getActivities();
        int numPlots = activities.getActivityData().getPlotConfiguration().getNumPlots();
        // The dialog is modal, so setVisible below blocks until it closes. DISPOSE_ON_CLOSE then
        // releases it, since each run builds a new dialog.
        JDialog dialog = new JDialog(Activities.getFrame(),
            MessageUtils.lookupMessage("activities.plotChooser.plotOptions.text"), true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(
            new PlotChooser(activities, numPlots, null, configureOnOff, configurePreview));
        dialog.pack();
        // Centres the dialog on its owner, the activities frame.
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }
}
