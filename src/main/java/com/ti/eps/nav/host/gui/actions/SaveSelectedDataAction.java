package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.UserList;
import com.ti.eps.nav.host.gui.dialogs.SaveDataWizard;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.UserListSelection;
import com.ti.eps.nav.host.gui.utilities.CustomFileFilter;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action that saves the selected, valid user lists to files chosen through the
 * save data wizard.
 */

public class SaveSelectedDataAction extends BaseAbstractAction {
	private static final Logger log = Logger.getLogger(SaveSelectedDataAction.class.getName());
    
	/**Creates a SaveSelectedDataAction with "action.saveSelectedData" as the identifier */
	public SaveSelectedDataAction() {
		super("action.saveSelectedData");
	}
	
	/**Shows the save data wizard */
	public void actionPerformed(ActionEvent e) {
		showWizard();
	}

	/**Shows the save data wizard: goes through files in the user list selection, sets up the save
	 * data wizard based around those selected lists, and shows the wizard to the user */
	private void showWizard() {
		Application app = Application.getInstance();
		JFrame frame = Activities.getFrame();
		SaveDataWizard wizard = new SaveDataWizard(frame, true);
		File lastDir = getDefaultSaveActivityDataDirectory();
		if(lastDir != null) {
			wizard.setCurrentDirectory(lastDir);
		}
		// The cast assumes the activity selection is a UserListSelection of UserList items;
		// updateEnableState only enables this action in that case, so invoking it otherwise would
		// throw ClassCastException.
		UserList[] validUserList = (UserList[]) ((UserListSelection)app.getActivitySelectionManager().getSelection()).getItems();
		// Only lists that pass isValidList are offered in the wizard; with three selected and one
		// invalid, the wizard sees two names and two lists in the same order.
		List validList = new ArrayList();
		for(int i = 0; i < validUserList.length; i++) {
			if(isValidList(validUserList[i])) {
			    validList.add(validUserList[i]);
			}
		}
		UserList[] finalValidUserList = new UserList[validList.size()];
		for(int i = 0; i < validList.size(); i++){
		    finalValidUserList[i] = (UserList)validList.get(i); 
		}
	    String[] listNames = new String[finalValidUserList.length];
	    for(int i = 0; i < finalValidUserList.length; i++) {
	        listNames[i] = finalValidUserList[i].getListName();
	    }
		// Names and lists are passed as parallel arrays, so index i of listNames always belongs to
		// index i of finalValidUserList.
		wizard.setDataToSave(listNames, finalValidUserList);
		wizard.pack();
		wizard.setResizable(false);
		wizard.show();
		// Only wizard statuses 1 and 3 lead to a save; any other status leaves the files and the
		// remembered directory untouched.
		if(wizard.getStatus() == 1 || wizard.getStatus() == 3) {
			saveUserLists(frame, wizard.getDirectory(), wizard.getSaveNames(), wizard.getSaveObjects());
			// The directory is remembered per selected class period, and only when the wizard
			// returned one.
			if(null != wizard.getDirectory()) {
				setDefaultSaveActivityDataDirectory(wizard.getDirectory());
			}
		}
	}
	
	/**Sets the default directory for saving activity data */
	private void setDefaultSaveActivityDataDirectory(File file) {
		Application app = Application.getInstance();
		ClassPeriod clazz = app.getAppSelectionManager().getSelectedClassPeriod();
		app.getPropertyManager().setDefaultSaveActivityDataDirectory(clazz, file);
	}

	/**Gets the default directory for saving activity data */
	private File getDefaultSaveActivityDataDirectory() {
		Application app = Application.getInstance();
		ClassPeriod clazz = app.getAppSelectionManager().getSelectedClassPeriod();
		return app.getPropertyManager().getDefaultSaveActivityDataDirectory(clazz);
	}
	
	/**Saves user lists as device files and tells the user if an IOException occurred 
	 * @param parent	The frame to notify the user of errors on
	 * @param directory	The directory to save the files to
	 * @param filenames	The names the files will be saved as
	 * @param saveObjects	The list of UserList objects to save as data
	 * @return	True if the files were saved without errors and false otherwise
	 */
	private boolean saveUserLists(JFrame parent, File directory, String[] filenames, Object[] saveObjects) {
		String listName = null;
		String filename = null;
		try {	
			int k;
			// Files are written in order and the first IOException stops the loop, so files before
			// the failing one stay written and later ones are skipped.
			for(int i=0; i < filenames.length; i++) {
				// saveObjects must line up with filenames index for index and be at least as long,
				// or this throws ArrayIndexOutOfBoundsException.
				listName = ((UserList)saveObjects[i]).getListName();
				filename = filenames[i];
				k = 0;
				// The data type comes from the chosen file's extension, and the first match is
				// taken; an extension with no match would fail here at the array index.
				DBUSDataType type = DBUSDataType.findByExtension(CustomFileFilter.getExtension(new File(filename)))[k];
				DBUSDeviceCode calc = type.getDeviceCode();
				DeviceFile out = TiCalc.newDeviceFile(type);
				out.setData(((UserList)saveObjects[i]).getListData());
				// The on-device name is built from the list name, not from the file name, so
				// renaming the file does not rename the variable.
				out.setName(TiCalc.newTokenString(calc, type, listName));
				out.saveAs(new File(directory, filename));
			}
		}catch(IOException e) {
			JOptionPane.showMessageDialog(
                parent,
                MessageUtils.lookupMessage("error.cannotSaveUserLists.text"),
                MessageUtils.lookupMessage("error.cannotSaveUserLists.title"),
                JOptionPane.ERROR_MESSAGE
            );
			return false;
		}
		return true;
	}
	
	/**
	 * Checks if a user list is valid
	 * 
	 * @param userList	The user list to check
	 * @return True if valid and false otherwise 
	 */
	private boolean isValidList(UserList userList) {
	    return userList.isValidList();
	}
	
	/**
	 * Checks if a valid user list is selected
	 * @return True if a valid user list is selected and false otherwise
	 */
	private boolean isValidListSelected(Selection sel ) {
	    boolean selectionReady = (sel != null && sel instanceof UserListSelection && sel.getNumberOfItems() > 0);
	    if(!selectionReady) {
	        return false;
	    }
	    // The items are read again from the activity selection manager rather than from sel; this
	    // matches only because updateEnableState passes that same selection.
	    UserList[] validUserList = (UserList[]) ((UserListSelection)Application.getInstance().getActivitySelectionManager().getSelection()).getItems();
	    for(int i = 0; i < validUserList.length; i++) {
	        if(isValidList(validUserList[i])) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**Enables this action when a valid user list is selected */
    public void updateEnableState() {
        setEnabled(isValidListSelected(Application.getInstance().getActivitySelectionManager().getSelection()));
    }

}
