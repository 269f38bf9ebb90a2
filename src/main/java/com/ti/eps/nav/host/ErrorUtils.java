package com.ti.eps.nav.host;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Utilities for showing error and warning messages to the user.
 */
public final class ErrorUtils
{
	/**
	 * Used only when a message cannot be handed to the event thread.
	 */
	private static final Logger log = Logger.getLogger("errUtils");

	/**
	 * Displays the specified error message in a modal dialog. Waits for the dialog to be dismissed
	 * before returning.
	 * 
	 * @param key
	 *            message key of error message
	 * @param t
	 *            exception that caused the error
	 */
	public static final void showError(String key, Throwable t)
	{
			// Every public method turns a message key into text first, then passes it on.
			// wait=true blocks the caller until the dialog is closed.
			showStringError(MessageUtils.lookupMessage(key), t, true);
	}

	/**
	 * Displays the specified error message in a modal dialog. Waits for the dialog to be dismissed
	 * before returning.
	 * 
	 * @param key
	 *            message key of error message
	 * @param arg
	 *            argument to use to make formatted message from message key
	 * @param t
	 *            exception that caused the error
	 */
	public static final void showError(String key, Object arg, Throwable t)
	{
			// The single argument is filled into the message pattern of the key.
			showStringError(MessageUtils.formatMessage(key, arg), t, true);
	}

	/**
	 * Displays the specified error message in a modal dialog. Does not wait for the dialog to be
	 * dismissed before returning.
	 * 
	 * @param key
	 *            message key of error message
	 * @param arg
	 *            argument to use to make formatted message from message key
	 * @param t
	 *            exception that caused the error
	 */
	public static final void showErrorAndProceed(String key, Object arg, Throwable t)
	{
			// wait=false: the dialog is queued and the caller goes on at once. On the event thread
			// it still blocks, because the dialog is modal.
			showStringError(MessageUtils.formatMessage(key, arg), t, false);
	}

	/**
	 * Displays the specified error message in a modal dialog. Waits for the dialog to be dismissed
	 * before returning.
	 * 
	 * @param key
	 *            message key of error message
	 * @param arguments
	 *            argument to use to make formatted message from message key
	 * @param t
	 *            exception that caused the error
	 */
	public static final void showError(String key, Object[] arguments, Throwable t)
	{
			// The array supplies all the placeholders of the message pattern.
			showStringError(MessageUtils.formatMessage(key, arguments), t, true);
	}

	/**
	 * Displays the specified warning message in a modal dialog. Waits for the dialog to be
	 * dismissed before returning.
	 * 
	 * @param key
	 *            message key of warning message
	 */
	public static final void showWarning(String key)
	{
			// Same waiting rules as showStringError, but shows a plain warning dialog with no
			// details.
			showStringWarning(MessageUtils.lookupMessage(key), true);
	}

	/**
	 * Displays the specified warning message in a modal dialog. Does not wait for the dialog to be
	 * dismissed before returning.
	 * 
	 * @param key
	 *            message key of warning message
	 * @param arg
	 *            argument to use to make formatted message from message key
	 */
	public static final void showWarningAndProceed(String key, Object arg)
	{
			// Queued without waiting, unless the caller is already on the event thread.
			showStringWarning(MessageUtils.formatMessage(key, arg), false);
	}

	/**
	 * Displays the specified warning message in a modal dialog. Waits for the dialog to be
	 * dismissed before returning.
	 * 
	 * @param key
	 *            message key of warning message
	 * @param arg
	 *            argument to use to make formatted message from message key
	 */
	public static final void showWarning(String key, Object arg)
	{
			// Formats with one argument, then blocks until the warning is closed.
			showStringWarning(MessageUtils.formatMessage(key, arg), true);
	}

	/**
	 * Displays the specified warning message in a modal dialog. Waits for the dialog to be
	 * dismissed before returning.
	 * 
	 * @param key
	 *            message key of warning message
	 * @param arguments
	 *            arguments to use to make formatted message from message key
	 */
	public static final void showWarning(String key, Object[] arguments)
	{
			// Formats with an argument array, then blocks until the warning is closed.
			showStringWarning(MessageUtils.formatMessage(key, arguments), true);
	}

