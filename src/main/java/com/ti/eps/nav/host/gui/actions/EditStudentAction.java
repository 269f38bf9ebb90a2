/*
 * Edits the one selected student in place. The action reads the selection, opens the student
 * dialog, and copies the edited name, user info and ID back onto the selected object. It then sets
 * that student's membership in every class period of the roster from the class names the dialog
 * returns.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.dialogs.AddStudentDialog;
import com.ti.eps.nav.host.gui.selection.PersonSelection;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Student;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Edits the selected student: its details in a dialog, then the classes it belongs to. Enabled
 * while exactly one student is selected.
 */
public class EditStudentAction extends BaseAbstractAction {

    public EditStudentAction() {
        super("action.editStudent");
    }

    public void actionPerformed(ActionEvent event) {
        Student student = getSelectedStudent();
        if (student == null) {
            return;
        }
        // The dialog is given the selected student, so it can start from that student's current
        // details.
        AddStudentDialog dialog = new AddStudentDialog(Application.getInstance().getGui().getAppFrame(), student);
        dialog.show();
        // Any status other than 1 leaves the student and the class periods untouched.
        if (dialog.getStatus() != 1) {
            return;
        }
        Student edited = dialog.getStudent();
        // The fields are copied onto the existing object rather than replacing it, so the instance
        // the loop below adds to or removes from each class period stays the selected one.
        student.setName(edited.getName());
        student.setUserInfo(edited.getUserInfo());
        student.setStudentID(edited.getStudentID());

        List names = dialog.getClassPeriodNames();
        for (Object element : Application.getInstance().getHostModelManager().getRoster().getClassPeriods()) {
            ClassPeriod classPeriod = (ClassPeriod) element;
            // Each period is matched by its name string. A period named in the list gains the
            // student, and every other period loses it, so leaving a class out of the dialog
            // removes the student from that class.
            if (names.contains(classPeriod.getName().getName())) {
                classPeriod.add(student);
            } else {
                classPeriod.remove(student);
            }
        }
    }

    @Override
    public void updateEnableState() {
        setEnabled(getSelectedStudent() != null);
    }

    /**
     * @return the student selected, or null unless exactly one student is selected.
     */
    private Student getSelectedStudent() {
        Selection selection = Application.getInstance().getAppSelectionManager().getSelection();
        if (selection instanceof PersonSelection) {
            Student[] students = ((PersonSelection) selection).getStudents();
            // Both counts must be 1, so one student selected together with any other person gives
            // null and disables the action.
            if (students.length == 1 && ((PersonSelection) selection).getPersons().length == 1) {
                return students[0];
            }
        }
        return null;
    }
}
