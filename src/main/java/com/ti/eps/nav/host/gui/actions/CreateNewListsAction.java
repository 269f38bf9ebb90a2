/*
 * Opens the dialog for creating new lists on the current activity data. It is enabled while fewer
 * than 20 tuple groups exist.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.dialogs.CreateNewListsDialog;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class CreateNewListsAction extends BaseAbstractAction
{
	private static final Logger logger = Logger.getLogger(CreateNewListsAction.class.getName());
	/**
	 * Holds the most recently opened dialog; each call to showDialog replaces it.
	 */
	protected CreateNewListsDialog wizard;

	public CreateNewListsAction()
	{
		super("action.createNewLists",
		        GuiUtils.createImageIcon("createNewLists16.gif"),
		        GuiUtils.createImageIcon("createNewLists24.gif"));
	}

	public void actionPerformed(ActionEvent event)
	{
		showDialog((JComponent) event.getSource());
	}

	protected boolean showDialog(JComponent parent)
	{
		// The parent frame is found with GuiUtils.getFrameAncestor rather than a direct cast of
		// the window ancestor.
		wizard = new CreateNewListsDialog(GuiUtils.getFrameAncestor(parent),
		        Application.getInstance().getGui().getActivities().getActivityData());
		wizard.show();
		return true;
	}

	public void updateEnableState()
	{
		int nTupleGroups = Application.getInstance().getGui().getActivities().getActivityData().getTupleGroups().length;
		// Example: 19 existing groups keep the action enabled, while 20 or more disable it.
		boolean tupleGroupSlotsAvailable = nTupleGroups < 20;

		this.setEnabled(tupleGroupSlotsAvailable);
	}
}
