package com.ti.eps.nav.host.gui.selection;

import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.DuplicateUserNameException;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.PersonTransferable;
import com.ti.eps.nav.host.model.roster.Student;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

//
// CLASS PERIOD SELECTION
//
public class ClassPeriodSelection extends DefaultSelection implements Selection {
	private static final Logger logger = Logger
			.getLogger(ClassPeriodSelection.class.getName());

	private ClassPeriod selectedClassPeriod;

	public ClassPeriodSelection(ClassPeriod classPeriod) {
		this.selectedClassPeriod = classPeriod;
		if (selectedClassPeriod == null) {
			logger.log(Level.FINEST, "Null class period");
		}
	}

	public ClassPeriod getClassPeriod() {
		return selectedClassPeriod;
	}

	@Override
	public boolean isAbleToPaste() {
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard()
				.getContents(this);
		return (t.isDataFlavorSupported(PersonTransferable.LOCAL_PERSON_FLAVOR));
	}

	@Override
	public boolean paste() {
		return pasteStudents();
	}

	/**
	 * Only Student entries are added; other persons are skipped and a student whose user name
	 * another student of the roster has is skipped without stopping the rest. Any failure, including an unsupported
	 * clipboard flavour, yields false.
	 */
	protected boolean pasteStudents() {
		// paste system clipboard into target
		try {
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard()
					.getContents(this);

			@SuppressWarnings("unchecked")
			List<Person> personList = (List<Person>) t
					.getTransferData(PersonTransferable.LOCAL_STUDENT_FLAVOR);
			for (Person p : personList) {
				try {
					if (p instanceof Student) {
						// The clipboard holds copies; a copy of a student of the roster is that
						// student, who then also sits in this class period.
						Student known = getClassPeriod().getRoster().getStudentById(p.getID());
						getClassPeriod().add((known != null) ? known : (Student) p);
					}
				} catch (DuplicateUserNameException e) {
				}
			}
			return true;
		} catch (Throwable t) {
			logger.log(Level.FINEST, "Unknown error during paste", t);
			return false;
		}
	}

	@Override
	public String toString() {
		return "ClassPeriodSelection [" + selectedClassPeriod + "]";
	}

	@Override
	public int getNumberOfItems() {
		// A null class period counts as an empty selection.
		return ((selectedClassPeriod == null) ? 0 : 1);

	}

	@Override
	public Object[] getItems() {
		// Always one slot, so a null class period is returned as a one-element array holding null.
		Object[] o = new Object[1];
		o[0] = getClassPeriod();
		return o;
	}
}
