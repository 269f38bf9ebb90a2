package com.ti.eps.nav.host.gui.selection;

import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.DuplicateUserNameException;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.PersonTransferable;
import com.ti.eps.nav.host.model.roster.Student;
import com.ti.eps.nav.host.session.ClassSession;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

//
// PERSON SELECTION
//
/**
 * People selected in a class period. Cut, copy and paste go through the system clipboard;
 * cut and delete take the students out of the class period. A person who is logged in to the
 * current class session cannot be changed.
 */
public class PersonSelection extends ClassPeriodSelection {
	private static final Logger logger = Logger
			.getLogger(PersonSelection.class.getName());

	/**
	 * This list is never changed in place. Every change builds a new unmodifiable list.
	 */
	private List persons;

	public PersonSelection(Person[] persons, ClassPeriod classPeriod) {
		this(Arrays.asList(persons), classPeriod);
	}

	public PersonSelection(List persons, ClassPeriod classPeriod) {
		super(classPeriod);
		// The list is copied, so later changes to the caller's list do not reach this selection.
		this.persons = Collections.unmodifiableList(new ArrayList(persons));
	}

	/**
	 * Returns a new selection and leaves this one unchanged. A person already selected is added a
	 * second time.
	 */
	public PersonSelection add(Person person) {
		List tmpList = new ArrayList(persons);
		tmpList.add(person);
		return new PersonSelection(tmpList, getClassPeriod());
	}

	public PersonSelection remove(Person person) {
		List tmpList = new ArrayList(persons);
		// Removes only the first equal entry. A person who is not selected leaves the list as it
		// was.
		tmpList.remove(person);
		return new PersonSelection(tmpList, getClassPeriod());
	}

	public Person[] getPersons() {
		return (Person[]) persons.toArray(new Person[persons.size()]);
	}

	public Student[] getStudents() {
		List students = getStudentList();
		return (Student[]) students.toArray(new Student[students.size()]);
	}

	/**
	 * Keeps the selection order and skips every person who is not a Student.
	 */
	private List getStudentList() {
		List students = new ArrayList();
		for (int i = 0; i < persons.size(); i++) {
			if (persons.get(i) instanceof Student) {
				students.add(persons.get(i));
			}
		}
		return students;
	}

	/**
	 * @return whether the person may be changed: not while logged in to the class session
	 */
	public static boolean canModify(Person person) {
		ClassSession session = ClassSession.getCurrent();
		// A person can be modified when there is no current session, no person, no user info, or
		// no user session under the person's user name.
		return session == null || person == null || person.getUserInfo() == null
				|| session.findUserSessionByUserName(person.getUserInfo().getUserName()) == null;
	}

	/**
	 * The class period's selection stays valid only for people still in it.
	 */
	@Override
	public void validateSelection() {
		if (getClassPeriod() != null) {
			// Matching uses equals against the class period's people, and the selection order is
			// kept.
			List valid = new ArrayList(persons);
			valid.retainAll(getClassPeriod().getPeople());
			// The list is replaced only when someone was dropped, so an unchanged selection keeps
			// its list.
			if (valid.size() != persons.size()) {
				logger.finest("Dropping people no longer in " + getClassPeriod());
				persons = Collections.unmodifiableList(valid);
			}
		}
	}

	@Override
	public boolean isAbleToCopy() {
		return !getStudentList().isEmpty();
	}

	@Override
	public boolean copy() {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				new PersonTransferable(getStudentList()), null);
		return true;
	}

	@Override
	public boolean isAbleToCut() {
		return isAbleToDelete();
	}

	@Override
	public boolean cut() {
		// Delete runs only after copy returns true, which copy always does.
		return copy() && delete();
	}

	/**
	 * Every selected student must be modifiable; the teacher is never deleted.
	 */
	@Override
	public boolean isAbleToDelete() {
		List students = getStudentList();
		// With no students or no class period, cut and delete are both refused.
		if (students.isEmpty() || getClassPeriod() == null) {
			return false;
		}
		for (int i = 0; i < students.size(); i++) {
			if (!canModify((Person) students.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean delete() {
		List students = getStudentList();
		for (int i = 0; i < students.size(); i++) {
			getClassPeriod().remove((Student) students.get(i));
		}
		return true;
	}

	/**
	 * Adds the selected students to the named class period; those whose user name another person
	 * there has are skipped.
	 */
	@Override
	public boolean copyTo(String classPeriodName) {
		// A name that matches no child of the roster gives null and nothing is copied.
		ClassPeriod target = (ClassPeriod) getClassPeriod().getRoster().getChildByID(classPeriodName);
		if (target == null) {
			return false;
		}
		List students = getStudentList();
		for (int i = 0; i < students.size(); i++) {
			try {
				target.add((Student) students.get(i));
			} catch (DuplicateUserNameException e) {
				logger.fine("Not copied: " + e.getUserName());
			}
		}
		return true;
	}

	@Override
	public boolean moveTo(String classPeriodName) {
		// Moving to the same class period, compared ignoring case, does nothing and returns false.
		if (getClassPeriod().getID().equalsIgnoreCase(classPeriodName)) {
			return false;
		}
		ClassPeriod target = (ClassPeriod) getClassPeriod().getRoster().getChildByID(classPeriodName);
		if (target == null) {
			return false;
		}
		List students = getStudentList();
		for (int i = 0; i < students.size(); i++) {
			try {
				// The student is added to the target first, so one refused as a duplicate stays in
				// this class period.
				target.add((Student) students.get(i));
				getClassPeriod().remove((Student) students.get(i));
			} catch (DuplicateUserNameException e) {
				logger.fine("Not moved: " + e.getUserName());
			}
		}
		// Returns true even when some students were skipped.
		return true;
	}

	@Override
	public boolean contains(Object object) {
		return persons.contains(object);
	}

	@Override
	public int getNumberOfItems() {
		// Counts every selected person, not only the students.
		return persons.size();
	}

	@Override
	public Object[] getItems() {
		return getPersons();
	}

	@Override
	public String toString() {
		return "PersonSelection [" + getClassPeriod() + ", " + persons + "]";
	}
}
