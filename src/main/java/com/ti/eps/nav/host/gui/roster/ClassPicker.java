/*
 * Builds a panel with a combo box of the roster's class periods next to a button bound to the
 * application's "StartStopSession" action. The combo box publishes the chosen period to the
 * application selection manager as a ClassPeriodSelection. It also follows selection changes made
 * elsewhere, roster insert, change and remove events, and class session open and close. It is
 * disabled while a class session is current or when the roster has no periods, so the period
 * cannot be switched during a session.
 */
package com.ti.eps.nav.host.gui.roster;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.selection.ClassPeriodSelection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.NoIconJButton;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.model.roster.Roster;
import com.ti.eps.nav.host.model.roster.RosterListener;
import com.ti.eps.nav.host.model.roster.RosterModelEvent;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * <code>ClassPicker</code> is a <code>JPanel</code> that contains the components to select the current class period.
 * It listens to changes in the roster model and updates the data accordingly.
 */
public class ClassPicker extends JPanel {

	private static final Logger log = Logger.getLogger(ClassPicker.class.getName());

	private Roster rosterModel;
	private ClassSelector classSelector;
	private JButton startStopSessionButton;

	public ClassPicker(Roster model) {
		this.rosterModel = model;
		// Any Throwable thrown while building the layout is logged at FINE and swallowed, so
		// construction still succeeds but the panel may be left partly or wholly empty.
		try {
			initUI();
		} catch (Throwable t) {
			log.log(Level.FINE, t.toString(), t);
		}
	}

	private void initUI() {
		// Five columns by three rows: the combo box sits in growing column 2 and the button in
		// column 4, both in row 2, with 9dlu margins and a 2dlu gap between them.
		this.setLayout(new FormLayout("9dlu, fill:25:grow, 2dlu, p, 9dlu", "9dlu, p, 9dlu"));
		CellConstraints cc = new CellConstraints();

		classSelector = new ClassSelector(rosterModel);
		startStopSessionButton = new NoIconJButton(Application.getInstance().getActionManager().getAction("StartStopSession"));
		startStopSessionButton.setOpaque(false);
		this.add(classSelector, cc.xy(2, 2));
		this.add(startStopSessionButton, cc.xy(4, 2));
	}

	/**
	 * Combo box whose items are the ClassPeriod objects themselves, so selection and removal
	 * compare periods with equals rather than by display text.
	 */
	private class ClassSelector extends JComboBox {

		private Roster rosterModel;
		private List classPeriodListeners = new ArrayList();

