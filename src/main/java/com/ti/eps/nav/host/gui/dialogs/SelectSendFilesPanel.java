package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardPanel;
import com.ti.eps.nav.host.gui.utilities.CustomFileFilter;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Send wizard step choosing the host files to send: calculator files of the selected class's
 * calculator type, and .edc documents. Its result is the array of files chosen.
 */
public class SelectSendFilesPanel extends SimpleWizardPanel implements PropertyChangeListener {

    private final String title;
    private final JFileChooser chooser;
    private SimpleWizardDialog wizard;

    /** True if some of the files given at the start could not be sent. */
    private boolean initializedWithInvalidFiles;

    /**
     * @param files files to start with, e.g. dropped ones, or null; those that cannot be sent are
     *        left out.
     */
    public SelectSendFilesPanel(String title, List<File> files) {
        this.title = title;
        chooser = new JFileChooser();
        chooser.setControlButtonsAreShown(false);
        chooser.setMultiSelectionEnabled(true);
        // Folders are always shown so the user can browse; only files that pass canAcceptFile are
        // listed.
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || canAcceptFile(f);
            }

            public String getDescription() {
                return title;
            }
        });
        // With multi-selection on, the chooser reports changes through
        // SELECTED_FILES_CHANGED_PROPERTY.
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY, this);
        if (files != null) {
            List<File> valid = new ArrayList<File>();
            for (File f : files) {
                if (canAcceptFile(f)) {
                    valid.add(f);
                } else {
                    initializedWithInvalidFiles = true;
                }
            }
            if (!valid.isEmpty()) {
                // The chooser opens in the folder of the first acceptable file.
                chooser.setCurrentDirectory(valid.get(0).getParentFile());
            }
            // With no acceptable files this sets an empty selection.
            chooser.setSelectedFiles(valid.toArray(new File[valid.size()]));
        }
        add(chooser, BorderLayout.CENTER);
    }

    /**
     * @return true if the file is an .edc document or a calculator file of the selected class's
     *         calculator type.
     */
    public static boolean canAcceptFile(File file) {
        // Folders and files that no longer exist are refused, so a file removed after being
        // dropped is left out.
        if (!file.isFile()) {
            return false;
        }
        String extension = CustomFileFilter.getExtension(file);
        if (extension == null) {
            return false;
        }
        // An .edc document is accepted for any calculator type.
        if (extension.equalsIgnoreCase("edc")) {
            return true;
        }
        DBUSDataType[] types = DBUSDataType.findByExtension(extension);
        if (types != null) {
            for (int i = 0; i < types.length; i++) {
                // The file is accepted if any type with this extension belongs to the selected
                // class's calculator, not only the first type.
                if (Application.getDeviceCode().equals(types[i].getDeviceCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInitializedWithInvalidFiles() {
        return initializedWithInvalidFiles;
    }

    public String getTitle() {
        return title;
    }

    public void setWizard(SimpleWizardDialog wizard) {
        this.wizard = wizard;
    }

    public boolean canContinue() {
        // Every file is checked again on each call, so a file deleted since it was chosen no
        // longer counts.
        return getSelectedFiles().length > 0;
    }

    /**
     * @return the files chosen, a File[].
     * @throws CantContinueException if none is chosen.
     */
    public Object getResult() throws CantContinueException {
        File[] files = getSelectedFiles();
        if (files.length == 0) {
            throw new CantContinueException();
        }
        return files;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Before setWizard, or while this step is hidden, a selection change does not touch the
        // Next button.
        if (wizard != null && isVisible()) {
            wizard.setNextEnabled(canContinue());
        }
    }

    /**
     * The chooser's selection is filtered again, because the file filter only limits what the list
     * shows.
     */
    private File[] getSelectedFiles() {
        List<File> files = new ArrayList<File>();
        File[] selected = chooser.getSelectedFiles();
        for (int i = 0; i < selected.length; i++) {
            if (canAcceptFile(selected[i])) {
                files.add(selected[i]);
            }
        }
        return files.toArray(new File[files.size()]);
    }
}
