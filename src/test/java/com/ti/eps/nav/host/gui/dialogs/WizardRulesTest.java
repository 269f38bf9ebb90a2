package com.ti.eps.nav.host.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.WindowSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules the dialogs apply to what the user chose.
 */
public class WizardRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backgroundImageWizardIsNotConfirmedWithoutAPicture() throws Exception {
        LoadBackgroundImageWizard wizard = new LoadBackgroundImageWizard(null, false);
        // With no file selected, OK leaves the wizard unconfirmed (status 0) and holding no image.
        wizard.getOKAction().actionPerformed(null);
        assertEquals(0, wizard.getStatus());
        assertNull(wizard.getBackgroundImage());

        File picture = folder.newFile("dot.png");
        // A real 3x2 PNG, so ImageIO can read it; the width of 3 is checked below.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
        JFileChooser chooser = findChooser(wizard.getContentPane());
        chooser.setCurrentDirectory(folder.getRoot());
        chooser.setSelectedFile(picture);
        wizard.getOKAction().actionPerformed(null);
        assertEquals(1, wizard.getStatus());
        assertEquals(3, wizard.getBackgroundImage().getWidth(null));
        assertNotNull(wizard.getDirectory());
    }

    @Test
    public void backgroundImageWizardWarnsOfAFileThatIsNotAPicture() throws Exception {
        final LoadBackgroundImageWizard wizard = new LoadBackgroundImageWizard(null, false);
        File notes = folder.newFile("notes.png");
        // Named .png but holding text, so only reading its content shows it is not a picture.
        Files.write(notes.toPath(), "not a picture".getBytes("US-ASCII"));
        JFileChooser chooser = findChooser(wizard.getContentPane());
        chooser.setCurrentDirectory(folder.getRoot());
        chooser.setSelectedFile(notes);
        // An array so the timer's lambda can hand back the warning's title.
        final String[] warning = new String[1];
        // Closes the warning, which is modal, once it shows.
        Timer closer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w != wizard && w.isShowing()) {
                    warning[0] = ((JDialog) w).getTitle();
                    w.dispose();
                }
            }
        });
        closer.start();
        // Returns only once the modal warning is closed, which the running timer does.
        wizard.getOKAction().actionPerformed(null);
        // Stopped here so the timer cannot close dialogs of later tests.
        closer.stop();
        assertEquals(MessageUtils.lookupMessage("imagePicker.imageLoadFailureDialog.title"), warning[0]);
        assertEquals(0, wizard.getStatus());
        assertNull(wizard.getBackgroundImage());
    }

    @Test
    public void cancelInTheChooserDoesNotConfirmTheWizard() {
        // The chooser's own cancel and approve act for the wizard, with no OK pressed.
        SaveDataWizard wizard = new SaveDataWizard(null, false);
        JFileChooser chooser = findChooser(wizard.getContentPane());
        chooser.setCurrentDirectory(folder.getRoot());
        // Escape in the chooser
        chooser.cancelSelection();
        assertEquals(0, wizard.getStatus());
        // Enter or a double-click in the chooser
        chooser.approveSelection();
        assertEquals(1, wizard.getStatus());
    }

    @Test
    public void classPeriodTakesTheDeviceTypeOfTheNameChosen() {
        DeviceTypeComboBox box = new DeviceTypeComboBox();
        for (int type = 0; type < 2; type++) {
            box.setDeviceType(type);
            // The period is built from the box's shown name, which must map back to the same
            // device type, for types 0 and 1.
            ClassPeriodElement element = new ClassPeriodElement("Algebra", box.getSelectedItem().toString());
            assertEquals(type, element.getDeviceTypeID());
            assertEquals(type, box.getSelectedDeviceType());
        }
    }

    @Test
    public void windowSettingsKeepTheirBoundsInACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // German writes decimals with a comma, so the bounds must survive being shown in the
        // dialog and parsed back on OK.
        Locale.setDefault(Locale.GERMANY);
        try {
            WindowSettings settings = new WindowSettings();
            // A negative fraction, a large value and a small one, each of which comma decimals or
            // grouping could alter.
            settings.setWindowBounds(-10.5, 1.0E7, -1234.5, 0.0001);
            WindowSettingsDialog dialog = new WindowSettingsDialog(null, settings);
            dialog.getOKAction().actionPerformed(null);
            assertEquals(1, dialog.getStatus());
            assertEquals(-10.5, settings.getXMin(), 0);
            assertEquals(1.0E7, settings.getXMax(), 0);
            assertEquals(-1234.5, settings.getYMin(), 0);
            assertEquals(0.0001, settings.getYMax(), 0);
        } finally {
            // Restores the default so later tests do not run in the German locale.
            Locale.setDefault(locale);
        }
    }

    /**
     * Depth-first through nested containers; returns the first chooser found, or null if there is
     * none.
     */
    private static JFileChooser findChooser(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JFileChooser) {
                return (JFileChooser) c;
            }
            if (c instanceof Container) {
                JFileChooser found = findChooser((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
