/*
 * Delegates to the history panel's removeFromQueue; with no enable override, its enabled state
 * comes from the base class.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;

import java.awt.event.ActionEvent;

public class RemoveFromQueueAction extends BaseAbstractAction {
	
	public RemoveFromQueueAction() {
		super("action.removeFromQueue");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Application.getInstance().getGui().getHistoryPanel().removeFromQueue();
	}
}
