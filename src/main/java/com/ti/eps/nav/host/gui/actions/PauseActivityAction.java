package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;

/** This class implements the Pause Activity action of the Activity Panel toolbar.
 *  If an activity is running this action will be enabled.
 */
public class PauseActivityAction extends BaseAbstractAction {

	public PauseActivityAction() {
		super("action.pauseActivity", GuiUtils.createImageIcon("pauseActivity16.gif"), GuiUtils.createImageIcon("pauseActivity24.gif"));

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Application.getInstance().getGui().getActivities().pauseActivity();
	}

	/**
	 * Activity state 3 is the one treated as running, per the comment below. Resume uses 2 and
	 * save settings uses 1.
	 */
	@Override
	public void updateEnableState() {
		//Enable only if there is an activity in the running state.
            setEnabled(Application.getInstance().getGui().getActivities().getActivityState() == 3);
	}
}
