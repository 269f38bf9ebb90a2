/*
 * Builds the toolbar shown above one Activities tab and keeps its graph controls in two-way sync
 * with the shared WindowSettings. The constructor flags choose which groups initUI builds: list
 * action buttons, graph checkboxes with cursor-mode toggles, or both. User clicks reach
 * ActivitiesToolbarActionListener, which writes the matching setting. Configuration-change events
 * call setupEntryFields, which copies the settings back into the controls. Because every tab
 * builds its own toolbar over the same Activities, a change made on one tab's toolbar reaches the
 * others through that event.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A toolbar to be displayed on an individual tab view in the Activities module.
 * Functionality is varied based on key parameters.
 */
class ActivityToolbar extends JToolBar {
	/**
	 * Set once by the constructor and read only by initUI to decide which control groups exist.
	 */
	private boolean forList = false;
	private boolean forGraph = false;
	
	private Activities activities;
	/**
	 * The checkboxes and toggle buttons stay null when forGraph is false, which is why
	 * setupEntryFields null-checks them before use.
	 */
	private JCheckBox axesCheckBox;
	private JCheckBox showLabelsCheckBox;
	private JCheckBox gridCheckBox;
	
	private JToggleButton cursorSelectionMode;
	private JToggleButton cursorPanMode;
	private JToggleButton cursorZoomMode;
	

	/**
	 * initUI builds the controls and sets their initial state before addListeners subscribes, so
	 * the first configuration event always finds the controls already built.
	 */
	ActivityToolbar(Activities activities, boolean forList, boolean forGraph) {
		this.activities = activities;
		this.forList = forList;
		this.forGraph = forGraph;

		initUI();
		addListeners();
	}

