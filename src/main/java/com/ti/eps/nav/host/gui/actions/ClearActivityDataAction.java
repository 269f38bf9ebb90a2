package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.Activities;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Action for clearing cached activity data.
 */
public class ClearActivityDataAction extends BaseAbstractAction {

	private static final Logger logger = Logger.getLogger(ClearActivityDataAction.class.getName());

	
	/**
	 * Creates the action.
	 */
	public ClearActivityDataAction() {
		super("action.clearActivityData");
	}

	
	/**
	 * Called when the action is performed.
	 * 
	 * @param event event that occurred
	 */
	public void actionPerformed(ActionEvent event) {
		// Ask if they really want to clear, if OK clear
		
		if (JOptionPane.showConfirmDialog(getParentFromSource(event),
				MessageUtils.lookupMessage("clear.confirm.text"),
				MessageUtils.lookupMessage("clear.confirm.title"),
				JOptionPane.YES_NO_OPTION) ==
					JOptionPane.YES_OPTION) {
			// Runs only after the user confirms with Yes; No or closing the prompt leaves the data
			// untouched.
			Application.getInstance().getGui().getActivities().
				getActivityData().clearData();
		}
	}


	@Override
	public void updateEnableState() {
		// Clear is only enabled when viewing Activity data
		// and there's some Activity data to clear.
		
		Activities activities =
			Application.getInstance().getGui().getActivities();
		// Activity state 1 must be the current state for clearing to be offered.
		setEnabled(activities.getActivityState() == 1 &&
			activities.getActivityData().containsData());
	}

}
