package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;
import com.ti.eps.nav.host.gui.utilities.CustomFileFilter;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * One-step wizard choosing list files of the selected class's calculator to load into the
 * activity. It cannot be confirmed without a file chosen.
 */
public class LoadActivityDataWizard extends WizardDialog {

    private final FileChooserPanel panel;

    public LoadActivityDataWizard(JFrame owner, boolean modal) {
        super(owner, modal);
        panel = new FileChooserPanel(MessageUtils.lookupMessage("action.loadActivityData.desc"));
        panel.setFileSelectionMode(JFileChooser.FILES_ONLY);
        panel.setMultiSelectionEnabled(true);
        DBUSDeviceCode devCode = Application.getDeviceCode();
        // The extension comes from the "Real List" data type of the device code read here, so the
        // filter is fixed when the wizard is built and does not follow a later device change.
        String extension = TiCalc.findDataType(devCode, "Real List").getExtension();
        CustomFileFilter filter = new CustomFileFilter(extension,
            MessageUtils.lookupMessage("action.loadActivityData.desc") + " (*." + extension + ")");
        panel.getFileChooser().setFileFilter(filter);
        addWizardPanel(panel);
    }

    public void setCurrentDirectory(File directory) {
        panel.setCurrentDirectory(directory);
    }

    /**
     * @return the folder the chooser shows.
     */
    public File getDirectory() {
        return panel.getSelectedDirectory();
    }

    /**
     * @return the device files read from the files chosen.
     * @throws IOException if one of them is not a device file.
     */
    public Object[] getSelectedData() throws IOException {
        // Files are parsed in the order chosen, so data[i] belongs to files[i]; the first file
        // that fails stops the loop and no partial array is returned.
        File[] files = panel.getSelectedFiles();
        Object[] data = new Object[files.length];
        for (int i = 0; i < files.length; i++) {
            data[i] = TiCalc.parseDeviceFile(files[i]);
        }
        return data;
    }

    @Override
    public boolean ok() {
        // An empty selection beeps and keeps the wizard open instead of closing with nothing to
        // load.
        if (panel.getSelectedFiles().length == 0) {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
        return super.ok();
    }
}
