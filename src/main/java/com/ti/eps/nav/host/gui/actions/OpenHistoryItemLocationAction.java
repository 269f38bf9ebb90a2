/*
 * Opens the folder of a class queue history element in an external viewer program. A caller passes
 * the element to setClassQueueHistoryElement, which at once recomputes the enabled state from the
 * element's path and action code. actionPerformed then resolves the folder through pathToLocation
 * and launches the program named by the history.viewer system property, with that folder's
 * absolute path as its one argument.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.ErrorUtils;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenHistoryItemLocationAction extends BaseAbstractAction {
    private static final Logger log = Logger.getLogger("action.history.openLocation");

	public OpenHistoryItemLocationAction() {
		super("action.history.openLocation");
	}

	public void setClassQueueHistoryElement(ClassQueueHistoryElement historyElement) {
		this.historyElement = historyElement;
                updateEnabledState();
	}

	/**
	 * Returns the path itself when it names an existing directory and its parent otherwise, so
	 * /data/p1/quiz.tns gives /data/p1. A null element or a null or blank path gives null, and so
	 * does a bare name with no parent.
	 */
	public File pathToLocation() {
            File target = null;

            if(historyElement != null) {
                if(null != historyElement.getPathFilename() && 0 != historyElement.getPathFilename().trim().length()) {
                    target = new File(historyElement.getPathFilename());
                    if((null != target) && (!target.isDirectory()))
                        target = target.getParentFile();
                }
            }
            return target;
	}

        @Override
	public void actionPerformed(ActionEvent e) {
		if(!isEnabled())
			return;

		File dir = pathToLocation();
            try {
                // Passing an argument array keeps the folder path as a single argument even if it
                // contains spaces. Any exception while building or running the command is shown to
                // the user and logged.
                String cmd[] = new String[] { System.getProperty("history.viewer"), dir.getAbsolutePath() };

                if(log.isLoggable(Level.FINEST))
                    log.finest(Arrays.asList(cmd).toString());

                Runtime.getRuntime().exec(cmd);
            } catch(Exception ex) {
                ErrorUtils.showError("error.history.viewer", ex);
                log.log(Level.WARNING, "error launching viewer", ex);
            }

	}

        /**
         * The rule depends on the element's action code. For 1 the parent folder must exist, for
         * -1 the file itself must exist, and 0 uses the block below; any other code leaves the
         * action disabled.
         */
        public void updateEnabledState() {
            boolean enable = false;

            if(historyElement != null) {
                if(null != historyElement.getPathFilename()) {
                    File f = new File(historyElement.getPathFilename());
                    switch(historyElement.getAction()) {

                        case 1:
                            enable = (null != f.getParentFile()) && (null != f.getParentFile()) && f.getParentFile().exists();
                            break;

                        case -1:
                            enable = f.exists();
                            break;

                        case 0:
                            {
                                String tempDir = System.getProperty("java.io.tmpdir");
                                File tempdir = new File(tempDir);
                                // A bare filename with no parent leaves the action disabled.
                                if(null == f.getParent()) {
                                    enable = false;
                                    break;
                                }
                                File fParent = new File(f.getParent());
                                // A file whose parent is the JVM temporary directory keeps the
                                // action disabled.
                                if(fParent.getAbsolutePath()
                                          .equals(tempdir.getAbsolutePath())) {
                                    enable = false;
                                    break;
                                }

                                enable = f.exists();
                                // When the file is missing and the object name ends in .edc in any
                                // letter case, the object name joined to the same parent folder is
                                // tried instead.
                                if((!enable) && historyElement.getObjectName().toString().toLowerCase().endsWith(".edc")) {
                                    String fn = fParent.getAbsolutePath() + '/' + historyElement.getObjectName();
                                    f = new File(fn);
                                    enable = f.exists();
                                }
                            }
                            break;
                    }
                }
            }
            setEnabled(enable);
        }

	private ClassQueueHistoryElement historyElement;
}
