package com.ti.eps.nav.host.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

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
        wizard.getOKAction().actionPerformed(null);
        assertEquals(0, wizard.getStatus());
        assertNull(wizard.getBackgroundImage());

        File picture = folder.newFile("dot.png");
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
    public void classPeriodTakesTheDeviceTypeOfTheNameChosen() {
        DeviceTypeComboBox box = new DeviceTypeComboBox();
        for (int type = 0; type < 2; type++) {
            box.setDeviceType(type);
            ClassPeriodElement element = new ClassPeriodElement("Algebra", box.getSelectedItem().toString());
            assertEquals(type, element.getDeviceTypeID());
            assertEquals(type, box.getSelectedDeviceType());
        }
    }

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
