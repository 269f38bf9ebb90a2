/*
 * Cuts the current application selection, then refreshes every action's enabled state so dependent
 * actions reflect the change.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;

public class CutAction extends BaseAbstractAction
{

	public CutAction()
	{
		super("action.cut",
			  GuiUtils.createImageIcon("cut16.gif"),
			  GuiUtils.createImageIcon("cut24.gif"));
	}

	public void actionPerformed(ActionEvent event)
	{
		// Assumes a non-null selection, which updateEnableState guarantees by disabling the action
		// otherwise.
		Application.getInstance().getAppSelectionManager().getSelection().cut();

		Application.getInstance().getActionManager().updateEnabledState();
	}

	public void updateEnableState()
	{
	    Selection selection = Application.getInstance().getAppSelectionManager().getSelection();
	    // Enabled only when a selection exists and reports that it can be cut.
	    this.setEnabled(selection != null && selection.isAbleToCut());
	}
}
