/*
 * Runs a three-step wizard (device files, students, destination directory) and turns the answers
 * into collect commands on the current class session's queue manager, optionally followed by
 * delete commands for the same files. actionPerformed reads the chosen files and directory from
 * the wizard's result array and the students from the picker panel. It then calls
 * queueCollectFiles once per requested repetition, forcing only the last one. queueCollectFiles
 * rewrites the names of EDC recent-file entries in place before queueing, so the same
 * DeviceFileSelection objects carry changed names into the later delete steps. updateEnableState
 * keeps the action enabled only while a class session exists, which the session lookups in
 * actionPerformed rely on.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.DeviceFileSelection;
import com.ti.eps.nav.host.gui.dialogs.ParticipantPickerPanel;
import com.ti.eps.nav.host.gui.dialogs.RecentFileSelection;
import com.ti.eps.nav.host.gui.dialogs.SelectDeviceFilesPanel;
import com.ti.eps.nav.host.gui.dialogs.SelectDirectoryPanel;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardPanel;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.queue.QueueException;
import com.ti.eps.nav.host.model.queue.RestrictedFileException;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.util.EdcUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * Wizard functionality to collect files from the classroom
 */
public class CollectFilesAction extends BaseAbstractAction
{
	private static final Logger logger = Logger.getLogger(CollectFilesAction.class.getName());

	/**
	 * Registers the message key with 16 and 24 pixel icons, and adds a 64 pixel image under the
	 * "LargeIcon" key.
	 */
	public CollectFilesAction()
	{
		super("action.collectFiles",
            GuiUtils.createImageIcon("getFromClass16.gif"),
            GuiUtils.createImageIcon("getFromClass24.gif"));

        putValue("LargeIcon",
            GuiUtils.createImageIcon("getFromClass64.png"));
	}

	public void actionPerformed(ActionEvent event)
	{
	  Application app = Application.getInstance();
	  JFrame appFrame = app.getGui().getAppFrame();
	  // ClassSession.getCurrent() is dereferenced without a null check; this relies on the action
	  // being disabled by updateEnableState whenever no session is running.
	  ClassPeriod classPeriod = ClassSession.getCurrent().getPeriod();
	  Person[] selectedStudents = app.getAppSelectionManager().getSelectedPersons();

		SelectDeviceFilesPanel selectFilesPanel =
			new SelectDeviceFilesPanel();
		ParticipantPickerPanel collectStudentsPanel =
			new ParticipantPickerPanel(classPeriod, selectedStudents,true, true);
		SelectDirectoryPanel selectDirPanel =
			new SelectDirectoryPanel(MessageUtils.lookupMessage("collectWizard.selectDirectory.title"));

		selectFilesPanel.setTitle(MessageUtils.lookupMessage("collectWizard.selectDeviceFiles.title"));
		collectStudentsPanel.setTitle(MessageUtils.lookupMessage("collectWizard.selectStudents.title"));

		// The wizard returns one entry per panel in panel order, or an empty array on cancel.
		Object rv[] = SimpleWizardDialog.showWizard(appFrame,
			new SimpleWizardPanel[] { selectFilesPanel,
					collectStudentsPanel,
					selectDirPanel });

		// if rv.length was 0 then the user cancelled
		if (rv.length == 0)
		{
			logger.fine("User selected cancel");
			return;
		}

		// rv[0] comes from the file panel and rv[2] from the directory panel; the students are
		// read from the picker panel itself rather than from rv[1].
		DeviceFileSelection deviceFiles[] = (DeviceFileSelection[])rv[0];
		Person[] students = collectStudentsPanel.getBiasedPersonSelection(ClassSession.getCurrent());
		File collectDestinationDir = (File)rv[2];

    try
		{
			// Example: with a repeat count of 3 and forcing requested, i = 0 and 1 queue unforced
			// collects and only i = 2 is forced; a count of 0 queues no collect, but the delete
			// below can still be queued.
			int count = collectStudentsPanel.getRepeatCount();
			for (int i = 0; i < count; i++)
			{
				queueCollectFiles(
					deviceFiles,
					students,
					collectDestinationDir,
					i == count - 1 && collectStudentsPanel.isForced()); // force the last one only
			}
			// At this point EDC entries still hold the use-file names set by queueCollectFiles, so
			// the first delete targets those names.
			if (collectStudentsPanel.isDeleted())
			{
				// queue a delete of the collected files after the collect
				ClassSession.getCurrent().getQueueManager().addDeleteActionToQueue(
					deviceFiles,
					Arrays.asList(students),
					false);
				// also delete the original vars of EDC files
				ArrayList listToDelete = new ArrayList();
				// Renames the same EDC entries back to their var names so the second delete
				// targets the original variables.
				for (int i = 0; i <deviceFiles.length; i++)
				{
				  if (deviceFiles[i] instanceof RecentFileSelection)
				  {
				    if (((RecentFileSelection)deviceFiles[i]).isEdcFile())
				    {
				      deviceFiles[i].setName(((RecentFileSelection)deviceFiles[i]).getVarName());
				      listToDelete.add(deviceFiles[i]);
				    }
				  }
				}
        // Skips the second delete when the selection contained no EDC recent files.
        if (listToDelete.size() > 0)
        {
          RecentFileSelection[] recentToDelete = (RecentFileSelection[])listToDelete.toArray(new RecentFileSelection[listToDelete.size()]);
          ClassSession.getCurrent().getQueueManager().addDeleteActionToQueue(
            recentToDelete,
            Arrays.asList(students),
            false);
        }
			}
		}
		catch (RestrictedFileException rfe)
		{
			// A restricted file stops the remaining queueing and reports the offending file by
			// name.
			ErrorUtils.showError("error.queue.collect.restricted",
					new Object[] { rfe.getDeviceFile().getName() },
					rfe);
		}
		catch (QueueException qe)
		{
			// Any other queue failure is logged and shown with a generic message.
			logger.log(Level.WARNING, "can't queue collect", qe);
			ErrorUtils.showError("error.queue.collect.unknown",qe);
		}
	}

