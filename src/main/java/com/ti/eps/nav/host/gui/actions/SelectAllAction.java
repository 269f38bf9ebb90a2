/*
 * Keeps a select-all command in step with keyboard focus: the constructor registers for permanent
 * focus owner changes, each change records the new owner and recomputes enablement, and performing
 * the action selects everything in whichever supported component last held focus.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineList;
import com.ti.eps.nav.host.gui.roster.SeatingChart;
import com.ti.eps.nav.host.gui.selection.PersonSelection;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

public class SelectAllAction extends BaseAbstractAction implements PropertyChangeListener {

	private Component focused;
	public SelectAllAction() {
		super("action.selectAll");
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// The new value can be null when no component holds permanent focus; null fails every
		// instanceof test, so the action then disables.
		focused = (Component) evt.getNewValue();
		updateEnabledState();
	}

	public void updateEnabledState() {
		setEnabled(( focused instanceof JTable || focused instanceof SeatingChart || focused instanceof NumberlineList));
	}
	
	public void actionPerformed(ActionEvent event) {
		if (focused instanceof JTable) {
			((JTable)focused).selectAll();
		} else if (focused instanceof NumberlineList) {
			((NumberlineList)focused).selectAll();
		} else if (focused instanceof SeatingChart) {
			// A seating chart is handled by making all people of the selected class period the
			// app-wide selection; with no period selected nothing happens.
			SelectionManager sm = Application.getInstance().getAppSelectionManager();
			ClassPeriod period = sm.getSelectedClassPeriod();
			if (period != null) {
				sm.setSelection(new PersonSelection(period.getPeople(), period));
			}
		}
	}
}
