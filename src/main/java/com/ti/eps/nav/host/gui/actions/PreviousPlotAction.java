/*
 * Steps the current activity's plot configuration back to its previous plot option; the action is
 * enabled whenever its state is updated, whatever the activity state.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;

import java.awt.event.ActionEvent;

public class PreviousPlotAction extends BaseAbstractAction {
	
	public PreviousPlotAction() {
		super("action.previousPlot");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
            Application.getInstance().getGui().getActivities().getActivityData().getPlotConfiguration().previousPlotOption();
	}
	
	@Override
	public void updateEnableState() {
		setEnabled(true);
	}
}
