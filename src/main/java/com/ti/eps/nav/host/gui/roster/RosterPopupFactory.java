package com.ti.eps.nav.host.gui.roster;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.actions.ActionManager;
import com.ti.eps.nav.host.gui.utilities.OnScreenPopupMenu;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Roster;

import java.io.File;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds the popup menus of the roster views.
 */
public class RosterPopupFactory {

	private RosterPopupFactory() {
	}

	/**
	 * Builds the popup of the people in a class: edit commands, moving or copying the selected
	 * students to each other class of the roster, and editing a student.
	 */
	public static OnScreenPopupMenu createPopupMenu(Roster roster, ClassPeriod classPeriod) {
		ActionManager actions = Application.getInstance().getActionManager();
		OnScreenPopupMenu menu = new OnScreenPopupMenu();
		menu.add(actions.getAction(ActionManager.CUT_ACTION));
		menu.add(actions.getAction(ActionManager.COPY_ACTION));
		menu.add(actions.getAction(ActionManager.PASTE_ACTION));
		menu.add(actions.getAction(ActionManager.DELETE_STUDENT_ACTION));
		menu.addSeparator();
		// Each submenu lists the roster's classes other than classPeriod.
		menu.add(createClassMenu(actions.getAction(ActionManager.MOVE_STUDENT_TO_ACTION), roster, classPeriod));
		menu.add(createClassMenu(actions.getAction(ActionManager.COPY_STUDENT_TO_ACTION), roster, classPeriod));
		menu.addSeparator();
		menu.add(actions.getAction(ActionManager.EDIT_STUDENT_ACTION));
		return menu;
	}

	/**
	 * Builds the popup of a portfolio file of the class, which opens the file.
	 */
	public static OnScreenPopupMenu createPortfolioItemPopupMenu(ClassPeriod classPeriod, File file) {
		OnScreenPopupMenu menu = new OnScreenPopupMenu();
		JMenuItem open = menu.add(Application.getInstance().getActionManager().getAction(ActionManager.LAUNCH_FILE_OS));
		// The item's action command carries the file's absolute path to the launch action.
		open.setActionCommand(file.getAbsolutePath());
		return menu;
	}

	/**
	 * A menu named as the action, with an item per class other than the given one whose action
	 * command is that class's ID, the target the action takes.
	 */
	private static JMenu createClassMenu(Action action, Roster roster, ClassPeriod classPeriod) {
		JMenu menu = new JMenu((String) action.getValue(Action.NAME));
		for (Iterator i = roster.getClassPeriods().iterator(); i.hasNext();) {
			// Every element of getClassPeriods must be a ClassPeriod, or this cast throws.
			ClassPeriod target = (ClassPeriod) i.next();
			// This compares identity, so only the very same ClassPeriod object is left out.
			if (target != classPeriod) {
				// Every item shares the one action. Its text, icon and command are overridden per
				// item.
				JMenuItem item = menu.add(action);
				item.setText(target.getName().getName());
				item.setIcon(null);
				// The class ID in the action command tells the action which class is the target.
				item.setActionCommand(target.getID());
			}
		}
		// The menu is disabled when the action is disabled or when the roster has no other class.
		menu.setEnabled(action.isEnabled() && menu.getItemCount() > 0);
		return menu;
	}
}
