package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.dialogs.ClassPropertiesDialog;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Action for editing class properties.
 */
public class ClassPropertiesAction extends BaseAbstractAction
implements PropertyChangeListener, ClassSession.Listener {

	private Component component;


	/**
	 * Creates the action and adds the listeners.
	 */
	public ClassPropertiesAction() {
		super("action.classProperties");

		ClassSession.addListener(this);
		// Listening for focus changes keeps the enabled state current as the user moves between
		// components.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
	}

	
	/**
	 * Called whenever the permanent focus owner changes (ie: the component focus).
	 * 
	 * @param event the property change event
	 */
	public void propertyChange(PropertyChangeEvent event) {
		updateEnableState();
	}


	/**
	 * Launches the Class Properties Dialog.
	 * 
	 * @param event event that triggered the action
	 */
	public void actionPerformed(ActionEvent event) {
		ClassPropertiesDialog.showPropertiesDialog(
				Application.getInstance().getAppSelectionManager().
				getSelectedClassPeriod());
	}


	/**
	 * Disabled during a session and when the roster has no class periods; refreshed on focus
	 * changes and session open or close.
	 */
	@Override
	public void updateEnableState() {
		// Class Properties is enabled when there's no Class in Session and
		// there is at least one Class Period
		Roster roster =
			Application.getInstance().getHostModelManager().getRoster();
		setEnabled(ClassSession.getCurrent() == null &&
				roster.getClassPeriods().size() > 0);
	}

	public void open(ClassPeriod classPeriod) {
		updateEnableState();
	}


	public void close() {}


	/**
	 * Re-enables the action once the session has fully closed.
	 */
	public void closed() {
		updateEnableState();
	}


	public void removeUserSession(UserSession userSession) {}	
	public void addUserSession(UserSession userSession) {}

}
