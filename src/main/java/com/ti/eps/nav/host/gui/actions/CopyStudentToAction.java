/*
 * Copies the selected students to another class period, identified by the action command string.
 * It is enabled only for a person selection while no class session is running.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.selection.PersonSelection;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.event.ActionEvent;

public class CopyStudentToAction extends BaseAbstractAction
{

	public CopyStudentToAction()
	{
		super("action.copyTo",
				GuiUtils.createImageIcon("copyTo16.gif"),
				GuiUtils.createImageIcon("copyTo24.gif"));
	}

	public void actionPerformed(ActionEvent event)
	{
		// The action command string names the target period and is passed unchanged to copyTo.
		String periodNumber = event.getActionCommand();
		Application.getInstance().getAppSelectionManager().getSelection().copyTo(periodNumber);
	}

	public void updateEnableState()
	{
		Selection selection = Application.getInstance().getAppSelectionManager().getSelection();
		// students can only be copied while no class session is running
		if (selection instanceof PersonSelection)
			setEnabled(ClassSession.getCurrent() == null);
		else
			setEnabled(false);
	}
}
