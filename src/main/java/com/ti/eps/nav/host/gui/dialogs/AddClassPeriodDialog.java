package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.util.Vector;

import javax.swing.JFrame;

/**
 * Modal one-step wizard in which the user enters new class periods and may import their students.
 * A status of 1 (OK) means the entries are to be added.
 */
public class AddClassPeriodDialog extends WizardDialog {

    private final AddClassPeriodPanel panel;

    public AddClassPeriodDialog(JFrame owner) {
        // Modal, so the getters are read after the user has closed the dialog.
        super(owner, true);
        panel = new AddClassPeriodPanel();
        addWizardPanel(panel);
    }

    /**
     * @return the class periods entered, in the order they were added.
     */
    public ClassPeriodElement[] getClassPeriods() {
        // Delegates to the panel; see AddClassPeriodPanel.getClassPeriods.
        return panel.getClassPeriods();
    }

    /**
     * @return the class periods whose students were imported.
     */
    @SuppressWarnings("unchecked")
    public Vector<ClassPeriod> getClassPeriodwithStudents() {
        return panel.getClassPeriodwithStudents();
    }
}