		public ClassSelector(Roster model) {
			this.rosterModel = model;
			setName("ClassPicker.ClassSelector");
			// Listeners are attached before the first fill, so selection changes made while
			// filling already reach them.
			addListeners();
			updateData();
			// A non-null tooltip registers the component with Swing's tooltip manager, which is
			// what makes it call getToolTipText(MouseEvent) below.
			setToolTipText("");
			setFont(GuiUtils.deriveFont(getFont()));

			// Deferred to the event queue: once construction is finished, whatever item ended up
			// selected is pushed to the selection manager; getSelectedObjects is empty when
			// nothing is selected, so an empty roster publishes nothing.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (getSelectedObjects().length > 0) {
						fireClassChanged((ClassPeriod) getSelectedItem());
					}
				}
			});
		}

		/**
		 * The text depends on the device type of the application's currently selected class
		 * period, not on the item under the mouse; codes 0 and 1 each map to a message key, and
		 * any other code gives an empty tooltip.
		 */
		public String getToolTipText(MouseEvent event) {
			switch (Application.getInstance().getAppSelectionManager().getSelectedClassPeriod().getDeviceType()) {
				case 0:
					return MessageUtils.lookupMessage("status.deviceType.TI83-84Family.text");
				case 1:
					return MessageUtils.lookupMessage("status.deviceType.TI73.text");
				default:
					return "";
			}
		}

		private void updateData() {
			removeAllItems();

			List classPeriods = rosterModel.getClassPeriods();
			if (classPeriods.size() > 0) {
				for (ClassPeriod cp : (List<ClassPeriod>) rosterModel.getClassPeriods()) {
					addItem(cp);
				}
			}

			updateEnabledState(classPeriods);
		}

		/**
		 * Incremental sync that ignores the event argument: items no longer in the roster are
		 * removed, then periods not yet shown are appended and selected. For example, items [A, B]
		 * with roster [B, C] drops A, then adds and selects C; if several are added, the last one
		 * ends up selected.
		 */
		private void updateData(RosterModelEvent modelEvent) {
			List classPeriods = rosterModel.getClassPeriods();
			List itemList = new ArrayList();

			// Items are copied first so that removing items below does not shift the indexes being
			// iterated.
			for (int i = 0; i < getItemCount(); i++) {
				itemList.add(getItemAt(i));
			}

			for (int i = 0; i < itemList.size(); i++) {
				if (!classPeriods.contains((ClassPeriod) itemList.get(i))) {
					removeItem((ClassPeriod) itemList.get(i));
				}
			}

			for (int i = 0; i < classPeriods.size(); i++) {
				if (!itemList.contains((ClassPeriod) classPeriods.get(i))) {
					addItem((ClassPeriod) classPeriods.get(i));
					setSelectedItem(classPeriods.get(i));
				}
			}
			updateEnabledState(classPeriods);
		}

		private void updateEnabledState(List classPeriods) {
			// Enabled only when there is at least one period and no class session is open.
			boolean enabled = classPeriods.size() > 0 && ClassSession.getCurrent() == null;
			setEnabled(enabled);
		}

		private void addListeners() {

			addActionListener(new ClassChangeActionListener());
			ClassSession.addListener(new ClassSessionListener());

			// Roster events come from the application's host-model roster, while the update
			// methods read the rosterModel given to the constructor.
			Application.getInstance().getHostModelManager().getRoster().addRosterListener(new ClassRosterListener());

			Application.getInstance().getAppSelectionManager().addSelectionListener(new CPSelectionListener());
		}

		private class CPSelectionListener implements SelectionListener {

			public void selectionChanged(SelectionEvent event) {
				// Exact class comparison, so only plain ClassPeriodSelection events move the combo
				// box; subclasses are ignored.
				if (event.getSelection().getClass() == ClassPeriodSelection.class) {
					setSelectedItem(event.getSelectionManager().getSelectedClassPeriod());
				}
			}
		}

		private class ClassSessionListener implements ClassSession.Listener {

			/**
			 * Opening a session forces the combo box to the session's period and locks it; close
			 * re-enables it without checking whether any periods exist.
			 */
			public void open(ClassPeriod cp) {
				setSelectedItem(cp);
				setEnabled(false);
			}

			public void close() {
				setEnabled(true);
			}

			public void closed() {

			}

			public void addUserSession(UserSession us) {

			}

			public void removeUserSession(UserSession us) {

			}
		}

		private class ClassChangeActionListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				fireClassChanged((ClassPeriod) getSelectedItem());

			}
		}

		private void fireClassChanged(ClassPeriod cp) {

			Application.getInstance().getAppSelectionManager().setSelection(new ClassPeriodSelection(cp));
		}

		/**
		 * All three roster event kinds run the same incremental update.
		 */
		private class ClassRosterListener implements RosterListener {

			public void rosterNodesChanged(RosterModelEvent e) {
				log.finest("rosterNodesChanged");
				updateData(e);
			}

			public void rosterNodesInserted(RosterModelEvent e) {
				log.finest("rosterNodesInserted");
				updateData(e);
			}

			public void rosterNodesRemoved(RosterModelEvent e) {
				log.finest("rosterNodesRemoved");
				updateData(e);
			}
		}
	}
}
