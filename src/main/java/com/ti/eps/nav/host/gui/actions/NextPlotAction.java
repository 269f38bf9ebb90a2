package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;

import java.awt.event.ActionEvent;

/**
 * The {@code NextPlotAction} class updates the plot to the next available
 * option
 */
public class NextPlotAction extends BaseAbstractAction {

    /**
     * "action.nextPlot" is the key the base class uses to set up this action.
     */
    public NextPlotAction() {
        super("action.nextPlot");
    }

    public void actionPerformed(ActionEvent e) {
        Application.getInstance().getGui().getActivities().getActivityData()
                .getPlotConfiguration().nextPlotOption();
    }

    /**
     * This action is always enabled, whatever the plot state.
     */
    public void updateEnableState() {
        setEnabled(true);
    }

}
