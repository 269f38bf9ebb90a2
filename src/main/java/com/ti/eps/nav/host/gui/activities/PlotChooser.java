/*
 * Builds a panel where, for each plot of one tuple group, the user picks an X and a Y coordinate
 * and, if enabled, on and preview flags, and writes those picks into the activity data's plot
 * configuration. The constructor lays out the rows, registers for activity data and plot
 * configuration events, then loads the model state. Model events run updateGUI, which rebuilds the
 * combo lists only when the tuple group differs from the one last shown. User edits come back
 * through actionPerformed and itemStateChanged into the PlotOption setters. The checkboxes are
 * enabled only while both X and Y name a coordinate.
 */
package com.ti.eps.nav.host.gui.activities;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.eps.nav.host.MessageUtils;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;
import com.ti.eps.nav.host.gui.utilities.ShapeIcon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * The settings are based on the activity's ActivityData plot configuration.
 * <ul>
 * <li>Graph symbol that represent the plot curve.</li>
 * <li>Display the string "Plot" followed by the plot id.</li>
 * <li>The active TupleGroups value for X for the curve.</li>
 * <li>The active TupleGroups value for Y for the curve.</li>
 * <li>Whether the plot is on (optional).</li>
 * <li>Whether the plot is previewed (optional).</li>
 * </ul>
 * 
 * 
 * 
 */
