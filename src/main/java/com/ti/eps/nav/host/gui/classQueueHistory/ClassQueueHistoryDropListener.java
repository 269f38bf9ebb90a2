/*
 * Accepts drags of file lists as copies only while the send-files action is enabled, and on a drop
 * hands the files to that action's send wizard. dragEnter and dragOver share one check, so the
 * drag feedback follows the action's state during the whole drag.
 */
package com.ti.eps.nav.host.gui.classQueueHistory;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.actions.ActionManager;
import com.ti.eps.nav.host.gui.actions.SendFilesAction;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Files dropped on the window are sent to the class: the send wizard opens with them. Drags are
 * refused while sending is not possible (no class session).
 */
public class ClassQueueHistoryDropListener extends DropTargetAdapter {
	private static final Logger LOG = Logger.getLogger(ClassQueueHistoryDropListener.class.getName());

	@Override
	public void dragEnter(DropTargetDragEvent e) {
		check(e);
	}

	@Override
	public void dragOver(DropTargetDragEvent e) {
		check(e);
	}

	private void check(DropTargetDragEvent e) {
		if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && sendFilesAction().isEnabled()) {
			e.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			e.rejectDrag();
		}
	}

	public void drop(DropTargetDropEvent e) {
		if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			e.rejectDrop();
			return;
		}
		// The drop must be accepted before its transferable data is read.
		e.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			final List<File> files = files(e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
			// The drop is marked finished before the wizard is scheduled, so the drag source is
			// not left waiting on the modal dialog.
			e.dropComplete(true);
			// the wizard is modal: it opens once the drop has finished
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					sendFilesAction().sendFiles(files);
				}
			});
		} catch (Exception ex) {
			// If reading the file list fails, the drop is reported as failed and no wizard opens.
			LOG.log(Level.WARNING, "can't read the dropped files", ex);
			e.dropComplete(false);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<File> files(Object data) {
		// Data of the file list flavor is a java.util.List of File objects, so this unchecked cast
		// holds for it.
		return (List<File>) data;
	}

	private static SendFilesAction sendFilesAction() {
		return (SendFilesAction) Application.getInstance().getActionManager().getAction(ActionManager.SEND_FILES_ACTION);
	}
}
