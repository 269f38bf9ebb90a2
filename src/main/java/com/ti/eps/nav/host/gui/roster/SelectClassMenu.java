/*
 * File menu with one radio item per roster class period, labelled with the period's name. Any
 * roster event rebuilds the whole item list. Choosing an item looks the period up by the item's
 * text and makes it the application's selected class period, and selection changes check the item
 * at that period's roster index. A StateUpdater enables the menu only when it has items and no
 * class session is current, and it runs either directly or queued to the event dispatch thread.
 */
package com.ti.eps.nav.host.gui.roster;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.ClassPeriodSelection;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.model.roster.RosterListener;
import com.ti.eps.nav.host.model.roster.RosterModelEvent;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

public class SelectClassMenu extends JMenu implements RosterListener, ActionListener, SelectionListener, ClassSession.Listener {

	private final Roster roster;
	private final ButtonGroup group;
	private final StateUpdater stateUpdater;

	public SelectClassMenu() {
		super(MessageUtils.lookupMessage("menu.file.selectClass.text"));
		setMnemonic(MessageUtils.lookupMnemonic("menu.file.selectClass.mnemonic"));
		this.group = new ButtonGroup();

		this.roster = Application.getInstance().getHostModelManager().getRoster();
		roster.addRosterListener(this);
		Application.getInstance().getAppSelectionManager().addSelectionListener(this);

		stateUpdater = new StateUpdater(this);

		ClassSession.addListener(this);

		// Initial fill, so the menu is populated before any roster event arrives.
		updateData();
	}

	public void rosterNodesChanged(RosterModelEvent e) {
		updateData();
	}

	public void rosterNodesInserted(RosterModelEvent e) {
		updateData();
	}

	public void rosterNodesRemoved(RosterModelEvent e) {
		updateData();
	}

	public void open(ClassPeriod cp) {
		updateState();
	}

	/**
	 * Closing does nothing here; the enabled state is refreshed in closed() instead.
	 */
	public void close() {}

	public void addUserSession(UserSession us) {

	}

	public void removeUserSession(UserSession us) {

	}

	public void closed() {
		updateState();
	}

	/**
	 * Runs immediately on the event dispatch thread and is queued there otherwise, so the Swing
	 * enabled flag is only changed on that thread.
	 */
	private void updateState() {

		if (SwingUtilities.isEventDispatchThread()) {
			stateUpdater.run();
		} else {
			SwingUtilities.invokeLater(stateUpdater);
		}
	}

	public void selectionChanged(SelectionEvent se) {
		Selection sel = se.getSelection();
		if (sel instanceof ClassPeriodSelection) {
			if (sel.getNumberOfItems() > 0) {
				// Relies on menu items being in roster order; for example, a period at roster
				// index 2 checks the third item.
				getItem(roster.getClassPeriods().indexOf(((ClassPeriodSelection) sel).getClassPeriod())).setSelected(true);
			}
		}
	}

	public void actionPerformed(ActionEvent ae) {
		JMenuItem mi = (JMenuItem) ae.getSource();
		// The item's label, which is the period's name, is used as the roster child ID; if no
		// period matches, the click is ignored.
		ClassPeriod cp = (ClassPeriod) roster.getChildByID(mi.getText());
		if (cp != null) {
			Application.getInstance().getAppSelectionManager().setSelectedClassPeriod(cp);
		}
	}

	private void updateData() {
		// Full rebuild: every item is dropped and recreated in roster order, which keeps the index
		// mapping used by selectionChanged.
		removeAll();
		for (ClassPeriod cp : (List<ClassPeriod>) roster.getClassPeriods()) {
			JMenuItem item = add(new JRadioButtonMenuItem(cp.getName().getName()));
			group.add(item);
			item.addActionListener(this);
		}
		updateState();
	}

	private static class StateUpdater implements Runnable {

		private final JMenu menu;

		private StateUpdater(JMenu menu) {
			this.menu = menu;
		}

		public void run() {
			// Same rule as the class picker: there must be at least one item and no open class
			// session.
			boolean enabled = menu.getItemCount() > 0 && ClassSession.getCurrent() == null;
			menu.setEnabled(enabled);
		}
	}
}
