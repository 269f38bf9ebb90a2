/*
 * Header strip above the roster views: on the left a toolbar with the AddStudent, EditStudent and
 * DeleteStudent actions, on the right a RosterViewSelector button that pops up one radio item per
 * view. The selector listens to the shared RosterViewModel. Each added view gets a menu item, and
 * its component, or the view inside its scroll pane, is subscribed to the application selection
 * manager if it is a SelectionListener. Each active-view change checks the matching item and
 * copies the view's icon onto the button.
 */
package com.ti.eps.nav.host.gui.roster;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.actions.ActionManager;
import com.ti.eps.nav.host.gui.actions.SwitchViewAction;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.OnScreenPopupMenu;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

class RosterViewTools extends JPanel {

	private RosterViewSelector rosterViewerSelector = new RosterViewSelector();

	public RosterViewTools() {
		// Registration has to happen before views are added to the model; RosterPanel ensures this
		// by constructing its view panel before calling addView.
		Application.getInstance().getGui().getRosterViewModel().addListener(rosterViewerSelector);
		this.setLayout(new FormLayout("2dlu, pref, 2dlu:grow, right:pref, 2dlu", "2dlu, pref, 2dlu"));

		JToolBar toolbar = new ActionManager.ActionManagerToolbar();
		toolbar.setFloatable(false);
		toolbar.setRollover(true);

		CellConstraints cc = new CellConstraints();

		Action action = Application.getInstance().getActionManager().getAction("AddStudent");
		JButton button = toolbar.add(action);
		// Buttons show the action's NAME as text, and the toolbar-specific "alt" mnemonic keys are
		// used; DeleteStudent gets no mnemonic.
		GuiUtils.configureToolbarButtonWithText(button, (String) action.getValue(Action.NAME));
		button.setMnemonic(MessageUtils.lookupMnemonic("action.addStudent.mnemonic.alt"));
		button.setFocusable(false);

		action = Application.getInstance().getActionManager().getAction("EditStudent");
		button = toolbar.add(action);
		GuiUtils.configureToolbarButtonWithText(button, (String) action.getValue(Action.NAME));
		button.setMnemonic(MessageUtils.lookupMnemonic("action.editStudent.mnemonic.alt"));
		button.setFocusable(false);

		action = Application.getInstance().getActionManager().getAction("DeleteStudent");
		button = toolbar.add(action);
		GuiUtils.configureToolbarButtonWithText(button, (String) action.getValue(Action.NAME));
		button.setFocusable(false);

		this.add(toolbar, cc.xy(2, 2));

		this.add(rosterViewerSelector, cc.xy(4, 2));
	}

	private static class RosterViewSelector extends JToolBar implements ActionListener, RosterViewModel.Listener {

		private static final String POPUP_MENU = "Popup Menu";
		private final JButton popupButton;
		private final JPopupMenu popupMenu;
		private final ButtonGroup group;

		public RosterViewSelector() {

			this.setFloatable(false);
			this.setRollover(true);
			this.group = new ButtonGroup();

			popupButton = new JButton(MessageUtils.lookupMessage("rosterViewSelector.label"));
			popupButton.setHorizontalTextPosition(SwingConstants.LEADING);
			popupButton.setActionCommand(POPUP_MENU);
			popupButton.addActionListener(this);
			popupButton.setFocusable(false);
			popupMenu = new OnScreenPopupMenu();

			// Zero-size placeholder item; view items start at index 1
			JMenuItem dummy = new JMenuItem();
			dummy.setPreferredSize(new Dimension(0, 0));
			popupMenu.add(dummy);

			add(popupButton);
			add(popupMenu);
		}

		public void viewAdded(RosterViewModel.View view, RosterViewModel rvm) {

			SwitchViewAction a = new SwitchViewAction(view, rvm);
			// Items are appended after the placeholder, so view i sits at popup component index i
			// + 1.
			AbstractButton ab = popupMenu.add(new JRadioButtonMenuItem(a));
			group.add(ab);

			JComponent comp = view.getComponent();
			if (comp instanceof JScrollPane) {
				// Views wrapped in a JScrollPane, such as the seating chart, are unwrapped so that
				// the inner component can be subscribed.
				comp = (JComponent) ((JScrollPane) comp).getViewport().getView();
			}
			if (comp instanceof SelectionListener) {
				Application.getInstance().getAppSelectionManager().addSelectionListener((SelectionListener) comp);
			}
		}

		/**
		 * Adds 1 to skip the placeholder item; for example, newIndex 0 checks popup component 1.
		 */
		public void activeViewChanged(int oldIndex, int newIndex, RosterViewModel rvm) {
			((AbstractButton) popupMenu.getComponent(newIndex + 1)).setSelected(true);
			// The button shows the active view's icon next to its fixed label text.
			RosterViewModel.View view = (RosterViewModel.View) rvm.getViews().get(newIndex);
			popupButton.setIcon(view.getIcon());
		}

		public void actionPerformed(ActionEvent ae) {
			// Opens the popup directly under the button, aligned to its left edge.
			popupMenu.show(popupButton, 0, popupButton.getHeight());
		}
	}

}
