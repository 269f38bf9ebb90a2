/*
 * Runs a wizard for choosing activity data files and adds the chosen data sets under the roster's
 * teacher in the shared activity data. The wizard starts in the directory remembered for the
 * selected class period. After a run ending in one of the two accepted statuses, the wizard's
 * directory is stored back for that period.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.dialogs.LoadActivityDataWizard;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * An action which deals with loading activity data 
 */
public class LoadActivityDataAction extends BaseAbstractAction {

	private static final Logger log = Logger.getLogger(LoadActivityDataAction.class.getName());
	
    public LoadActivityDataAction() {
        super("action.loadActivityData");
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		showWizard();
	}
	
    private void showWizard() {
    	Application.getInstance().getGui().getActivities();
    	JFrame frame = Activities.getFrame();
    	
        // Run the load activity data wizard
        LoadActivityDataWizard wizard = new LoadActivityDataWizard(frame, true);
        
        // Set the default directory based on the value in the properties file
        File defaultDirectory = getDefaultActivityDataDirectory();
        // With no stored directory, the wizard keeps its own default.
        if (defaultDirectory != null) {
        	wizard.setCurrentDirectory(defaultDirectory);
        }
        wizard.pack();
        wizard.setResizable(false);
        wizard.show();
        
        // If the user confirmed, load the selected data
        if (wizard.getStatus() == 1 ||
        		wizard.getStatus() == 3) {
        	try {
				loadUserLists(wizard.getSelectedData());
			} catch (IOException e) {
				// A load failure is logged at FINE only, and the directory is still saved
				// afterwards.
				log.log(Level.FINE, "Unexpected error loading files", e);
			}
    		this.setDefaultActivityDataDirectory(wizard.getDirectory());
        }
        
    }
    
    @SuppressWarnings("unchecked")
    private void loadUserLists(Object[] objects) {
    	
    	// Java cannot create an array of a generic type, so a raw List array is made and the
    	// warning suppressed.
    	List<String>[] data = new List[objects.length];
    	String[] names = new String[objects.length];
    	
    	for (int i=0; i<objects.length; i++) {
    		// Entries that are not DeviceFile leave null at their index in both arrays, so names
    		// and data stay aligned with the selection.
    		if (objects[i] instanceof DeviceFile) {
    			DeviceFile file = (DeviceFile)objects[i];
    			// Unchecked cast: because of erasure, the list's elements are not checked here,
    			// only when they are later read as strings.
    			data[i] = (List<String>)file.getData();
    			names[i] = file.getObjectName();
    		} else {
    			log.log(Level.WARNING, "Tried to load an unsupported data type", objects[i]);
    		}
    	}
    	
    	// Add the loaded data sets for the teacher
		Application.getInstance().getGui().getActivities().getActivityData().addUserDataSet(
				Application.getInstance().getHostModelManager().getRoster().getTeacher(),
				names, data);            
    }
    
    private void setDefaultActivityDataDirectory(File directory) {
		
		Application app = Application.getInstance();
		
		// The directory is saved together with the selected class period, which the property
		// manager receives as its key.
		ClassPeriod classPeriod = app.getAppSelectionManager().getSelectedClassPeriod();
		app.getPropertyManager().setDefaultLoadActivityDataDirectory(classPeriod, directory);
	}

	private File getDefaultActivityDataDirectory() {
		
		Application app = Application.getInstance();
		
		ClassPeriod classPeriod = app.getAppSelectionManager().getSelectedClassPeriod();
		return app.getPropertyManager().getDefaultLoadActivityDataDirectory(classPeriod);
	}

    @Override
    public void updateEnableState() {
        ActivityData data = Application.getInstance().getGui().getActivities().getActivityData();
        // Enabled for every activity type except number line and estimation.
        setEnabled(
                data.getActivityConfiguration().getActivityType() != ActivityType.NUMBERLINE && 
                data.getActivityConfiguration().getActivityType() != ActivityType.ESTIMATION);
    }
}
