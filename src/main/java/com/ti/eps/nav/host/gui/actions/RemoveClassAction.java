/*
 * Removes the selected class period once the user confirms. It drops the class from the host
 * roster and deletes its folder, which is the class name resolved under the application's data
 * directory. The action is enabled only when a class period is selected and no class session is
 * current.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.FileUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class RemoveClassAction extends BaseAbstractAction{
	private static final Logger logger = Logger.getLogger(RemoveClassAction.class.getName());
    
	public RemoveClassAction() {
		super("action.removeClass");
	}

	public void actionPerformed(ActionEvent e) {
                showConfirmationDlg();
	}
	
	private void showConfirmationDlg(){
        Application application = Application.getInstance();
        ClassPeriod classToRemove = application.getAppSelectionManager().getSelectedClassPeriod();
		String className = classToRemove.getName().getName();
        File dataDirectory = application.getDataDirectory();
        File classPath = new File(dataDirectory, className);
        String msg = MessageUtils.formatMessage("warning.removeClassConfirm.text", className, classPath.getPath());        
        Object[] options = 
            {MessageUtils.lookupMessage("removeClassJOptionPane.button.remove.text"), 
            MessageUtils.lookupMessage("removeClassJOptionPane.button.cancel.text")};
        
		String title = MessageUtils.lookupMessage("warning.removeClassConfirm.title");
		// With these custom options, the first button is Remove and returns index 0, which equals
		// OK_OPTION. Cancel returns 1 and closing the dialog returns CLOSED_OPTION, so only Remove
		// goes ahead.
		int rc = JOptionPane.showOptionDialog(application.getGui().getAppFrame(),
                                   msg, 
                                   title, 
                                   JOptionPane.YES_NO_OPTION,
								   JOptionPane.WARNING_MESSAGE, 
                                   null, 
                                   options, 
                                   options[0]);
		
		if(rc == JOptionPane.OK_OPTION){
            // The class is taken out of the roster before its folder tree is deleted, and the path
            // shown in the warning is the same one that gets deleted.
            application.getHostModelManager().getRoster().remove(classToRemove);
			FileUtils.deleteDirTree(classPath);
		}
	}
	
	/**
	 * Update the enable state of this action based on the selection state.
	 */
	@Override
	public void updateEnableState() {
		setEnabled(Application.getInstance().getAppSelectionManager().getSelectedClassPeriod() != null  && ClassSession.getCurrent() == null);
	}
}