	private void initUI() {
		ActivitiesToolbarActionListener listener = new ActivitiesToolbarActionListener();
		
		setFloatable(false);
		setRollover(true);

		// The list buttons wrap shared actions fetched by name from the application's action
		// manager, so their label, enabled state and behaviour come from those actions rather than
		// from this class.
		if (forList) {
			// Create new lists button section
			Action createNewListsAction = Application.getInstance().getActionManager().getAction("CreateNewLists");
			add(new JButton(createNewListsAction));
			
			// Stack plot button
			Action showStackPlotAction = Application.getInstance().getActionManager().getAction("ShowStackPlot");
			add(new JButton(showStackPlotAction));
		}
		
		// A separator is needed only when both groups are present; a toolbar with a single group
		// gets none.
		if (forGraph && forList) {
			addSeparator();
		}
		
		if (forGraph) {
			// Create checkboxes: Axes, Show labels, Grid
			axesCheckBox = new JCheckBox(MessageUtils.lookupMessage("activities.graphSettings.axes.label"));
			// All six graph controls share one listener instance, which tells them apart by event
			// source.
			axesCheckBox.addActionListener(listener);
			showLabelsCheckBox = new JCheckBox(MessageUtils.lookupMessage("activities.graphSettings.axisLabelsOn.label"));
			showLabelsCheckBox.addActionListener(listener);
			gridCheckBox = new JCheckBox(MessageUtils.lookupMessage("activities.graphSettings.grid.label"));
			gridCheckBox.addActionListener(listener);

			// Create buttons for the graph cursor modes
			cursorSelectionMode = new JToggleButton(GuiUtils.createImageIcon("pointer16.png"));
			cursorSelectionMode.setToolTipText(MessageUtils.lookupMessage("activities.graphSettings.selectionMode.tooltip"));
			cursorSelectionMode.addActionListener(listener);
			cursorPanMode = new JToggleButton(GuiUtils.createImageIcon("pan16.png"));
			cursorPanMode.setToolTipText(MessageUtils.lookupMessage("activities.graphSettings.panMode.tooltip"));
			cursorPanMode.addActionListener(listener);
			cursorZoomMode = new JToggleButton(GuiUtils.createImageIcon("zoom16.png"));
			cursorZoomMode.setToolTipText(MessageUtils.lookupMessage("activities.graphSettings.zoomMode.tooltip"));
			cursorZoomMode.addActionListener(listener);
			
			// Add buttons to a button group
			ButtonGroup group = new ButtonGroup();
			// Grouping makes the three cursor-mode toggles mutually exclusive, matching the single
			// integer cursor mode they represent.
			group.add(cursorSelectionMode);
			group.add(cursorPanMode);
			group.add(cursorZoomMode);

			// Add components to the panel
			add(axesCheckBox);
			add(showLabelsCheckBox);
			add(gridCheckBox);

			addSeparator();

			// Add buttons to the panel
			add(cursorSelectionMode);
			add(cursorPanMode);
			add(cursorZoomMode);
		}

		// Initial sync from the current WindowSettings, so the controls match the configuration
		// before any change event arrives.
		setupEntryFields();
	}
	
	
	private static JButton addToolbarItemFromAction(JToolBar bar, Action action) {
		JButton button = bar.add(action);
		button.setToolTipText((String)action.getValue(Action.NAME));
		button.setMnemonic(KeyEvent.VK_UNDEFINED);
		
		return button;
	}
	
	
	/**
	 * Without this subscription, a setting changed on another tab's toolbar would leave this
	 * toolbar showing stale state.
	 */
	private void addListeners() {
		// Observe configuration change events
		activities.getActivityData().getActivityConfiguration().addActivityConfigurationListener(
				new ActivityConfigurationAdapter() {
			public void activityConfigurationChanged(ActivityConfigurationEvent event) {
				setupEntryFields();
			}
		});
	}
	
	
	/**
	 * Pushes settings into the controls; setSelected does not fire ActionEvents, so this never
	 * re-enters the action listener and cannot loop back into WindowSettings.
	 */
	private void setupEntryFields() {
		WindowSettings windowSettings = activities.getActivityData().getActivityConfiguration().getWindowSettings();
		
		// Update graph-relevant buttons
		if (axesCheckBox != null) {
			axesCheckBox.setSelected(windowSettings.isAxesOn());
		}

		if (showLabelsCheckBox != null) {
			showLabelsCheckBox.setSelected(windowSettings.isShowingLabels());
		}

		if (gridCheckBox != null) {
			gridCheckBox.setSelected(windowSettings.isGridOn());
		}
		

		// Update cursor mode buttons (0 = selection, 1 = pan, 2 = zoom)
		if (cursorSelectionMode != null) {
			// The button whose index matches the mode is selected, and the ButtonGroup keeps at
			// most one of the three selected.
			cursorSelectionMode.setSelected(windowSettings.getCursorMode() == 0);
			cursorPanMode.setSelected(windowSettings.getCursorMode() == 1);
			cursorZoomMode.setSelected(windowSettings.getCursorMode() == 2);
		}
	}
	
	
	/**
	 * Turns a click into one WindowSettings setter call, chosen by comparing the event source with
	 * each field; sources that match no field are ignored.
	 */
	private class ActivitiesToolbarActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Fetched on every event rather than cached, so the listener always writes to the
			// configuration's current WindowSettings object.
			WindowSettings windowSettings = activities.getActivityData().getActivityConfiguration().getWindowSettings();

			Object source = e.getSource();
			
			// Handle checkbox changes
			if (source == axesCheckBox) {
				windowSettings.setAxesOn(axesCheckBox.isSelected());
			} else if (source == showLabelsCheckBox) {
				windowSettings.setShowingLabels(showLabelsCheckBox.isSelected());
			} else if (source == gridCheckBox) {
				windowSettings.setGridOn(gridCheckBox.isSelected());
			}

			// Handle cursor mode button changes (0 = selection, 1 = pan, 2 = zoom)
			else if (source == cursorSelectionMode) {
				windowSettings.setCursorMode(0);
			} else if (source == cursorPanMode) {
				windowSettings.setCursorMode(1);
			} else if (source == cursorZoomMode) {
				windowSettings.setCursorMode(2);
			}
		}
		
	}
	
} // end class ActivityToolbar
