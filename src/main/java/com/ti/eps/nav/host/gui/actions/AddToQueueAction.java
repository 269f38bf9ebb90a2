package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.gui.dialogs.AddToQueueDialog;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

/**
 * Action for adding files to the class queue.
 */
public class AddToQueueAction extends BaseAbstractAction {

	private static final Logger logger = Logger.getLogger(AddToQueueAction.class.getName());

	/**
	 * Dialog used to select students to add<br>
	 */
	private AddToQueueDialog dialog;

	
	/**
	 * Creates the action and sets the initial enable state.
	 */
	public AddToQueueAction() {
		super("action.addToQueue");
		updateEnableState();
	}


	/**
	 * Launches the Add To Queue Dialog.
	 * 
	 * @param event event that triggered the action
	 */
	public void actionPerformed(ActionEvent event) {
		addToQueue();
	}

	/** 
	 * Display the AddToQueueDialog (select Files and choose students).
	 */
	private void addToQueue() {
		// Constructing the dialog is all this does; the reference is kept only in the field.
		dialog = new AddToQueueDialog();
	}


	@Override
	public void updateEnableState() {
		// Always enabled, whatever the selection or session state.
		setEnabled(true);
	}


}
