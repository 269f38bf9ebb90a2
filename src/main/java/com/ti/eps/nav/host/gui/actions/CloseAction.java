package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.gui.activities.Activities;

import java.awt.event.ActionEvent;

/**
 * Action for closing the current activity.
 */
public class CloseAction extends BaseAbstractAction {

	
	/**
	 * Creates the action.
	 */
	public CloseAction() {
		super("action.close");
	}


	/**
	 * Closes the current Activity.
	 * 
	 * @param event event that occurred
	 */
	public void actionPerformed(ActionEvent event) {
		// Always enabled; closing is delegated to the shared activities instance.
		Activities.getInstance().close();
	}


}
