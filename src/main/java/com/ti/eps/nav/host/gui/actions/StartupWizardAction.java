package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.AddClassPeriodDialog;
import com.ti.eps.nav.host.gui.dialogs.ClassPeriodElement;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.ClassPeriodName;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * The startup wizard action
 */
public class StartupWizardAction extends BaseAbstractAction
{
    /**
     * Subfolder created under each class period's data directory.
     */
    private static final String COLLECT_DIRECTORY = "Collect";
    
    private static final Logger logger = Logger.getLogger(StartupWizardAction.class.getName());
    
    /**
     * Constructor
     */
    public StartupWizardAction()
    {
        super("action.startupWizard");
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.gui.actions.BaseAbstractAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent arg0 )
    {
        showWizard();
    }
    
    /**
     * Asks for confirmation first; any answer but Yes, including closing the dialog, does nothing.
     */
    private void showWizard()
    {
        // We are going to display a confirmation dialog before we show the wizard.
        
        // By default this option button will say YES
        int n = JOptionPane.showConfirmDialog( Application.getInstance().getGui().getAppFrame(),  
            MessageUtils.lookupMessage("startupWizard.runStartupOption.description.text"), 
            MessageUtils.lookupMessage("startupWizard.runStartupOption.title.label"), 
            JOptionPane.YES_NO_OPTION);
        
        if (n == JOptionPane.YES_OPTION)    // If the yes btn is pushed on the confirmation dialog
        {
	        AddClassPeriodDialog classPeriodDialog =
	            new AddClassPeriodDialog(Application.getInstance().getGui().getAppFrame());
	
	        classPeriodDialog.pack();
	        classPeriodDialog.setLocationRelativeTo(Application.getInstance().getGui().getAppFrame());
	        // getStatus is read straight after show returns. Only statuses 1 and 3 add class
	        // periods; any other status adds nothing.
	        classPeriodDialog.show();
	        
	        // get the user's response from the dialog
	        if (classPeriodDialog.getStatus() == 1
	            || classPeriodDialog.getStatus() == 3)
	        {
	            // the user opted to add a new roster or sessions.
	            // They selected either a manual list or they selected a roster
	            // file to import.
	            
	            // get the selected roster from the dialog.
	            // The rosters is a vector of type ClassPeriod
	            Vector<ClassPeriod> rosters = classPeriodDialog.getClassPeriodwithStudents();
	            
	            // get the manually added class periods
	            ClassPeriodElement[] classPeriods = classPeriodDialog.getClassPeriods();
	            
	            // loop over all the class periods which were added to the dialog
	            // called 'Other Classes'
	            for (int cp = 0; cp < classPeriods.length; cp++)
	            {
	                // start by creating the class period
		            ClassPeriod appPeriod = new ClassPeriod(new ClassPeriodName(classPeriods[cp].getClassName()), classPeriods[cp].getDeviceTypeID());
	                
	                /*
	                 *  loop over all the rosters which were imported using the dialog
	                 *  to determine if any of them match the class period created
	                 *  manually through the 'Other Classes' button
	                 */
	                for (ClassPeriod period : rosters)
	                {
	                    // if there is already a class period in the roster
	                    // which has the same name as the class period, then
	                    // use the class period already in the roster as the 
	                    // new class period
	                    if (period.getName().equals(appPeriod.getName()))
	                    {
	                        // An imported period with the same name replaces the manually created
	                        // one, so its students are kept. Only the first match is used.
	                        appPeriod = period;
	                        break;
	                    }
	                }
	                
	                // add the class period to the roster
	                Application.getInstance().getHostModelManager().getRoster().add(appPeriod);
	               
		                // Builds <data directory>/<class name>/Collect from the raw class name.
		                // mkdirs also returns false when the folder already exists, so a failure
		                // is only logged at fine level.
		                File dir = new File(Application.getInstance().getDataDirectory(), classPeriods[cp].getClassName());
		                File collectDir = new File(dir, COLLECT_DIRECTORY);
		                if(!collectDir.mkdirs())
		                {
		                    logger.fine("Unable to create directory " + collectDir);
		                }
		          
	            }
	        }
        }    	
    }

    /* (non-Javadoc)
     * @see com.ti.eps.nav.host.gui.actions.BaseAbstractAction#updateEnableState()
     */
    @Override
    public void updateEnableState()
    {
        // enabled if no class session
        setEnabled(ClassSession.getCurrent()==null);
    }

}
