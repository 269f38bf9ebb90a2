/*
 * Each test builds a dialog, finds the Swing parts it needs by walking the component tree, and
 * triggers the OK action directly with a null event. Some dialogs or warnings are modal and block
 * the test thread. For those, a Swing Timer started beforehand plays the user: its ticks run on
 * the event thread, find the showing window among all windows, and close or operate it. The test
 * then stops the timer and checks the dialog's status or result. In these tests a status of 0 goes
 * with not confirmed and 1 with confirmed.
 */
package com.ti.eps.nav.host.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardDialog;
import com.ti.eps.nav.host.gui.dialogs.wizard.SimpleWizardPanel;
import com.ti.eps.nav.host.gui.utilities.stackPlot.StackPlotBinningTest;
import com.ti.eps.nav.host.model.HostModelManager;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.model.roster.UserInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules the dialogs apply to what the user chose.
 */
public class WizardRulesTest {

    /**
     * Each test gets a fresh directory for its files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backgroundImageWizardIsNotConfirmedWithoutAPicture() throws Exception {
        LoadBackgroundImageWizard wizard = new LoadBackgroundImageWizard(null, false);
        // OK is pressed before any file is selected.
        wizard.getOKAction().actionPerformed(null);
        assertEquals(0, wizard.getStatus());
        assertNull(wizard.getBackgroundImage());

        File picture = folder.newFile("dot.png");
        // A real 3x2 picture, so the width check below proves the image was read from this file.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The first JFileChooser at any depth inside the wizard.
        JFileChooser chooser = findAll(wizard.getContentPane(), JFileChooser.class).get(0);
        chooser.setCurrentDirectory(folder.getRoot());
        chooser.setSelectedFile(picture);
        wizard.getOKAction().actionPerformed(null);
        assertEquals(1, wizard.getStatus());
        assertEquals(3, wizard.getBackgroundImage().getWidth(null));
        // Confirming also records the directory of the chosen file.
        assertNotNull(wizard.getDirectory());
    }

    @Test
    public void backgroundImageWizardWarnsOfAFileThatIsNotAPicture() throws Exception {
        final LoadBackgroundImageWizard wizard = new LoadBackgroundImageWizard(null, false);
        File notes = folder.newFile("notes.png");
        // The name ends in .png but the content is text, so the picture cannot be decoded.
        Files.write(notes.toPath(), "not a picture".getBytes("US-ASCII"));
        JFileChooser chooser = findAll(wizard.getContentPane(), JFileChooser.class).get(0);
        chooser.setCurrentDirectory(folder.getRoot());
        chooser.setSelectedFile(notes);
        // A one-element array lets the timer's lambda hand the title back to the test.
        final String[] warning = new String[1];
        // Closes the warning, which is modal, once it shows.
        Timer closer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                // The wizard itself is skipped; any other showing dialog is taken as the warning.
                if (w instanceof JDialog && w != wizard && w.isShowing()) {
                    warning[0] = ((JDialog) w).getTitle();
                    w.dispose();
                }
            }
        });
        closer.start();
        // Does not return until the timer has closed the modal warning.
        wizard.getOKAction().actionPerformed(null);
        closer.stop();
        assertEquals(MessageUtils.lookupMessage("imagePicker.imageLoadFailureDialog.title"), warning[0]);
        assertEquals(0, wizard.getStatus());
        assertNull(wizard.getBackgroundImage());
    }

    @Test
    public void cancelInTheChooserDoesNotConfirmTheWizard() {
        SaveDataWizard wizard = new SaveDataWizard(null, false);
        JFileChooser chooser = findAll(wizard.getContentPane(), JFileChooser.class).get(0);
        chooser.setCurrentDirectory(folder.getRoot());
        // Escape in the chooser
        chooser.cancelSelection();
        // Cancelling leaves the wizard unconfirmed, and approving on the same chooser afterwards
        // confirms it.
        assertEquals(0, wizard.getStatus());
        // Enter or a double-click in the chooser
        chooser.approveSelection();
        assertEquals(1, wizard.getStatus());
    }

    @Test
    public void classPeriodTakesTheDeviceTypeOfTheNameChosen() {
        DeviceTypeComboBox box = new DeviceTypeComboBox();
        // Checks device types 0 and 1 in turn.
        for (int type = 0; type < 2; type++) {
            box.setDeviceType(type);
            // The element is built from the displayed name of the selected item, so the name must
            // map back to the same type ID.
            ClassPeriodElement element = new ClassPeriodElement("Algebra", box.getSelectedItem().toString());
            assertEquals(type, element.getDeviceTypeID());
            assertEquals(type, box.getSelectedDeviceType());
        }
    }

    @Test
    public void windowSettingsKeepTheirBoundsInACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // In this locale the decimal separator is a comma, so bounds that went through a dot-only
        // format would change or fail to parse.
        Locale.setDefault(Locale.GERMANY);
        try {
            WindowSettings settings = new WindowSettings();
            // The bounds cover a negative fraction, a value that may be shown with an exponent,
            // and a small fraction.
            settings.setWindowBounds(-10.5, 1.0E7, -1234.5, 0.0001);
            WindowSettingsDialog dialog = new WindowSettingsDialog(null, settings);
            dialog.getOKAction().actionPerformed(null);
            assertEquals(1, dialog.getStatus());
            assertEquals(-10.5, settings.getXMin(), 0);
            assertEquals(1.0E7, settings.getXMax(), 0);
            assertEquals(-1234.5, settings.getYMin(), 0);
            assertEquals(0.0001, settings.getYMax(), 0);
        } finally {
            // The default locale is restored even on failure, so other tests keep their number
            // formats.
            Locale.setDefault(locale);
        }
    }

    /**
     * Closing the wizard from its title bar is a cancel, as Cancel and Escape are: the result is
     * empty, so Collect Files stops instead of reading a step that gave nothing.
     */
    @Test
    public void wizardClosedFromItsTitleBarIsCancelled() {
        // This step always lets the wizard continue and gives a non-null result, so an empty
        // result array can only come from the close being treated as a cancel.
        SimpleWizardPanel step = new SimpleWizardPanel() {
            public String getTitle() {
                return "Step";
            }

            public void setWizard(SimpleWizardDialog wizard) {
            }

            public boolean canContinue() {
                return true;
            }

            public Object getResult() {
                return "done";
            }
        };
        Timer closer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof SimpleWizardDialog && w.isShowing()) {
                    // Sends the same event the title bar's close button would.
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                }
            }
        });
        closer.start();
        Object[] results = SimpleWizardDialog.showWizard(null, new SimpleWizardPanel[] { step });
        closer.stop();
        assertEquals(0, results.length);
    }

    /**
     * The teacher's password shows as dots while it is typed, and going through the field
     * without typing keeps the stored password when OK is pressed.
     */
    @Test(timeout = 30000)
    public void teacherPasswordIsMaskedAndKeptWhenNothingIsTyped() throws Exception {
        StackPlotBinningTest.setUpApplication();
        HostModelManager model = new HostModelManager(null);
        Field dataManager = Application.class.getDeclaredField("dataManager");
        dataManager.setAccessible(true);
        // A fresh host model is installed so that the roster below is the one the dialog edits.
        dataManager.set(Application.getInstance(), model);
        try {
            final Roster roster = model.getRoster();
            roster.getTeacher().setUserInfo(new UserInfo("teach", "tpw"));
            // The cipher text is kept from before the dialog so it can be compared afterwards.
            String cipher = roster.getTeacher().getUserInfo().getPasswordCipherText();
            final List<String> seen = new ArrayList<String>();
            // Every 200 ms this timer acts as the user until the preference dialog is gone.
            Timer user = new Timer(200, e -> {
                for (Window w : Window.getWindows()) {
                    // Any other showing dialog, such as an error message, is recorded by title and
                    // closed, which makes the final check fail.
                    if (w instanceof JDialog && w.isShowing() && !(w instanceof PreferenceDialog)) {
                        seen.add(((JDialog) w).getTitle());
                        w.dispose();
                    }
                }
                for (Window w : Window.getWindows()) {
                    if (w instanceof PreferenceDialog && w.isShowing()) {
                        // The first tick adds the mask entry, so on a later tick a still-showing
                        // preference dialog ends the test here.
                        if (!seen.isEmpty()) {
                            // OK did not close it
                            w.dispose();
                            return;
                        }
                        for (JLabel label : findAll((Container) w, JLabel.class)) {
                            if (label.getText().equals(MessageUtils.lookupMessage("pref.fields.password"))) {
                                // The password field is reached through the label that names it.
                                Component password = label.getLabelFor();
                                seen.add("masked=" + (password instanceof JPasswordField));
                                // Calling each focus listener with gained and then lost acts like
                                // tabbing through the field without typing.
                                for (FocusListener l : password.getFocusListeners()) {
                                    l.focusGained(new FocusEvent(password, FocusEvent.FOCUS_GAINED));
                                    l.focusLost(new FocusEvent(password, FocusEvent.FOCUS_LOST));
                                }
                            }
                        }
                        for (JButton button : findAll((Container) w, JButton.class)) {
                            if (button.getText().equals(MessageUtils.lookupMessage("pref.buttons.ok"))) {
                                // later, so that this timer goes on through an error message
                                SwingUtilities.invokeLater(button::doClick);
                            }
                        }
                    }
                }
            });
            user.start();
            // Blocks until the timer's actions close the dialog.
            PreferenceDialog.showModalDialog(null, roster);
            user.stop();
            // Exactly one entry means the field was a JPasswordField and no other dialog appeared.
            assertEquals("[masked=true]", seen.toString());
            // An unchanged cipher text shows the stored password was kept.
            assertEquals(cipher, roster.getTeacher().getUserInfo().getPasswordCipherText());
        } finally {
            StackPlotBinningTest.clearApplication();
        }
    }

    /**
     * Searches depth first through every nested container and collects each component of the given
     * type, outer ones before the ones they contain.
     */
    private static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }
}
