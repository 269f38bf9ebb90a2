/*
 * Asks for confirmation, then deletes the current activity selection. Both the delete and the
 * enabled check use the activity selection manager, not the application selection manager used by
 * the copy and cut actions.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DeleteAction extends BaseAbstractAction
{
	private static final Logger logger = Logger.getLogger(DeleteAction.class.getName());

	public DeleteAction()
	{
		super("action.delete",
			  GuiUtils.createImageIcon("delete16.gif"),
			  GuiUtils.createImageIcon("delete24.gif"));
	}

	public void actionPerformed(ActionEvent event)
	{
		int choice = JOptionPane.showConfirmDialog(
			getParentFromSource(event),
			MessageUtils.lookupMessage("delete.confirm.text"),
			MessageUtils.lookupMessage("delete.confirm.title"),
			JOptionPane.YES_NO_OPTION);

		// Any answer other than Yes, including closing the dialog, leaves the selection untouched.
		if (choice == JOptionPane.YES_OPTION)
			Application.getInstance().getActivitySelectionManager().getSelection().delete();
	}



	public void updateEnableState()
	{
		Selection selection = Application.getInstance().getActivitySelectionManager().getSelection();
		// Enabled only when an activity selection exists and reports that it can be deleted.
		this.setEnabled(selection != null && selection.isAbleToDelete());
	}
}
