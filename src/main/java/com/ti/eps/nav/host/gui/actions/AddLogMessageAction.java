package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * The add log message action<br>
 * Action prompts the user for a message and writes it to the "Note" log.
 */
public class AddLogMessageAction extends BaseAbstractAction {

	/**
	 * Logger named "Note", so these messages can be routed separately from the class-named
	 * loggers.
	 */
	private static final Logger LOGGER = Logger.getLogger("Note");

	/**
	 * Construct and add log message action
	 */
	public AddLogMessageAction() {
		super("action.addLogMessage");
	}

	/**
	 * Perform the add Log message action by prompting for the message from
	 * with a dialog and logging it. <br>
	 * <p>
	 * Note if the message is null or an empty Strings it is not logged.
	 * 
	 * @param ae
	 *            the action event.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {

		// get the message to be logged from the user
		String message = JOptionPane.showInputDialog(Application.getInstance().getGui().getAppFrame(), MessageUtils
				.lookupMessage("action.addLogMessage.messagePrompt"));

		// if the message is not empty then log it
		if (message != null && !"".equals(message)) {
			// Logged at severe so the note appears even when the log level filters out lower
			// levels; the star lines mark it off in the log. A message of only spaces is still
			// logged.
			LOGGER.severe("\n\n****************************************\n" + message
					+ "\n****************************************\n\n");
		}

	}
}