	/**
	 * Modal dialogs must be built on the event thread. From any other thread the dialog is posted
	 * there, and it is either waited for or not.
	 */
	private static final void showStringError(final String msg, final Throwable t, final boolean wait)
	{
		// The message is captured as final, so it is fixed when this is called, not when the
		// dialog appears.
		Runnable r = new Runnable()
		{
			public void run()
			{
				String title = MessageUtils.lookupMessage("error.title");
				// A null owner is accepted by JDialog; the dialog is then centred on the screen.
				JFrame frame = null;
				// need the following to support error dialog when Application has not been started
				// (in a unit test for example, or during the init method of Application)
				if (Application.getInstance() != null && Application.getInstance().getGui() != null)
				{
					frame = Application.getInstance().getGui().getAppFrame();
				}
				// A null Throwable becomes "", which makes the dialog show only the OK button.
				ErrorDialog.showErrorDialog(frame, msg, throwableToString(t), title);
			}
		};

		// invokeAndWait throws an Error when called from the event thread, so here the dialog is
		// run directly.
		if (SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		else
		{
			// The exceptions from invokeAndWait (interruption, or a failure inside the dialog) are
			// only logged, and the caller goes on.
			try
			{
				if (wait)
				{
					SwingUtilities.invokeAndWait(r);
				}
				else
				{
					SwingUtilities.invokeLater(r);
				}
			}
			catch (Exception e)
			{
				log.log(Level.SEVERE, "can't notify user of error", e);
			}
		}
	}

	/**
	 * Dialog used to display the message, title, and stack trace of an exception to the user using a
	 * dialog box
	 */
	private static class ErrorDialog extends JDialog implements ActionListener
	{

		/** Label for the more details button */
		private final String moreDetails = MessageUtils.lookupMessage("error.moreDetails");

		/** Label for the less details button */
		private final String lessDetails = MessageUtils.lookupMessage("error.lessDetails");

		/** Option pane used to display the error message to the user */
		private final JOptionPane optionPane;

		/** Button for showing or hiding additional details about this exception */
		private final JButton detailsButton;

		/**
		 * Scrollable and resizable text field containing the stack trace of the exception as well as
		 * any other related details
		 */
		private final JScrollPane detailsScrollPane;

		/** Action used to close the dialog upon user request */
		private final Action closeAction;

		/** Keeps track of whether we're currently displaying the additional details */
		private boolean detailsHidden = true;

		/**
		 * The third constructor argument true makes the dialog modal, so setVisible blocks until
		 * it is closed.
		 */
		private ErrorDialog(Frame owner, String msg, String details, String title)
		{
			// Modal: while the dialog is open it blocks input to the owner frame.
			super(owner, title, true);

			// The message is shown as given. A JLabel renders it as HTML only if it starts with
			// "<html>".
			JLabel message = new JLabel(msg);

			// The same action serves the OK button, the Escape key and the default-button Enter
			// key.
			this.closeAction = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					ErrorDialog.this.dispose();
				}
			};

			// bind escape key to close action
			this.closeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

			// bind an ok button to close action and allow nav to localize
			this.closeAction.putValue(Action.NAME, MessageUtils.lookupMessage("error.ok"));
			// The button takes its label from the action's NAME, so NAME must be set before this
			// line.
			JButton okButton = new JButton(this.closeAction);

			// cheat a little by making the ok button the default
			this.getRootPane().setDefaultButton(okButton);

			// create the details button
			this.detailsButton = new JButton(moreDetails);
			// This dialog is its own listener; actionPerformed toggles the details.
			this.detailsButton.addActionListener(this);
			// allow local to specify mnemonics
			this.detailsButton.setMnemonic(MessageUtils.lookupMnemonic("error.details.mnemonic"));

			// create the options to use: use okButton alone if no details are provided
			JButton optionArray[] = null;
			// With no details, the details button exists but is never shown, and the scroll pane
			// stays hidden.
			if (details == null || details.length() == 0)
			{
				optionArray = new JButton[] { okButton };
			}
			else
			{
				optionArray = new JButton[] { okButton, this.detailsButton };
			}
			// create the option pane
			this.optionPane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
					optionArray);

