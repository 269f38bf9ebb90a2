/*
 * Builds a side panel with a button for editing plot options, a data set selector, a strip for
 * stepping through plots, a fraction toolbar, a data table and a show/hide panel. It listens to
 * activity data events to relayout the table and refresh the selector, and to plot configuration
 * events to refresh the selector and the active plot's symbol, label and on state. The on checkbox
 * writes straight to the active PlotOption. The controls are hidden when the selector has no items
 * or when there is no valid active plot.
 */
package com.ti.eps.nav.host.gui.activities;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.ShapeIcon;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Control panel for Plot, allowing switching between plot options and index
 * data.
 * 
 *
 *
 */
public class PlotTableViewerControl extends JPanel implements ItemListener {

	// --------------------- Private Member Variables -------------------------
	private Activities activities;
	private JButton configurePlotButton;
	private PlotDataSetSelector plotDataSetSelector;
	private JPanel plotControlPanel;
	private JLabel plotSymbol;
	private JLabel plotLabel;
	private JCheckBox plotOnCheckBox;
	private JButton prevPlotButton;
	private JButton nextPlotButton;
	private JScrollPane dataTable;
	private ListTableViewer plViewer;
	private FractionToolbar fractionToolbar;
	/**
	 * Kept in a field because the listener object is an anonymous adapter built in initUI.
	 */
	private ActivityDataListener activityDataListener;

	/**
	 * The panel's only constructor, and it is package-private.
	 */
	PlotTableViewerControl(Activities activities) {
		this.activities = activities;
		initUI();
	}

	/**
	 * ItemListener interface
	 */
	public void itemStateChanged(ItemEvent e) {
		// If this change comes back through the configuration listener, setSelected with an
		// unchanged state raises no new ItemEvent, so the round trip stops.
		activities.getActivityData().getPlotConfiguration()
				.getActivePlotOption().setOn(plotOnCheckBox.isSelected());
	}

	// --------------------- Private Methods
	// ------------------------------------

