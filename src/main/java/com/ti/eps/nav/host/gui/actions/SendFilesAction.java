/*
 * Queues files to be sent to students of the current class session. A two-page wizard collects
 * files and recipients, optionally starting from files supplied by the caller. The chosen files
 * are handed to the session's queue manager under each recipient's user name, possibly several
 * times over. Enablement tracks whether a class session is open, and both the send path and the
 * file check consult it first.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.ParticipantPickerPanel;
import com.ti.eps.nav.host.gui.dialogs.SelectSendFilesPanel;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardPanel;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SendFilesAction extends BaseAbstractAction {
    private static final Logger logger = Logger.getLogger(SendFilesAction.class.getName());

    /** Creates a SendFilesAction with icons */
    public SendFilesAction() {
        super("action.sendFiles", GuiUtils.createImageIcon("sendToClass16.gif"), GuiUtils.createImageIcon("sendToClass24.gif"));
        putValue("LargeIcon", GuiUtils.createImageIcon("sendToClass64.png"));
    }

    /** Send files when called */
    public void actionPerformed(ActionEvent e) {
        sendFiles();
    }
    
    /** Shows the send wizard without any preselected files */
    private void sendFiles() {
        sendFiles(null);
    }

    /**Sends files from a list of files, letting the user pick files and students in a wizard */
    public void sendFiles(List<File> files) {
        // Because this method is public it can be called while the action is disabled; a beep then
        // replaces the wizard.
        if (!isEnabled()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        
        Application app = Application.getInstance();
        
        JFrame frame = app.getGui().getAppFrame();
        ClassSession cs = ClassSession.getCurrent();
        if (cs == null) {
            logger.log(Level.WARNING,"no class in session");
            return;
        }
        
        // Recipients are offered from the period of the class actually in session, not from the
        // app's selected period.
        ClassPeriod period = ClassSession.getCurrent().getPeriod();
        if (period == null) {
            logger.log(Level.WARNING,"no current class period");
            return;
        }
        Person[] previouslySelectedPerson = app.getAppSelectionManager().getSelectedPersons();
        
        SimpleWizardPanel filePanel = new SelectSendFilesPanel(
                MessageUtils.lookupMessage("sendWizard.selectFiles.title"), files);
        ParticipantPickerPanel studentPanel = new ParticipantPickerPanel(
                period, previouslySelectedPerson, false, true);
        
        studentPanel.setForceText(MessageUtils.lookupMessage("sendWizard.selectStudents.force.text"));
        studentPanel.setTitle(MessageUtils.lookupMessage("sendWizard.selectStudents.title"));

        // The file panel judges the supplied files when it is built, so the warning about invalid
        // files appears before the wizard itself.
        if (((SelectSendFilesPanel)filePanel).isInitializedWithInvalidFiles()) {
            JOptionPane.showMessageDialog(
                    frame,
                    MessageUtils.lookupMessage("warning.queueInvalidFiles.text"),
                    MessageUtils.lookupMessage("warning.queueInvalidFiles.title"),
                    JOptionPane.WARNING_MESSAGE);
        }

        Object[] wizardResults;
        // Without supplied files the wizard gets just its two pages; with supplied files the
        // student panel is also passed as an extra argument to showWizard.
        if (files == null) {
            wizardResults = SimpleWizardDialog.showWizard(frame,
                    new SimpleWizardPanel[] {
                            filePanel,
                            studentPanel});
        } else {
            wizardResults = SimpleWizardDialog.showWizard(frame,
                    new SimpleWizardPanel[] {
                            filePanel,
                            studentPanel},
                    studentPanel);            
        }
        
        // An empty result array stands for cancellation, so nothing is queued.
        if (wizardResults.length == 0) {
            logger.fine("User selected cancel");
            return;
        }

        // The first result belongs to the first page, the file panel, and is read as the chosen
        // files; recipients come from the student panel directly.
        File[] selectedFiles = (File[]) wizardResults[0];
        Person[] people = studentPanel.getBiasedPersonSelection(ClassSession.getCurrent());
        if (selectedFiles != null && people != null) {
            int repeat = studentPanel.getRepeatCount();
            // Each pass queues the whole batch again, but only the last pass carries the forced
            // flag: with a repeat count of 3 and forcing on, passes 0 and 1 are unforced and pass
            // 2 is forced. A count of 0 or less queues nothing.
            for (int i = 0; i < repeat; ++i) {
                queueFiles(selectedFiles, people, (i == repeat-1) && studentPanel.isForced());
            }
        }
    }

    /**Enables sending files while a class session is open */
    public void updateEnableState() {
        setEnabled(ClassSession.getCurrent() != null); 
    }
     
    /**Checks if files in a list of files provided by the user are usable */
    public boolean isEnabled(List<File> files) {
    	if (!isEnabled()) {
    		return false;
    	}
    	// One acceptable file is enough to return true; an empty list returns false.
    	for (File f : files) {
    		if (SelectSendFilesPanel.canAcceptFile(f)) {
    			return true;
    		}
    	}
    	return false;
    }

    /**Queues files that have been selected 
     * @param files	The files to send
     * @param people	The students to send files to
     * @param forced	Whether the queued files are forced
     */
    private void queueFiles(File[] files, Person[] people, boolean forced) {
        // One user name per person, in selection order; duplicate people give duplicate names.
        ArrayList<String> userNames = new ArrayList<String>();
        for (int i = 0; i < people.length; ++i) {
            userNames.add(people[i].getUserInfo().getUserName());
        }
        ClassSession.getCurrent().getQueueManager().addToQueue(files, userNames, forced);
    }
}
