package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * One-step wizard choosing the folder to save lists in, as list files of the selected class's
 * calculator named after the lists. Files already there are replaced only if the user agrees.
 */
public class SaveDataWizard extends WizardDialog {

    private final FileChooserPanel panel;
    private String[] saveNames = new String[0];
    private Object[] saveObjects = new Object[0];

    public SaveDataWizard(JFrame owner, boolean modal) {
        super(owner, modal);
        panel = new FileChooserPanel(MessageUtils.lookupMessage("action.saveSelectedData.desc"));
        addWizardPanel(panel);
    }

    public void setCurrentDirectory(File directory) {
        panel.setCurrentDirectory(directory);
    }

    /**
     * @param names the names of the lists.
     * @param lists the lists, one per name.
     */
    public void setDataToSave(String[] names, Object[] lists) {
        // Every list is saved with the extension of the current calculator's Real List type,
        // whatever the list holds.
        String extension = TiCalc.findDataType(Application.getDeviceCode(), "Real List").getExtension();
        saveNames = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // For example a list named L1 becomes "L1." followed by that extension; the dot is
            // always added.
            saveNames[i] = names[i] + "." + extension;
        }
        // The lists are kept as given. Names and lists must have the same length and order,
        // because getSaveNames and getSaveObjects are paired by index.
        saveObjects = lists;
    }

    /**
     * @return the folder chosen.
     */
    public File getDirectory() {
        File selected = panel.getSelectedFile();
        // A folder selected in the chooser is the target; otherwise the chooser's current folder
        // is used.
        return (selected != null && selected.isDirectory()) ? selected : panel.getSelectedDirectory();
    }

    /**
     * @return the file names to save the lists under, one per list.
     */
    public String[] getSaveNames() {
        return saveNames;
    }

    public Object[] getSaveObjects() {
        return saveObjects;
    }

    /**
     * Asks before each file that would be replaced; a no keeps the wizard open.
     */
    @Override
    public boolean ok() {
        for (int i = 0; i < saveNames.length; i++) {
            File file = new File(getDirectory(), saveNames[i]);
            // Closing the confirm box gives CLOSED_OPTION, which is not YES_OPTION, so it counts
            // as a no.
            if (file.exists() && JOptionPane.showConfirmDialog(this,
                    MessageUtils.formatMessage("saveActivityDataWizard.overwriteOption.text", file.getName()),
                    MessageUtils.lookupMessage("saveActivityDataWizard.overwriteOption.title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        // Reached only when every existing file was approved or no file existed.
        return super.ok();
    }
}
