/*
 * Saves the current activity's settings to a file the user picks. The chooser opens in a default
 * directory that the property manager keeps for the selected class period, suggests Activity.act
 * and filters by an extension read from the message bundle. The chosen name is forced to end in
 * that extension, an existing file needs an explicit overwrite confirmation, and the activity
 * configuration writes the file. Only a successful save stores the folder back as the new default.
 * The action is enabled only when the activity state is 1.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.utilities.CustomFileFilter;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SaveActivitySettingsAction extends BaseAbstractAction{
    private static final Logger logger = Logger.getLogger(RemoveClassAction.class.getName());
    
    public SaveActivitySettingsAction() {
        super("action.saveActivitySettings");
    }
    
    public void actionPerformed(ActionEvent e) {
            showFileSaveDialog();
    }
    
    /**
    * Displays the JFileChooser and saves the activity's settings based on 
    * user's selections. 
    */
    private void showFileSaveDialog(){        
        Activities act = Application.getInstance().getGui().getActivities();
        JFrame parent = act.getFrame();
        JFileChooser chooser = new JFileChooser();
        
        //Set the directory
        if(getDefaultSaveActivitySettingsDirectory() != null) {
            chooser.setCurrentDirectory(getDefaultSaveActivitySettingsDirectory());
        }
        
        chooser.setMultiSelectionEnabled(false);
        
        String title = MessageUtils.lookupMessage("activities.SaveSettings.fileDialog.title");
        chooser.setDialogTitle(title);        

        String ext = MessageUtils.lookupMessage("activities.SaveLoadSettings.fileFilter.ext");
        String desc = MessageUtils.lookupMessage("activities.SaveLoadSettings.fileFilter.desc");
        
        // The filter only narrows what the chooser lists; the extension is enforced separately
        // after the user approves.
        chooser.addChoosableFileFilter(new CustomFileFilter(ext,desc));
        
        String defName = "Activity.act";
        chooser.setSelectedFile(new File(defName));
        
        // Cancelling or closing the save dialog skips everything below.
        int rc = chooser.showSaveDialog(parent);
        if(rc == JFileChooser.APPROVE_OPTION){
            File file = chooser.getSelectedFile();

            //Append the extension if it is missing or different
            String fileExt = CustomFileFilter.getExtension(file);
            // With extension ext, a chosen report.txt becomes report.txt.ext and a bare Activity
            // becomes Activity.ext. The comparison is case-sensitive, so a name ending in the
            // extension with different letter case also gets it appended.
            if((fileExt == null) || (!fileExt.equals(ext))) {
                file =  new File(file.toString().concat(".").concat(ext));
            }

            // Overwrite confirmation is checked on the adjusted file name. Only an explicit Yes
            // proceeds with the save.
            if(file.exists()){
                String warningTitle = MessageUtils.lookupMessage("saveActivityDataWizard.overwriteOption.title");
                String warningText = MessageUtils.formatMessage("saveActivityDataWizard.overwriteOption.text", file.getName());

                rc = JOptionPane.showConfirmDialog(
                    parent,
                    warningText,
                    warningTitle,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);

                if(rc != JOptionPane.YES_OPTION)
                    return;
            }

            //Save the activity settings to the file.
            boolean saved = Application.getInstance().getGui().getActivities().getActivityData().getActivityConfiguration().saveSettingsToFile(file);
            // A false result from saveSettingsToFile shows an error dialog parented to the chooser
            // and leaves the stored default directory unchanged.
            if(!saved){
                title = MessageUtils.lookupMessage("error.cannotSaveActivitySettings.title");
                String msg = MessageUtils.lookupMessage("error.cannotSaveActivitySettings.text");
                JOptionPane.showMessageDialog(
                                    chooser,
                                    msg,
                                    title,
                                    JOptionPane.ERROR_MESSAGE);
            }
            else{
                // The parent is taken from the user's original selection. Appending the extension
                // changes only the name, so this is the folder the file was written to.
                setDefaultSaveActivitySettingsDirectory(chooser.getSelectedFile().getParentFile());
            }
        }
    }

    /**
     * Both helpers pass the currently selected class period to the property manager along with the
     * directory lookup or update.
     */
    private void setDefaultSaveActivitySettingsDirectory(File dir){
        Application app = Application.getInstance();
        ClassPeriod selection = app.getAppSelectionManager().getSelectedClassPeriod();
        app.getPropertyManager().setDefaultSaveActivitySettingsDirectory(selection, dir);        
    }
    
    private File getDefaultSaveActivitySettingsDirectory(){
        Application app = Application.getInstance();
        ClassPeriod selection = app.getAppSelectionManager().getSelectedClassPeriod();
        return app.getPropertyManager().getDefaultSaveActivitySettingsDirectory(selection);        
    }
    
    /**
     * Update the enable state of this action based on activity state.
     */
    public void updateEnableState() {
        setEnabled(Application.getInstance().getGui().getActivities().getActivityState() == 1);
    }
}
