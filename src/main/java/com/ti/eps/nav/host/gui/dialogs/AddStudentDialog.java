package com.ti.eps.nav.host.gui.dialogs;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.AddStudentAction;
import com.ti.eps.nav.host.gui.dialogs.wizard.WizardDialog;
import com.ti.eps.nav.host.model.roster.Student;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Modal dialog for the details and classes of a student. Made to add students, OK adds the
 * student through the AddStudent action and another student may be added without closing; made
 * for a student, it edits a copy of that student, read back with getStudent once OK closed it.
 */
public class AddStudentDialog extends WizardDialog {

    private final AddEditStudentPanel panel;

    /** The student edited, or null when adding. */
    private final Student edited;

    /**
     * Creates a dialog adding students.
     */
    public AddStudentDialog(JFrame owner) {
        this(owner, null);
    }

    /**
     * Creates a dialog editing the given student, or adding students if it is null.
     */
    public AddStudentDialog(JFrame owner, Student student) {
        super(owner, true);
        edited = student;
        String title = MessageUtils.lookupMessage(
            student == null ? "action.addStudent.text" : "action.editStudent.text");
        // The second argument is true only when adding, so the panel is built for a new student
        // exactly when no student was given.
        panel = new AddEditStudentPanel(title, student == null) {
        };
        addWizardPanel(panel);
        // Entries are filled only for an edit. When adding, the panel starts from its own
        // defaults.
        if (student != null) {
            panel.setStudent(student);
        }
        // pack runs before setLocationRelativeTo so that the dialog is placed using its final
        // size.
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * @return the student built from the entries, or null if they are not valid.
     */
    public Student getStudent() {
        return panel.getStudent();
    }

    public void setStudent(Student student) {
        panel.setStudent(student);
    }

    /**
     * @return the names of the class periods the student is to belong to.
     */
    public List getClassPeriodNames() {
        return panel.getClassPeriodNames();
    }

    public void setClassPeriodNames(List names) {
        panel.setClassPeriodNames(names);
    }

    /**
     * Adds the student, or for an edit refuses a user name another person has; the dialog stays
     * open if that fails.
     */
    @Override
    public boolean ok() {
        if (edited == null) {
            // The AddStudent action does the adding and reports failure by returning false. The
            // dialog then stays open so the entries can be corrected.
            AddStudentAction action = (AddStudentAction) Application.getInstance().getActionManager()
                .getAction("AddStudent");
            if (!action.addStudent()) {
                return false;
            }
        } else {
            // Keeping the edited student's own user name is always allowed. Only a changed name is
            // checked against the roster.
            String userName = panel.getStudent().getUserInfo().getUserName();
            if (!userName.equals(edited.getUserInfo().getUserName())
                && Application.getInstance().getHostModelManager().getRoster().isUserNameUsed(userName)) {
                JOptionPane.showMessageDialog(this,
                    MessageUtils.formatMessage("error.dupUserName.text", userName),
                    MessageUtils.lookupMessage("error.dupUserName.title"),
                    JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        // This is reached only after the student was added, or after the edited user name passed
        // the check.
        return super.ok();
    }
}