public class PlotChooser extends JPanel implements ActivityDataListener,
		ActivityPlotConfigurationListener, ActionListener, ItemListener {

	// --------------- Private Member Variables -----------------------------
	private Activities activities;
	/**
	 * Number of plot rows; every per-row array is sized to it, and index i is plot id i.
	 */
	private int maxNumPlots;
	/**
	 * When false, plotOn holds only nulls, so each use of it checks this flag or null first.
	 */
	private boolean configureOnOff;
	/**
	 * When false, plotPreview holds only nulls, like plotOn.
	 */
	private boolean configurePreview;
	private JComboBox[] xListChooser;
	private JComboBox[] yListChooser;
	private JCheckBox[] plotOn;
	private JCheckBox[] plotPreview;
	/**
	 * True when no fixed group was given; updateGUI then follows the configuration's active tuple
	 * group instead of singleTupleGroup.
	 */
	private boolean tupleGroupsFromActivityData = true;
	private TupleGroup singleTupleGroup = null;

	/**
	 * The last TupleGroup viewed with this PlotChooser.
	 */
	private TupleGroup viewedTupleGroup = new TupleGroup(null, new String[] {});

	/**
	 * initUI must run before initListeners and updateGUI, because both handlers and updateGUI
	 * index the arrays it fills.
	 */
	public PlotChooser(Activities activities, int maxNumPlots,
			TupleGroup singleTupleGroup, boolean configureOnOff,
			boolean configurePreview) {
		this.activities = activities;
		this.maxNumPlots = maxNumPlots;
		this.tupleGroupsFromActivityData = (singleTupleGroup == null);
		if (singleTupleGroup != null) {
			this.singleTupleGroup = singleTupleGroup;
		}
		this.configureOnOff = configureOnOff;
		this.configurePreview = configurePreview;
		initUI();
		initListeners();
		updateGUI();
	}

	// --------------- UI Methods -------------------------------------------
	private void initUI() {
		// Built in every case but added to the panel only when tuple groups come from the activity
		// data.
		JComboBox tupleGroupComboBox = new PlotDataSetSelector(activities
				.getActivityData());
		JLabel heading = new JLabel(MessageUtils
				.lookupMessage("activities.plotChooser.plotOptions.text"));
		heading.setFont(GuiUtils.getHeadingFont(heading.getFont()));
		xListChooser = new JComboBox[maxNumPlots];
		yListChooser = new JComboBox[maxNumPlots];
		plotOn = new JCheckBox[maxNumPlots];
		plotPreview = new JCheckBox[maxNumPlots];
		for (int i = 0; i < maxNumPlots; ++i) {
			xListChooser[i] = new JComboBox();
			xListChooser[i].addActionListener(this);
			yListChooser[i] = new JComboBox();
			yListChooser[i].addActionListener(this);
			if (configureOnOff) {
				plotOn[i] = new JCheckBox();
				plotOn[i].addItemListener(this);
			}
			if (configurePreview) {
				plotPreview[i] = new JCheckBox();
				plotPreview[i].addItemListener(this);
			}
		}
		// The header row puts two blank labels under the symbol and plot-name columns so the X and
		// Y headings sit above their combo boxes.
		FormLayout layout = new FormLayout(
				"right:p, 4dlu, p, 4dlu, max(p;50dlu), 4dlu, max(p;50dlu), 4dlu, p", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(new JLabel(""));
		builder.append(new JLabel(""));
		builder.append(new JLabel(MessageUtils
				.lookupMessage("activities.plotChooser.xList.text")));
		builder.append(new JLabel(MessageUtils
				.lookupMessage("activities.plotChooser.yList.text")));
		if (configureOnOff) {
			builder.append(new JLabel(MessageUtils
					.lookupMessage("activities.plotChooser.plotOn.text")));
		}
		if (configurePreview) {
			builder.append(new JLabel(MessageUtils
					.lookupMessage("activities.plotChooser.plotPreview.text")));
		}
		builder.nextLine();
		// getPlotOption returns null when there is no active tuple group, so in that case no plot
		// rows are built.
		for (int i = 0; i < maxNumPlots; ++i) {
			PlotOption plotOption = activities.getActivityData()
					.getPlotConfiguration().getPlotOption(i);
			if (plotOption == null)
				continue;
			// Sets the selector to the group of each row's option; with one active group, each
			// pass selects the same item.
			tupleGroupComboBox.setSelectedItem(plotOption.getTupleGroup());
			ShapeIcon icon = new ShapeIcon(plotOption.getPlotSymbol(), true);
			icon.setInsets(2, 2, 2, 2);
			JLabel icon2 = new JLabel(icon);
			icon2.setBackground(Color.black);
			icon2.setForeground(Color.white);
			builder.append(icon2);
			// The message is followed by i + 1, so plot index 0 is labelled 1.
			builder.append(new JLabel(MessageUtils
					.lookupMessage("activities.plotChooser.plot.text")
					+ " " + (i + 1)));
			builder.append(xListChooser[i]);
			builder.append(yListChooser[i]);
			if (configureOnOff) {
				builder.append(plotOn[i]);
			}
			if (configurePreview) {
				builder.append(plotPreview[i]);
			}
			builder.nextLine();
		}
		JPanel optionsPanel = builder.getPanel();

		layout = new FormLayout("fill:d:grow", "");
		builder = new DefaultFormBuilder(layout);
		builder.append(heading);
		builder.nextLine();
		builder.appendSeparator();
		builder.nextLine();
		// A fixed tuple group is shown as plain text, so the user cannot switch groups here.
		if (tupleGroupsFromActivityData)
			builder.append(tupleGroupComboBox);
		else
			builder.append(new JLabel(TupleGroupComboBoxRenderer
					.getStringFromTupleGroup(singleTupleGroup)));
		JPanel topPanel = builder.getPanel();

		// Zero-width margins; the outer panel's rows 2 and 4 hold the heading block and the option
		// rows.
		FormLayout pageLayout = new FormLayout("0dlu, fill:d:grow, 0dlu",
				"0dlu, d, 2dlu, d, 2dlu, d, 0dlu");
		setLayout(pageLayout);

		CellConstraints constraints = new CellConstraints();

		add(topPanel, constraints.xy(2, 2));
		add(optionsPanel, constraints.xy(2, 4));
	}

	/**
	 * Add the listeners for this class.
	 */
	private void initListeners() {
		activities.getActivityData().addActivityDataListener(this);
		activities.getActivityData().getPlotConfiguration()
				.addPlotConfigurationListener(this);
	}

	/**
	 * Update the GUI to reflect the current model state.
	 */
	private void updateGUI() {
		// Holds the same lock as itemStateChanged so that a model refresh and a checkbox write do
		// not interleave.
		synchronized (this.viewedTupleGroup) {
			PlotConfiguration plotConfiguration = activities.getActivityData()
					.getPlotConfiguration();
			TupleGroup lastTupleGroup = tupleGroupsFromActivityData ? plotConfiguration
					.getActiveTupleGroup()
					: singleTupleGroup;
			// Returning here also skips the enablement refresh, so the controls keep their last
			// state.
			if (lastTupleGroup == null)
				return; // No active tuple group, leave extant data
			// If someone has changed the TupleGroup, update the GUI
			if (this.viewedTupleGroup == null
					|| !lastTupleGroup.equals(this.viewedTupleGroup)) {
				this.viewedTupleGroup = lastTupleGroup;
				for (int i = 0; i < maxNumPlots; ++i) {
					PlotOption plotOption = plotConfiguration.getPlotOption(i);
					// Adds an empty first entry so a row can have no coordinate; coords
					// {"L1","L2"} become {"", "L1", "L2"}.
					String[] tupleGroupCoords = new String[lastTupleGroup
							.getCoords().length + 1];
					tupleGroupCoords[0] = "";
					System.arraycopy(lastTupleGroup.getCoords(), 0,
							tupleGroupCoords, 1, lastTupleGroup.getCoords().length);
					if (configureOnOff) {
						// setSelected raises an ItemEvent when the state changes, which runs
						// itemStateChanged and writes the same value back.
						plotOn[i].setSelected(plotOption.isOn());
					}
					if (configurePreview) {
						plotPreview[i].setSelected(plotOption.isPreview());
					}

					// X and Y get separate models because a DefaultComboBoxModel holds its own
					// selection, and one shared model would force both to the same item.
					DefaultComboBoxModel cbm = new DefaultComboBoxModel(tupleGroupCoords);
					DefaultComboBoxModel cbm2 = new DefaultComboBoxModel(
							tupleGroupCoords);

					xListChooser[i].setModel(cbm);
					xListChooser[i].setSelectedItem(plotOption.getPlotGroupX());
					yListChooser[i].setModel(cbm2);
					yListChooser[i].setSelectedItem(plotOption.getPlotGroupY());
				}
			}
			// Runs even when the group is unchanged, because the selections may have changed.
			this.updatePlotOnAndPreview();
		}
	}

	// --------------- ActivityDataListener Methods -------------------------
	@Override
	public void activityDataChanged(ActivityDataEvent e) {
		updateGUI();
	}

	/**
	 * No action; this panel refreshes only on activityDataChanged and plot configuration events.
	 */
	@Override
	public void activityTupleGroupsChanged(ActivityDataEvent e) {

	}

	// --------------- ActivityPlotConfigurationListener Methods ------------
	@Override
	public void activityPlotConfigurationChanged(
			ActivityPlotConfigurationEvent e) {
		updateGUI();
	}

	// --------------- ActionListener Methods ---------------------
	public void actionPerformed(ActionEvent e) {
		// Finds the combo box that fired and stores its selection on the PlotOption with the same
		// index; picking the empty entry stores "".
		Object source = e.getSource();

		for (int i = 0; i < maxNumPlots; ++i) {
			if (xListChooser[i].equals(source)) {
				activities.getActivityData().getPlotConfiguration()
						.getPlotOption(i).setPlotGroupX(
								 (String) xListChooser[i]
												.getSelectedItem());
				break;
			} else if (yListChooser[i].equals(source)) {
				activities.getActivityData().getPlotConfiguration()
						.getPlotOption(i).setPlotGroupY(
								 (String) yListChooser[i]
												.getSelectedItem());
				break;
			}
		}
		// Re-checks the enablement of every row after any selection change.
		this.updatePlotOnAndPreview();
	}

	// --------------- ItemListener Methods --------------------------------

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// For a checkbox this matches isSelected, so the on and preview branches store the same
		// kind of value.
		boolean state = (e.getStateChange() == ItemEvent.SELECTED);

		synchronized (this.viewedTupleGroup) {
			for (int i = 0; i < maxNumPlots; ++i) {
				// The flag checks come first so the null entries of an unused array are never
				// dereferenced.
				if (configureOnOff && plotOn[i].equals(source)) {
					activities.getActivityData().getPlotConfiguration()
							.getPlotOption(i).setOn(plotOn[i].isSelected());
					break;
				} else if (configurePreview && plotPreview[i].equals(source)) {
					activities.getActivityData().getPlotConfiguration()
							.getPlotOption(i).setPreview(state);
					break;
				}
			}
		}
	}

	/**
	 * Counts the rows whose preview box is checked; it dereferences every plotPreview entry, so it
	 * needs configurePreview to be true.
	 */
	private int getNumPlotsSelected() {
		int numPlotsSelected = 0;
		for (int i = 0; i < maxNumPlots; ++i) {
			if (plotPreview[i].isSelected()) {
				++numPlotsSelected;
			}
		}
		return numPlotsSelected;
	}

	/**
	 * A row's checkboxes are enabled only when both its X and Y selections are non-empty; an X of
	 * "" disables them.
	 */
	private void updatePlotOnAndPreview() {
		for (int i = 0; i < maxNumPlots; ++i) {
			Object x = xListChooser[i].getSelectedItem();
			Object y = yListChooser[i].getSelectedItem();
			boolean enable = x != null && x.toString().length() > 0
					&& y != null && y.toString().length() > 0;
			if (plotOn[i] != null)
				plotOn[i].setEnabled(enable);
			if (plotPreview[i] != null)
				plotPreview[i].setEnabled(enable);
		}
	}

	/**
	 * These three activity data events need no response from this panel.
	 */
	public void teacherMaskingChanged(ActivityDataEvent e) {

	}

	public void activityDataCleared(ActivityDataEvent e) {

	}

	public void xEntryVisibleChanged(ActivityDataEvent e) {

	}

}
