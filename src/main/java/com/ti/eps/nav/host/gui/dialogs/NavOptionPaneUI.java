package com.ti.eps.nav.host.gui.dialogs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/**
 * The Class NavOptionPaneUI.
 */
public class NavOptionPaneUI extends BasicOptionPaneUI {

	/* Logger */
	private static final Logger logger = Logger.getLogger("NavOptionPaneUI");

	/**
	 * Creates the UI.
	 * 
	 * @param component
	 *            the component
	 * @return the component ui
	 */
	public static ComponentUI createUI(JComponent component) {
		// Each component gets its own UI instance, because createRememberCheckbox reads that
		// instance's optionPane.
		return new NavOptionPaneUI();
	}

	/**
	 * Instantiates a new nav option pane ui.
	 */
	public NavOptionPaneUI() {
		logger.info("In NavOptionPaneUI contructor");
	}

	/**
	 * Creates the "remember" checkbox panel, or returns null when the option
	 * pane has no remember text.
	 */
	protected Container createRememberCheckbox() {

		// createRememberCheckbox is invoked from getMessage for each dialog
		// display; it returns null when there is no remember option.
		logger.log(Level.INFO, "Entering createRememberCheckbox()");
		JPanel result = null;

		// Assume the option pane is a NavOptionPane and call its
		// getRememberText method
		final NavOptionPane navOptPane = (NavOptionPane) optionPane;

		// The cast above assumes every pane using this UI is a NavOptionPane. Any other pane type
		// throws a ClassCastException here. When the remember text is null, the method returns
		// null instead of a panel.
		if (navOptPane.getRememberText() == null) {
			logger.info("Dialog does not have a remember option");
		}
		else {
			logger.log(Level.INFO, "Creating rememberText");
			result = new JPanel(new BorderLayout());

			final JCheckBox check = new JCheckBox();

			// The action has no name, so the checkbox shows no text of its own. The adjacent label
			// carries the text.
			check.setAction(new AbstractAction() {
				public void actionPerformed(ActionEvent ev) {
					// The checkbox state is read on every toggle and pushed straight to the pane,
					// so the pane always holds the latest choice.
					boolean checked = check.isSelected();
					logger.info("setRemember(" + checked + ")");
					navOptPane.setRemember(checked);
				}
			});
			JLabel checkLabel = new JLabel(navOptPane.getRememberText());
			checkLabel.setLabelFor(check);

			result.add(check, BorderLayout.WEST);
			result.add(checkLabel, BorderLayout.CENTER);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.plaf.basic.BasicOptionPaneUI#getMessage()
	 */
	protected Object getMessage() {
		Object origMessage = super.getMessage();

		// A dialog displays a collection of components in the centre
		// It could be a message and a checkbox, message, a label and another
		// message etc..
		// [In general a collection of text messages and JLabels].

		Object[] msgArrayOfComponents;
		// An array message is copied into an array one element longer, leaving the original array
		// untouched. For example, 2 components become 3, with the remember panel (or null) last.
		if (origMessage instanceof Object[]) {

			msgArrayOfComponents = (Object[]) origMessage;
			Object[] tmp = new Object[msgArrayOfComponents.length + 1];

			// Copy the contents of the msgArrayOfComponents to tmp
			System.arraycopy(msgArrayOfComponents, 0, tmp, 0, msgArrayOfComponents.length);

			/*
			 * Append the remember checkbox (or null when the pane has no
			 * remember option) after the original message components.
			 */
			tmp[tmp.length - 1] = createRememberCheckbox();
			msgArrayOfComponents = tmp;
		}
		else {
			// A single message object: wrap it together with the remember
			// checkbox
			msgArrayOfComponents = new Object[] { origMessage, createRememberCheckbox() };
		}

		// The returned array always ends with the createRememberCheckbox result, whether the
		// original message was an array or a single object.
		return msgArrayOfComponents;
	}

}
