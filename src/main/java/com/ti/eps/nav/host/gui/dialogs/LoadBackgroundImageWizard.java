package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.awt.imageIO.ImageReaderWriter;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;
import com.ti.eps.nav.host.gui.utilities.preview.FilePreview;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * One-step wizard choosing a picture to show behind the graph, with a preview. OK reads the
 * picture; without a picture chosen, or with one that cannot be read, the wizard stays open.
 */
public class LoadBackgroundImageWizard extends WizardDialog {
    private static final Logger logger = Logger.getLogger(LoadBackgroundImageWizard.class.getName());

    private final FileChooserPanel panel;
    private Image backgroundImage;

    public LoadBackgroundImageWizard(JFrame owner, boolean modal) {
        super(owner, modal);
        panel = new FileChooserPanel(MessageUtils.lookupMessage("imagePicker.pictureGroup.title"));
        panel.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The preview is tied to this panel's own chooser so that it follows the file highlighted
        // there.
        panel.setAccessory(new FilePreview(panel.getFileChooser()));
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
     * @return the picture read when the wizard was confirmed, or null.
     */
    public Image getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    public boolean ok() {
        File file = panel.getSelectedFile();
        // isFile also rejects a typed name that does not exist and a directory.
        if (file == null || !file.isFile()) {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
        try {
            // Any exception from the read counts as unreadable, not only IOException.
            // backgroundImage changes only when the read succeeds.
            backgroundImage = ImageReaderWriter.read(file);
        } catch (Exception e) {
            // The cause is logged only at FINE, so the user sees just the warning dialog below.
            logger.log(Level.FINE, "can't read " + file, e);
            JOptionPane.showMessageDialog(this,
                MessageUtils.lookupMessage("imagePicker.imageLoadFailureDialog.text"),
                MessageUtils.lookupMessage("imagePicker.imageLoadFailureDialog.title"),
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Reached only after a successful read, so a wizard closed by OK always has a picture to
        // return.
        return super.ok();
    }
}