			// The option pane fills the centre. The details pane goes SOUTH, so the message stays
			// on top when the details are shown.
			Container c = this.getContentPane();
			c.setLayout(new BorderLayout());
			c.add(this.optionPane);

			// create the details portion and add it to the dialog
			JTextArea detailsText = new JTextArea(6, 50);
			// Read-only so the stack trace can be selected and copied but not changed.
			detailsText.setEditable(false);
			detailsText.setText(details);
			// make sure the position is the top
			detailsText.setCaretPosition(0);

			// Hidden at first to match detailsHidden = true.
			this.detailsScrollPane = new JScrollPane(detailsText);
			this.detailsScrollPane.setVisible(false);
			// The existing scroll border is kept inside a 5-pixel margin on the left, bottom and
			// right.
			Border b = this.detailsScrollPane.getBorder();
			this.detailsScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 5,
					5), b));

			// Added while hidden. pack() in actionPerformed resizes the dialog when it is shown.
			c.add(this.detailsScrollPane, BorderLayout.SOUTH);

			// bind the escape key to close window
			this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
					(KeyStroke) this.closeAction.getValue(Action.ACCELERATOR_KEY), "ESCAPE");
			// A second Escape binding on the root pane, so Escape closes the dialog wherever the
			// focus is inside it.
			this.getRootPane().getActionMap().put("ESCAPE", this.closeAction);
		}

		/**
		 * Toggles hiding or displaying the exception details.
		 */
		public void actionPerformed(ActionEvent evt)
		{
			// Flag, visibility and button label change together, so they always agree.
			this.detailsHidden = !this.detailsHidden;
			this.detailsScrollPane.setVisible(!this.detailsHidden);
			this.detailsButton.setText(this.detailsHidden ? moreDetails : lessDetails);
			// Without pack() the dialog would keep its size and cut off, or leave empty, the
			// details area.
			this.pack();
		}

		/**
		 * Must run on the event thread; showStringError ensures this. Returns only after the modal
		 * dialog is closed.
		 */
		public static void showErrorDialog(Frame owner, String msg, String details, String title)
		{
			ErrorDialog errorDialog = new ErrorDialog(owner, msg, details, title);
			errorDialog.pack();
			// With a null owner the dialog is centred on the screen.
			errorDialog.setLocationRelativeTo(owner);
			errorDialog.setVisible(true);
		}
	};

	/**
	 * Returns a string representation of a Throwable
	 * 
	 * @param t
	 *            throwable to create a string representation for.
	 * @return string representation of throwable.
	 */
	public static String throwableToString(Throwable t)
	{
		// Null is turned into "" so callers can pass a missing cause.
		if (t == null)
		{
			return "";
		}
		StringWriter writer = new StringWriter();
		PrintWriter pWriter = new PrintWriter(writer);
		// The full stack trace, including the chain of causes.
		t.printStackTrace(pWriter);
		pWriter.close();
		return writer.toString();
	}

	/**
	 * Unlike showStringError, this reads the frame from Application without null checks. It
	 * expects the application and its GUI to exist already.
	 */
	private static final void showStringWarning(final String msg, final boolean wait)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				String title = MessageUtils.lookupMessage("warning.title");
				// Uses the standard JOptionPane with no details area.
				JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(), msg, title,
						JOptionPane.WARNING_MESSAGE);
			}
		};
		// Same event-thread rule as showStringError: run directly, or post with or without
		// waiting.
		if (SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		else
		{
			try
			{
				if (wait)
				{
					SwingUtilities.invokeAndWait(r);
				}
				else
				{
					SwingUtilities.invokeLater(r);
				}
			}
			catch (Exception e)
			{
				// Only logged; the warning is then lost, and the caller is not told.
				log.log(Level.SEVERE, "can't notify user of error", e);
			}
		}
	}

	/**
	 * Not instantiable; only the static methods are used.
	 */
	private ErrorUtils()
	{
	}
}
