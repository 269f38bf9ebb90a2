/*
 * Runs a two-step wizard (device files, students) and queues delete commands on the current class
 * session's queue manager. actionPerformed repeats queueDeleteFiles for the requested count,
 * forcing only the last one. It then renames any EDC recent-file entries to their use-file appvar
 * names in place and queues one more unforced delete for them. updateEnableState keeps the action
 * enabled only while a class session exists, which the session lookups in actionPerformed rely on.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.DeviceFileSelection;
import com.ti.eps.nav.host.gui.dialogs.ParticipantPickerPanel;
import com.ti.eps.nav.host.gui.dialogs.RecentFileSelection;
import com.ti.eps.nav.host.gui.dialogs.SelectDeviceFilesPanel;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardPanel;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.queue.QueueException;
import com.ti.eps.nav.host.model.queue.RestrictedFileException;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.util.EdcUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * Wizard functionality to delete files on students
 */
public class DeleteFilesAction extends BaseAbstractAction
{
	private static final Logger logger = Logger.getLogger(DeleteFilesAction.class.getName());
	public DeleteFilesAction()
	{
		super("action.deleteFiles",
		        GuiUtils.createImageIcon("deleteFromClass16.gif"),
		        GuiUtils.createImageIcon("deleteFromClass24.gif"));
		putValue("LargeIcon",
		        GuiUtils.createImageIcon("deleteFromClass64.png"));
	}

	public void actionPerformed(ActionEvent event)
	{
	    Application app = Application.getInstance();
	    JFrame appFrame = app.getGui().getAppFrame();
	    // ClassSession.getCurrent() is dereferenced without a null check; this relies on
	    // updateEnableState disabling the action when no session exists.
	    ClassPeriod classPeriod = ClassSession.getCurrent().getPeriod();
	    Student[] selectedStudents = app.getAppSelectionManager().getSelectedStudents();

		SelectDeviceFilesPanel selectFilesPanel = new SelectDeviceFilesPanel(true);
		ParticipantPickerPanel deleteStudentsPanel =
			new ParticipantPickerPanel(classPeriod, selectedStudents);

		selectFilesPanel.setTitle(MessageUtils.lookupMessage("deleteWizard.selectDeviceFiles.title"));
		deleteStudentsPanel.setTitle(MessageUtils.lookupMessage("deleteWizard.selectStudents.title"));
		// Replaces the picker's force checkbox label with delete-specific text.
		deleteStudentsPanel.setForceText(MessageUtils.lookupMessage("selectParticipantsDialog.force.delete.text"));

		Object rv[] = SimpleWizardDialog.showWizard(appFrame,
			new SimpleWizardPanel[] { selectFilesPanel, deleteStudentsPanel });

		// An empty result array means the wizard was cancelled.
		if (rv.length == 0)
		{
			logger.fine("User selected cancel in delete Files Action");
			return;
		}

		DeviceFileSelection deviceFiles[] = (DeviceFileSelection[])rv[0];
		// Students come from the picker panel itself; the wizard result is used only for the file
		// list.
		Person[] students = deleteStudentsPanel.getBiasedPersonSelection(ClassSession.getCurrent());

		try
		{
			int count = deleteStudentsPanel.getRepeatCount();
			// Example: with a count of 2 and forcing requested, i = 0 is unforced and i = 1 is
			// forced.
			for (int i = 0; i < count; i++)
			{
				queueDeleteFiles(
					deviceFiles,
					students,
					i == count - 1 && deleteStudentsPanel.isForced()); // force the last one only
			}

			// also delete the use file of recently collected EDC files
			ArrayList listToDelete = new ArrayList();
			for (int i = 0; i <deviceFiles.length; i++)
			{
        if (deviceFiles[i] instanceof RecentFileSelection)
        {
          if (((RecentFileSelection)deviceFiles[i]).isEdcFile())
          {
            // Derives the use-file name from the entry's current name, and does so only after the
            // main deletes above were queued with the same objects.
            String usefile = EdcUtil.getUseFileAppVarName(deviceFiles[i].getName().toAscii());
            logger.finest("Found usefile name:" + usefile);
            deviceFiles[i].setName(usefile);
            listToDelete.add(deviceFiles[i]);
          }
        }
			}
	      // Skips the extra queue call when no EDC recent files were selected.
	      if (listToDelete.size() > 0)
	      {
	        RecentFileSelection[] recentToDelete = (RecentFileSelection[])listToDelete.toArray(new RecentFileSelection[listToDelete.size()]);
		        queueDeleteFiles(
        			recentToDelete,
        			students,
        			false); // not forced
	      }

		}
		catch (RestrictedFileException rfe)
		{
			// A restricted file stops the remaining queueing and names the offending file in the
			// error.
			ErrorUtils.showError("error.queue.delete.restricted",
					rfe.getDeviceFile().getName(),
					rfe);
		}
		catch (QueueException qe)
		{
			// Any other queue failure is logged and shown with a generic message.
			logger.log(Level.WARNING, "can't queue delete", qe);
			ErrorUtils.showError("error.queue.delete.unknown", qe);
		}
	}

	public void updateEnableState()
	{
		ClassSession session = ClassSession.getCurrent();
		this.setEnabled(session != null);
	}

	/**
	 * Queue up the Delete Files action
	 * @param deviceFiles files the students should delete
	 * @param students the students from which the files will be deleted from
	 * @param forced if this delete is forced
	 * @throws QueueException indicates the delete files are restricted or unknown problem
	 */
	 private void queueDeleteFiles(DeviceFileSelection[] deviceFiles, Person[]
	students, boolean forced)
		throws QueueException
	{
		// Wraps the student array as a list for the queue manager; a failure surfaces as
		// QueueException to the caller.
		ClassSession.getCurrent().getQueueManager().
		    addDeleteActionToQueue(
			    deviceFiles,
			    Arrays.asList(students),
			    forced);
	}

}
