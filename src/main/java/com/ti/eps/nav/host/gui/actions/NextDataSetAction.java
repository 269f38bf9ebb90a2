package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;

import java.awt.event.ActionEvent;

/**
 * The {@code NextDataSetAction} class updates the plot to display the next
 * record or group of columns of the selected tuple
 */
public class NextDataSetAction extends BaseAbstractAction {

    /**
     * "action.nextDataSet" is the key the base class uses to set up this action.
     */
    public NextDataSetAction() {
        super("action.nextDataSet");
    }

    public void actionPerformed(ActionEvent e) {
        Application.getInstance().getGui().getActivities().getActivityData()
                .getPlotConfiguration().nextTupleGroup();
    }

    /**
     * This action is always enabled, whatever the plot state.
     */
    public void updateEnableState() {
        setEnabled(true);
    }

}
