package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;

/** This class implements the Resume Activity action of the Activity Panel toolbar.
 *  If an activity is paused this action will be enabled.
 */
public class ResumeActivityAction extends BaseAbstractAction {

	public ResumeActivityAction() {
            super("action.resumeActivity", GuiUtils.createImageIcon("resumeActivity16.gif"), GuiUtils.createImageIcon("resumeActivity24.gif"));

	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
            Application.getInstance().getGui().getActivities().resumeActivity();
	}

	@Override
	public void updateEnableState() {
            // Activity state 2 is the paused state, per the class comment.
            setEnabled(Application.getInstance().getGui().getActivities().getActivityState() == 2);
	}
}
