/*
 * Resets the password cipher text of selected students after an OK/Cancel warning dialog. Both the
 * enable rule and the reset skip students who are logged in, meaning the current class session
 * finds a user session under their user name. With no class session, every selected student
 * qualifies.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.PersonSelection;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ResetPasswordsAction extends BaseAbstractAction {
	public ResetPasswordsAction() {
		super("action.resetPasswords");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String title = MessageUtils.lookupMessage("warning.resetPasswordsConfirm.title");
		String msg = MessageUtils.lookupMessage("warning.resetPasswordsConfirm.text");
		int rc =  JOptionPane.showConfirmDialog(Application.getInstance().getGui().getAppFrame(), msg, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		
		if(rc == JOptionPane.OK_OPTION) {
			resetPasswords();
		}
	}

	@Override
	public void updateEnableState() {
		boolean enabled = false;
		Selection selection = Application.getInstance().getAppSelectionManager().getSelection();
		// Enabled for a person selection when no class session exists, or when at least one
		// selected student is not logged in. With a session and an empty student list, or with
		// every student logged in, it stays disabled.
		if (selection != null && selection instanceof PersonSelection) {
			ClassSession cs = ClassSession.getCurrent();
			if (cs != null) {
				Student selectedStudents[] = ((PersonSelection)selection).getStudents();
				int i = 0;
				while (i < selectedStudents.length) {
					if (cs.findUserSessionByUserName(selectedStudents[i].getUserInfo().getUserName()) == null) {
						enabled = true;
						break;
					}
					i++;
				}
			} else {
				enabled = true;
			}
		}
		
		setEnabled(enabled);
	}

	/**
	 * Re-checks the selection and session itself instead of relying on the enabled state, so a
	 * direct call still leaves logged-in students untouched.
	 */
	public void resetPasswords() {
		//Reset the passwords of the selected students who are not logged in.
		Selection selection = Application.getInstance().getAppSelectionManager().getSelection();
		if (selection != null && selection instanceof PersonSelection) {
			ClassSession cs = ClassSession.getCurrent();
			Student selectedStudents[] = ((PersonSelection)selection).getStudents();
			for(int i = 0; i < selectedStudents.length; i++) {
				if (cs == null || cs.findUserSessionByUserName(selectedStudents[i].getUserInfo().getUserName()) == null) {
					selectedStudents[i].getUserInfo().setPasswordCipherText("");
				}
			}
		}
	}
}
