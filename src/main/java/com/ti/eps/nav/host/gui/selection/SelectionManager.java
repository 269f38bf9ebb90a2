package com.ti.eps.nav.host.gui.selection;

import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.model.roster.Student;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the current selection and tells the listeners when it changes. There are two: one for the
 * roster and class views of the application and one for the activity data. The selected class
 * period is the one of the latest class period (or person) selection in the application manager.
 */
public class SelectionManager {
	/**
	 * This is created before the activity manager, which takes it as its class period source.
	 */
	private static final SelectionManager appSelectionManager = new SelectionManager(null);
	private static final SelectionManager activitySelectionManager = new SelectionManager(
			appSelectionManager);

	/** The manager whose class period this one reports, or null for its own. */
	private final SelectionManager classPeriodSource;
	private final List listeners = new ArrayList();
	/**
	 * Never null, since setSelection turns null into an empty selection.
	 */
	private Selection selection = new EmptySelection();
	/**
	 * Changed only by class period selections, including person selections. Other selections leave
	 * it as it is.
	 */
	private ClassPeriod selectedClassPeriod;
	private boolean ignoreSelection;

	private SelectionManager(SelectionManager classPeriodSource) {
		this.classPeriodSource = classPeriodSource;
	}

	public static SelectionManager getAppSelectionManager() {
		return appSelectionManager;
	}

	public static SelectionManager getActivitySelectionManager() {
		return activitySelectionManager;
	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * @return the current selection, after dropping items that no longer exist
	 */
	public Selection getSelection() {
		// The validation can change the selection in place, and listeners are not told.
		selection.validateSelection();
		return selection;
	}

	/**
	 * @return the current selection as it was set
	 */
	public Selection getMostRecentSelection() {
		return selection;
	}

	/**
	 * Makes the selection current and tells the listeners, unless selections are being ignored or
	 * it equals the current one. Null stands for an empty selection.
	 */
	public void setSelection(Selection newSelection) {
		if (ignoreSelection) {
			return;
		}
		if (newSelection == null) {
			newSelection = new EmptySelection();
		}
		// An equal selection fires no event and leaves the class period as it is.
		if (newSelection.equals(selection)) {
			return;
		}
		selection = newSelection;
		// PersonSelection extends ClassPeriodSelection, so selecting people also sets the class
		// period, possibly to null.
		if (newSelection instanceof ClassPeriodSelection) {
			selectedClassPeriod = ((ClassPeriodSelection) newSelection).getClassPeriod();
		}
		SelectionEvent event = new SelectionEvent(this, newSelection);
		// Iterating over a copy lets a listener add listeners while the event is being sent.
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
			((SelectionListener) i.next()).selectionChanged(event);
		}
	}

	/**
	 * While true, setSelection does nothing; views set it while they rebuild their rows.
	 */
	public void setIgnoreSelection(boolean ignoreSelection) {
		this.ignoreSelection = ignoreSelection;
	}

	public ClassPeriod getSelectedClassPeriod() {
		// The activity manager always reports the app manager's class period and never its own.
		return (classPeriodSource == null) ? selectedClassPeriod
				: classPeriodSource.getSelectedClassPeriod();
	}

	public void setSelectedClassPeriod(ClassPeriod classPeriod) {
		// This goes through setSelection, so nothing happens while selections are being ignored.
		setSelection(new ClassPeriodSelection(classPeriod));
	}

	/**
	 * @return the selected people; none unless the selection is a person selection
	 */
	public Person[] getSelectedPersons() {
		Selection current = getSelection();
		return (current instanceof PersonSelection) ? ((PersonSelection) current).getPersons()
				: new Person[0];
	}

	/**
	 * @return the selected students; none unless the selection is a person selection
	 */
	public Student[] getSelectedStudents() {
		Selection current = getSelection();
		return (current instanceof PersonSelection) ? ((PersonSelection) current).getStudents()
				: new Student[0];
	}
}
