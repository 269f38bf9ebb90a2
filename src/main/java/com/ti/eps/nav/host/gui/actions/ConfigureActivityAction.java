/*
 * Opens the activity configuration dialog for the current activity data, and is enabled only while
 * the activity state equals 1.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.dialogs.ActivityConfigurationDialog;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Configure Activity Action
 */
public class ConfigureActivityAction extends BaseAbstractAction
{
	private static final Logger logger = Logger.getLogger(ConfigureActivityAction.class.getName());
	/**
	 * Holds the most recently opened dialog; each call to showDialog replaces it.
	 */
	protected ActivityConfigurationDialog wizard;

	public ConfigureActivityAction()
	{
		super("action.configureActivity");
	}

	public void actionPerformed(ActionEvent event)
	{
		// The event source must be a JComponent, or this cast throws.
		showDialog((JComponent) event.getSource());
	}

	/**
	 * Display the Configure Activity dialog
	 */
	protected boolean showDialog(JComponent parent)
	{
		// Requires the source to sit inside a JFrame, since the window ancestor is cast to JFrame.
		JFrame gui = (JFrame) SwingUtilities.getWindowAncestor(parent);
	  wizard = new ActivityConfigurationDialog(gui,
	  		Application.getInstance().getGui().getActivities().getActivityData());

		wizard.show();
		// Returns true unconditionally.
		return true;
	}


	/**
	 * Configure Activity Enabled/Disabled Logic
	 *
	 * Enabled only while the activity state is 1
	 *
	 */
	public void updateEnableState()
	{
		int state = Application.getInstance().getGui().getActivities().getActivityState();
		boolean enabled = (state == 1);
		this.setEnabled(enabled);
	}
}
