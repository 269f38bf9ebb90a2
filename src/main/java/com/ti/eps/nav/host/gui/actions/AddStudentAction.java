package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.dialogs.AddStudentDialog;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.DuplicateUserNameException;
import com.ti.eps.nav.host.model.roster.Student;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Starts the AddStudentDialog and also adds the new student to the roster.
 */
public class AddStudentAction extends BaseAbstractAction {

	private static final Logger logger = Logger.getLogger(AddStudentAction.class.getName());

	/** Wizard for creating a new student. */
	private AddStudentDialog wizard;


	/**
	 * Creates the action.
	 */
	public AddStudentAction() {
		super("action.addStudent",
				GuiUtils.createImageIcon("newStudent16.gif"),
				GuiUtils.createImageIcon("newStudent24.gif"));
	}

	
	/**
	 * Launches a new Add Student Dialog.
	 * 
	 * @param event event that triggered the action
	 */
	public void actionPerformed(ActionEvent event) {
		launchAddStudentDialog();
	}


	/**
	 * Called when the user has finished the Add Student wizard.
	 * @return true if a student has been created; false if no student was created and the
	 * wizard should remain open.
	 */
	public boolean addStudent() {

		// A click that arrives after the wizard was closed or never opened creates nothing and
		// reports failure.
		if (!isDialogShowing()) {
			return false;
		}

		try {
			Student student = wizard.getStudent();
			List classPeriodsWithDupNickName = new ArrayList();

			// Every class period is visited, not only the selected ones, so nickname counts are
			// taken in each; the student is only added where the wizard lists that period's name.
			for (ClassPeriod classPeriod: (List<ClassPeriod>) Application.getInstance().getHostModelManager().getRoster().getClassPeriods()) {
				updateStudentForClass(student, classPeriod, classPeriodsWithDupNickName);
			}

			// The warning does not block creation; the student is already added and the method
			// still returns true.
			if (classPeriodsWithDupNickName.size() > 0) {
				StringBuffer buf = new StringBuffer();
				for (Iterator iter = classPeriodsWithDupNickName.iterator(); iter.hasNext();) {
					ClassPeriod classPeriod = (ClassPeriod) iter.next();
					if (buf.length() > 0) {
						buf.append(", ");
					}
					buf.append(classPeriod.getName().getName());
				}
				String message = MessageUtils.formatMessage(
						"warning.dupNickName.text",
						new Object[] {student.getName().getNickName(),
							buf.toString()});

				JOptionPane.showMessageDialog(wizard,
						message,
						MessageUtils.lookupMessage("warning.dupNickName.title"),
						JOptionPane.WARNING_MESSAGE);
			}
			// Resetting the wizard leaves it open with an empty student for the next entry,
			// targeting the currently selected period again.
			initWizard();
			return true;
		} catch (DuplicateUserNameException duplicateException) {
			String message = MessageUtils.formatMessage(
					"error.dupUserName.text", duplicateException.getUserName());

			JOptionPane.showMessageDialog(Application.getInstance().getGui().getAppFrame(),
					message,
					MessageUtils.lookupMessage("error.dupUserName.title"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}

	private void updateStudentForClass(Student student,
			ClassPeriod classPeriod,
			List classPeriodsWithDupNickName) {
		
		//	 save the student count before add
		int countBefore = classPeriod.countNickNameUses(student.getName().getNickName());

		// Periods are matched by name string, so two periods sharing a name would both receive the
		// student.
		if (wizard.getClassPeriodNames().contains(classPeriod.getName().getName())) {
			classPeriod.add(student);
		}

		// save the student count after add
		int countAfter = classPeriod.countNickNameUses(student.getName().getNickName());

		// if the student adding creates a duplicate, then warn the user
		if (countBefore != countAfter && countAfter > 1) {
			classPeriodsWithDupNickName.add(classPeriod);
		}
	}


	/**
	 * @return true if the wizard is up (as far as we know)
	 */
	private boolean isDialogShowing() {
		return (wizard != null && wizard.isShowing());
	}


	/**
	 * Launches the Wizard.
	 */
	private void launchAddStudentDialog() {
		// A new dialog replaces any earlier one, so addStudent always works against the most
		// recently launched wizard.
		wizard = new AddStudentDialog(Application.getInstance().getGui().getAppFrame());
		initWizard();
		wizard.show();
	}


	/**
	 * Initializes the wizard.
	 */
	private void initWizard() {
		wizard.setStudent(null);
		wizard.setClassPeriodNames(getClassPeriodNamesToEdit());
	}


	private List getClassPeriodNamesToEdit() {
		List classPeriodNamesToEdit = new ArrayList();
		// Assumes a selected class period; updateEnableState keeps the action disabled when there
		// is none, otherwise this would throw.
		classPeriodNamesToEdit.add(Application.getInstance()
				.getAppSelectionManager().getSelectedClassPeriod()
				.getName().getName());
		return classPeriodNamesToEdit;
	}


	@Override
	public void updateEnableState() {
		// The Add Student action can only be executed if there is a selected Class Period.
		setEnabled(
				Application.getInstance().getAppSelectionManager().
				getSelectedClassPeriod() != null);
	}

}
