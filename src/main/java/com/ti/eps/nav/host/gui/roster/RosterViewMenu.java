/*
 * Menu with one radio item per roster view, each bound to a SwitchViewAction, with a ButtonGroup
 * keeping a single item checked. When the active view changes, it checks the item at the new index
 * and saves that index to the "view" application property that RosterPanel reads at startup.
 * Choosing any item also brings the GUI to tab 0.
 */
package com.ti.eps.nav.host.gui.roster;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.SwitchViewAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class RosterViewMenu extends JMenu implements RosterViewModel.Listener, ActionListener {

	private ButtonGroup group;

	public RosterViewMenu() {
		super(MessageUtils.lookupMessage("menu.view.classroom.text"));
		setMnemonic(MessageUtils.lookupMnemonic("menu.view.classroom.mnemonic"));
		group = new ButtonGroup();
	}

	public void viewAdded(RosterViewModel.View view, RosterViewModel rvm) {

		SwitchViewAction a = new SwitchViewAction(view, rvm);
		JMenuItem mi = add(new JRadioButtonMenuItem(a));
		group.add(mi);
		mi.addActionListener(this);
	}

	public void activeViewChanged(int oldIndex, int newIndex, RosterViewModel rvm) {
		// Relies on menu items being in the same order as the model's views, with no other items
		// in between.
		getItem(newIndex).setSelected(true);

		Application.getInstance().getPropertyManager().getApplicationProps().setProperty("view", Integer.toString(newIndex));
	}

	public void actionPerformed(ActionEvent e) {
		Application.getInstance().getGui().showTab(0);
	}
}