	private void initUI() {
		CellConstraints cc = new CellConstraints();

		configurePlotButton = new JButton(Application.getInstance()
				.getActionManager().getAction("EditPlotOptions"));
		// Get rid of the icon, keep just the label.
		configurePlotButton.setIcon(null);

		plotDataSetSelector = new PlotDataSetSelector(activities
				.getActivityData());

		plotControlPanel = new JPanel();

		plViewer = new ListTableViewer(activities, null);
		dataTable = new JScrollPane(plViewer,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		dataTable.setBorder(null);

		activityDataListener = new ActivityDataAdapter() {
			@Override
			public void activityDataChanged(ActivityDataEvent e) {
				// Invalidates the viewport and revalidates this panel so that the table is laid
				// out again for the changed data.
				dataTable.getViewport().invalidate();
				revalidate();
			}

			@Override
			public void activityTupleGroupsChanged(ActivityDataEvent e) {
				// Refresh the data set selector and the visibility of the
				// controls.
				updateDataSetSelector();
			}
		};
		activities.getActivityData().addActivityDataListener(
				activityDataListener);
		// Runs the selector refresh before the plot refresh, so when both touch the same controls,
		// the visibility from updateGUIFromPlotOptions is the one kept.
		activities.getActivityData().getPlotConfiguration()
				.addPlotConfigurationListener(
						new ActivityPlotConfigurationListener() {
							public void activityPlotConfigurationChanged(
									ActivityPlotConfigurationEvent evt) {
								updateDataSetSelector();
								updateGUIFromPlotOptions();
							}
						});

		fractionToolbar = new FractionToolbar();

		FormLayout layout = new FormLayout("0dlu, fill:d:grow, 0dlu",
				"0dlu, d, 2dlu, d, 2dlu, d, 2dlu, d, 2dlu, fill:d:grow, 2dlu, d, 0dlu");
		// Rows 2, 4 and 6 (button, selector, plot strip) are kept at one shared height.
		layout.setRowGroups(new int[][] { { 2, 4, 6 } });
		setLayout(layout);

		add(configurePlotButton, cc.xy(2, 2));
		add(plotDataSetSelector, cc.xy(2, 4));
		add(createControlPanel(), cc.xy(2, 6));
		add(fractionToolbar, cc.xy(2, 8));
		add(dataTable, cc.xy(2, 10));
		add(new ShowHidePanel(), cc.xy(2, 12));

		// Must come after createControlPanel, because both methods set the visibility of the
		// strip's buttons and labels.
		updateDataSetSelector();
		updateGUIFromPlotOptions();
	}

	private JPanel createControlPanel() {
		// get active plot
		activities.getActivityData().getPlotConfiguration()
				.getActivePlotOption();

		prevPlotButton = new JButton(Application.getInstance()
				.getActionManager().getAction("PreviousPlot"));

		nextPlotButton = new JButton(Application.getInstance()
				.getActionManager().getAction("NextPlot"));

		activities.getActivityData().getPlotConfiguration()
				.getActivePlotIndex();

		plotSymbol = new JLabel();
		plotSymbol.setBackground(Color.black);
		plotSymbol.setForeground(Color.white);

		plotLabel = new JLabel();
		plotOnCheckBox = new JCheckBox(
				MessageUtils.lookupMessage("activities.plotChooser.plotOn.text"));
		plotOnCheckBox.addItemListener(this);

		CellConstraints cc = new CellConstraints();
		// Column groups give the previous and next buttons one width and the two growing gaps one
		// width, which centres the symbol, label and checkbox.
		FormLayout layout = new FormLayout(
				"0dlu, d, 0dlu:grow, d, 2dlu, d, 2dlu, d, 0dlu:grow, d",
				"0dlu, d, 0dlu");
		layout.setColumnGroups(new int[][] { { 2, 10 }, { 3, 9 } });
		plotControlPanel.setLayout(layout);

		plotControlPanel.add(prevPlotButton, cc.xy(2, 2));
		plotControlPanel.add(plotSymbol, cc.xy(4, 2));
		plotControlPanel.add(plotLabel, cc.xy(6, 2));
		plotControlPanel.add(plotOnCheckBox, cc.xy(8, 2));
		plotControlPanel.add(nextPlotButton, cc.xy(10, 2));

		return plotControlPanel;
	}

	/**
	 * The display reads the active plot index from the plot configuration, so the label follows
	 * nextPlotOption and previousPlotOption.
	 */
	private void updateGUIFromPlotOptions() {
		PlotOption plotOption = activities.getActivityData()
				.getPlotConfiguration().getActivePlotOption();
		if (plotOption != null) {
			int plotID = activities.getActivityData().getPlotConfiguration()
					.getActivePlotIndex();

			ShapeIcon icon = new ShapeIcon(plotOption.getPlotSymbol(), true);
			icon.setInsets(2, 2, 2, 2);
			this.plotSymbol.setIcon(icon);
			// Shows the plot message followed by the index plus one, so index 0 reads as 1.
			this.plotLabel.setText(MessageUtils
					.lookupMessage("activities.plotChooser.plot.text")
					+ " " + (plotID + 1));
			plotOnCheckBox.setSelected(plotOption.isOn());
		}
		// Hide the plot controls if there is not a valid plotOption
		boolean isVisible = (plotOption != null && plotOption.isValid());

		this.prevPlotButton.setVisible(isVisible);
		this.plotSymbol.setVisible(isVisible);
		this.plotLabel.setVisible(isVisible);
		this.plotOnCheckBox.setVisible(isVisible);
		this.nextPlotButton.setVisible(isVisible);
		this.fractionToolbar.setVisible(isVisible);
		this.dataTable.setVisible(isVisible);
	}

	/**
	 * Visibility first comes from the current item count; it is counted again only after the model
	 * is rebuilt.
	 */
	private void updateDataSetSelector() {
		boolean isVisible = plotDataSetSelector.getItemCount() > 0;

		// Try to keep the selected item the currently selected item, or the
		// most appropriate item should if that is not possible.
		Object currentSelection = plotDataSetSelector.getSelectedItem();
		// Stays null if the lookup throws, which the code below treats like having no active
		// group.
		TupleGroup activeTupleGroup = null;
		try {
			activeTupleGroup = activities.getActivityData()
					.getPlotConfiguration().getActiveTupleGroup();
		} catch (Exception e) {
			// This is the worst-case, and should not generally happen.
			// The code below is expecting "null" to be returned in some cases.
		}
		// The model is rebuilt only when the shown item is missing or differs from the active
		// group, which keeps the current selection when nothing changed.
		if (currentSelection == null
				|| !currentSelection.equals(activeTupleGroup)) {
			plotDataSetSelector.initModel();
			isVisible = plotDataSetSelector.getItemCount() > 0;
			if (isVisible) {
				try {
					plotDataSetSelector.setSelectedItem(activeTupleGroup);
				} catch (Exception e) {

				}
			}
		}
		
		// Every control in the panel shows or hides together with the selector, according to
		// whether any data set exists.
		plotDataSetSelector.setVisible(isVisible);
		if (plotDataSetSelector.isVisible()) {
			this.plotControlPanel.repaint();
		}
		configurePlotButton.setVisible(isVisible);
		this.prevPlotButton.setVisible(isVisible);
		this.plotSymbol.setVisible(isVisible);
		this.plotLabel.setVisible(isVisible);
		this.plotOnCheckBox.setVisible(isVisible);
		this.nextPlotButton.setVisible(isVisible);
		this.fractionToolbar.setVisible(isVisible);
		this.dataTable.setVisible(isVisible);
		this.plotControlPanel.setVisible(isVisible);
	}

}
