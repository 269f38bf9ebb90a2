/*
 * Copies the current application selection, then asks the action manager to refresh every action's
 * enabled state so actions that depend on the copy can update.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;

public class CopyAction extends BaseAbstractAction
{
	public CopyAction()
	{
		super("action.copy",
			  GuiUtils.createImageIcon("copy16.gif"),
			  GuiUtils.createImageIcon("copy24.gif"));
	}

	public void actionPerformed(ActionEvent event)
	{
		// Assumes a non-null selection, which updateEnableState guarantees by disabling the action
		// otherwise.
		Application.getInstance().getAppSelectionManager().getSelection().copy();

		Application.getInstance().getActionManager().updateEnabledState();
	}

	public void updateEnableState()
	{
	    Selection selection = Application.getInstance().getAppSelectionManager().getSelection();
	    // Enabled only when a selection exists and reports that it can be copied.
	    this.setEnabled(selection != null && selection.isAbleToCopy());
	}
}
