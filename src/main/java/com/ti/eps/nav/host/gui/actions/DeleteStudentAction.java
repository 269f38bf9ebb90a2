/*
 * Asks for a warning-style confirmation, then deletes the current application selection of
 * students. After the user says Yes, the enabled state is recomputed, because the selection may no
 * longer be deletable by the time the dialog closes. If it is not deletable, a warning is shown
 * instead of deleting.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DeleteStudentAction extends BaseAbstractAction
{
	private static final Logger logger = Logger.getLogger(DeleteStudentAction.class.getName());

	public DeleteStudentAction()
	{
		super("action.deleteStudent",
				GuiUtils.createImageIcon("removeStudent16.gif"),
				GuiUtils.createImageIcon("removeStudent24.gif"));
	}

	public void actionPerformed(ActionEvent event)
	{
		String title = MessageUtils.lookupMessage("warning.deleteStudentConfirm.title");
		String message = MessageUtils.lookupMessage("warning.deleteStudentConfirm.text");
		int choice = JOptionPane.showConfirmDialog(
				Application.getInstance().getGui().getAppFrame(),
				message,
				title,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

		if (choice == JOptionPane.YES_OPTION)
		{
			// Recomputes the enabled state after the modal dialog, since isAbleToDelete may have
			// changed while it was open.
			updateEnableState();
			if (!isEnabled())
			{
				// Shows the studentLoggedIn warning and skips the delete when the refreshed check
				// fails.
				JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(),
						MessageUtils.lookupMessage("warning.studentLoggedIn.delete.text"),
						MessageUtils.lookupMessage("warning.studentLoggedIn.delete.title"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			Application.getInstance().getAppSelectionManager().getSelection().delete();
		}
	}

	public void updateEnableState()
	{
		Selection selection = Application.getInstance().getAppSelectionManager().getSelection();
		// Enabled only when an application selection exists and reports that it can be deleted.
		this.setEnabled(selection != null && selection.isAbleToDelete());
	}
}
