/*
 * Builds the teacher preferences menu action. The constructor reads the name, mnemonic,
 * description and accelerator from messages keyed by PREFIX, and sets two icons. Running the
 * action opens the preference dialog for the current roster. The class registers as a
 * class-session listener, but every callback is empty, so session events leave the action
 * unchanged.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.PreferenceDialog;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * The teacher preference menu action
 */
@SuppressWarnings("serial")
public class TeacherPreferenceAction extends BaseAbstractAction implements ClassSession.Listener
{
    
    /**
	 * prefix for action messages
	 */
	public static final String PREFIX = "action.pref";

	/**
     * Constructor
     */
    public TeacherPreferenceAction()
    {
    	ClassSession.addListener(this);
        putValue(Action.NAME, MessageUtils.lookupMessage(PREFIX) );
        putValue(Action.SMALL_ICON, GuiUtils.createImageIcon("teacherPrefs16.gif") );
        putValue("MediumIcon", GuiUtils.createImageIcon("teacherPrefs24.png") );
        // The action command is PREFIX itself, the same key used to look up the display name.
        putValue(Action.ACTION_COMMAND_KEY, PREFIX );
        
        
		// The mnemonic comes from the key PREFIX + ".mnemonic". It is stored as an Integer because
		// Swing reads MNEMONIC_KEY as an Integer key code.
		putValue(Action.MNEMONIC_KEY, new Integer(
			MessageUtils.lookupMnemonic(PREFIX+".mnemonic")));

		String desc = MessageUtils.lookupMessage(PREFIX+".desc");
		if (desc != "###")
			putValue(Action.SHORT_DESCRIPTION, desc);

		String accel = MessageUtils.lookupMessage(PREFIX+".accel");
		if (accel != "###")
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accel));

		
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.gui.actions.BaseAbstractAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // The dialog is owned by the main app frame and receives the roster held by the host model
        // manager.
        PreferenceDialog.showModalDialog( Application.getInstance().getGui().getAppFrame(),
                Application.getInstance().getHostModelManager().getRoster());
    }

	/* (non-Javadoc)
	 * @see com.ti.eps.nav.host.session.ClassSession.Listener#addUserSession(com.ti.eps.nav.host.session.UserSession)
	 */
	public void addUserSession(UserSession session) {
	}
	
    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.session.ClassSession.Listener#removeUserSession(com.ti.eps.nav.host.session.UserSession)
     */
    public void removeUserSession(UserSession session) {
    }

	/**
	 * Opening a session does not change this action's state.
	 */
	public void open(ClassPeriod period) {
		
	}

	public void close() {
	}
	public void closed() {
	}
}