	public void updateEnableState()
	{
		ClassSession session = ClassSession.getCurrent();
		this.setEnabled(session != null);
	}

	/**
	 * Queue up the Collect Files Command
	 * @param deviceFiles device files to collect
	 * @param selectedPersons the collection of selected students
	 * @param collectDestinationDir directory where the files should be written to
	 * @param forced should the collect be forced
	 * @throws QueueException
	 */
	 private void queueCollectFiles(
  									DeviceFileSelection[] deviceFiles,
  									Person[] selectedPersons,
  									File collectDestinationDir,
  									boolean forced)
	  throws QueueException
	{
	  for (int i = 0; i < deviceFiles.length; i++)
    {
      if (deviceFiles[i] instanceof RecentFileSelection)
      {
        if (((RecentFileSelection)deviceFiles[i]).isEdcFile())
        {
          // Resetting to the var name first means every repetition derives the use-file name from
          // the same base instead of from the previous result.
          deviceFiles[i].setName(((RecentFileSelection)deviceFiles[i]).getVarName());
          String usefileAppVar = EdcUtil.getUseFileAppVarName(deviceFiles[i].getName().toAscii());
          logger.finest("Found usefile name:" + usefileAppVar);
          deviceFiles[i].setName(usefileAppVar);
        }
      }
    }
    String[] destDir = new String[deviceFiles.length];

    for (int i = 0; i < deviceFiles.length; i++)
    {
      // "PromptedCollect" files get the bare directory; all others get the directory plus
      // File.separator plus the literal pattern, e.g. "/tmp/out" becomes
      // "/tmp/out/{5}_{6}-{2}.{4}".
      if ("PromptedCollect".equals(deviceFiles[i].getDataType()))
      {
        destDir[i] = collectDestinationDir.getAbsolutePath();
      }
      else
      {
        destDir[i]= collectDestinationDir.getAbsolutePath() + File.separator +
                        "{5}_{6}-{2}.{4}";

      }
    }
		// destDir is parallel to deviceFiles: destDir[i] is the target for deviceFiles[i].
		ClassSession.getCurrent().getQueueManager().addCollectActionToQueue(
  		    deviceFiles,
  		    Arrays.asList(selectedPersons),
  		    destDir,
  		    forced);
	}

}
