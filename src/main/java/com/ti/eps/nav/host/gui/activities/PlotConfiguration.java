package com.ti.eps.nav.host.gui.activities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The data container for the active plot, usually tied to the displayed plot.
 * 
 * 
 */
public class PlotConfiguration implements ActivityPlotConfigurationListener {

	/**
	 * Holds per-TupleGroup PlotSettings plus which group and plot index are active, and tells
	 * listeners about each change.
	 */
	private static final Logger log = Logger
			.getLogger(PlotConfiguration.class.getName());

	private final List plotConfigurationListeners = new ArrayList();

	private ActivityData activityData;

	private TupleGroup activeTupleGroup = null;

	private int activePlotOptionID = 0;

	private Map plotMap = new HashMap();

	private boolean isStudentIdentifyingPoints = false;

	/**
	 * Registers itself as a listener, so every fired change also runs the active-plot validity
	 * repair below.
	 */
	PlotConfiguration(ActivityData activityData) {
		this.activityData = activityData;

		addPlotConfigurationListener(this);
	}

	/**
	 * Clears all plot settings and resets the active TupleGroup and plot.
	 */
	public void clearData() {
		plotMap.clear();
		activeTupleGroup = null;
		activePlotOptionID = 0;
	}

	// region ActivityPlotConfigurationListener Methods
	/**
	 * Registers an {@link ActivityPlotConfigurationListener} to be notified when
	 * plot configuration is changed.
	 * 
	 * @param activityPlotConfigurationListener
	 *            the listener
	 */
	public void addPlotConfigurationListener(
			ActivityPlotConfigurationListener activityPlotConfigurationListener) {
		plotConfigurationListeners.add(activityPlotConfigurationListener);
	}

	/**
	 * Removes an {@link ActivityPlotConfigurationListener} from the listener
	 * list.
	 * 
	 * @param activityPlotConfigurationListener
	 *            the listener
	 */
	public void removeActivityConfigurationListener(
			ActivityPlotConfigurationListener activityPlotConfigurationListener) {
		plotConfigurationListeners.remove(activityPlotConfigurationListener);
	}

	/**
	 * Notifies all {@link ActivityPlotConfigurationListener}s of plot changes.
	 * 
	 * @param source
	 *            the source of the event
	 */
	void firePlotConfigurationChanged(Object source) {
		// Type 1 is the default event type; setActiveTupleGroup fires 2 and plot or settings
		// changes fire 3.
		firePlotConfigurationChanged(source, 1);
	}

	/**
	 * Same as {@link #firePlotConfigurationChanged(Object)} but also takes an
	 * event type.
	 * 
	 * @param source
	 *            the source of the event
	 * @param type
	 *            the type of the event
	 */
	void firePlotConfigurationChanged(Object source, int type) {
		ActivityPlotConfigurationEvent e = new ActivityPlotConfigurationEvent(
				source, type);
		// Listeners run in registration order, so this object's own repair runs before any
		// listener added later.
		for (Iterator iterator = plotConfigurationListeners.iterator(); iterator
				.hasNext();) {
			ActivityPlotConfigurationListener activityPlotConfigurationListener = (ActivityPlotConfigurationListener) iterator
					.next();
			activityPlotConfigurationListener
					.activityPlotConfigurationChanged(e);
		}
	}

	// endregion

	// region Active TupleGroup Methods
	/**
	 * Returns whether or not the student is identifying points for the
	 * teacher's check algorithm. This value can also be used on the teacher
	 * host to prevent the teacher from plotting points before the student has
	 * selected them.
	 * 
	 * @return whether or not the student is identifying points for the
	 *         teacher's check algorithm
	 */
	public boolean isStudentIdentifyingPoints() {
		return isStudentIdentifyingPoints;
	}

	/**
	 * Sets whether or not the student is identifying points for the teacher's
	 * check algorithm. This value can also be used on the teacher host to
	 * prevent the teacher from plotting points before the student has selected
	 * them.
	 * 
	 * @param isStudentIdentifyingPoints
	 *            whether or not the student is identifying points for the
	 *            teacher's check algorithm
	 */
	public void setStudentIdentifyingPoints(boolean isStudentIdentifyingPoints) {
		this.isStudentIdentifyingPoints = isStudentIdentifyingPoints;
		firePlotConfigurationChanged(this, 1);
	}

	/**
	 * Returns the active TupleGroup.
	 * 
	 * @return the active TupleGroup
	 */
	public TupleGroup getActiveTupleGroup() {
		return activeTupleGroup;
	}

	/**
	 * Sets the active TupleGroup.
	 * 
	 * @param activeTupleGroup
	 *            the new active TupleGroup
	 */
	public void setActiveTupleGroup(TupleGroup activeTupleGroup) {
		this.activeTupleGroup = activeTupleGroup;
		// Changing the group resets the active plot to index 0; the listener repair then moves it
		// to a valid plot if 0 is not valid.
		this.activePlotOptionID = 0;
		firePlotConfigurationChanged(this, 2);
	}

	/**
	 * Change the activeTupleGroup to the next value in activityData
	 * 
	 * @return the activePlotOption in the new TupleGroup
	 */
	public PlotOption nextTupleGroup() {
		setActiveTupleGroup(activityData.getNextTupleGroup(activeTupleGroup));
		return getActivePlotOption();
	}

	/**
	 * Change the activeTupleGroup to the previous value in activityData
	 * 
	 * @return the activePlotOption in the new TupleGroup
	 */
	public PlotOption previousTupleGroup() {
		setActiveTupleGroup(activityData
				.getPreviousTupleGroup(activeTupleGroup));
		return getActivePlotOption();
	}

	// endregion

	// region Active Plot Methods

	/**
	 * Sets the X and Y plot groups of a plot in the active TupleGroup.
	 * 
	 * @param plotID
	 *            which plot to set
	 * @param plotGroupX
	 *            the plot group to use for X
	 * @param plotGroupY
	 *            the plot group to use for Y
	 * @return the PlotOption modified
	 */
	public PlotOption setPlotOption(int plotID, String plotGroupX,
			String plotGroupY) {
		PlotOption po = getPlotOption(plotID);
		po.setPlotGroupXY(plotGroupX, plotGroupY);
		return po;
	}
	

	/**
	 * There is an active TupleGroup and a plot selected from it. This method
	 * returns the selected plot's PlotOption.
	 * 
	 * @return a PlotOption specific to the activeTupleGroup
	 */
	public PlotOption getActivePlotOption() {
		return getPlotOption(activePlotOptionID);
	}

	/**
	 * There is an active TupleGroup and a plot selected from it. This method
	 * returns the selected plot's index.
	 * 
	 * @return the index of the active plot
	 */
	public int getActivePlotIndex() {
		return activePlotOptionID;
	}

	/**
	 * For the activeTupleGroup, sets the activePlotOption.
	 * 
	 * @param po
	 *            the new active PlotOption
	 * @return true if the PlotOption is found in the activeTupleGroup;
	 *         otherwise returns false
	 */
	public boolean setActivePlotOption(PlotOption po) {
		// Matches with equals against the active group's options; returns false and leaves the
		// index unchanged when nothing matches.
		for (int i = 0; i < getNumPlots(); ++i) {
			if (po.equals(getPlotOption(i))) {
				this.activePlotOptionID = i;
				return true;
			}
		}
		return false;
	}

	// endregion
	public PlotSettings getPlotSettings(TupleGroup tupleGroup) {
		return (PlotSettings) this.plotMap.get(tupleGroup);
	}
	
	public void setPlotSettings(TupleGroup tupleGroup, PlotSettings settings) {
		// Ties the settings back to this configuration before storing them under the group key.
		settings.setPlotConfiguration(this);
		this.plotMap.put(tupleGroup, settings);

		firePlotConfigurationChanged(this, 3);
	}

	/**
	 * Gets a PlotOption of the active TupleGroup, creating its plot settings
	 * if needed.
	 * 
	 * @param plotID
	 *            which plot we want to access
	 * @return PlotOption at plotID in the active TupleGroup, or null if there
	 *         is no active TupleGroup
	 */
	public PlotOption getPlotOption(int plotID) {
		// A null result here means no active TupleGroup; callers such as nextPlotOption
		// dereference the result and need a group set.
		if (getActiveTupleGroup() == null)
			return null;

		// The map item should be guaranteed to exist after this
		// if statement.
		TupleGroup activeTupleGroup = getActiveTupleGroup();
		PlotSettings plotSettings = getPlotSettings(activeTupleGroup);
		if (plotSettings == null) {
			// Settings are created on first access, so reading an option for a new group also adds
			// a map entry, without firing an event.
			plotSettings = new PlotSettings(this, activeTupleGroup);
			this.plotMap.put(activeTupleGroup, plotSettings);
		}
		return plotSettings.getPlotOption(plotID);
	}

	/**
	 * Changes the active plot to the next valid plot to the right.
	 * 
	 * @return the PlotOption at the new active plot
	 */
	public PlotOption nextPlotOption() {
		int originalID = activePlotOptionID;
		// Steps right with wraparound until a valid plot turns up; if none is valid it stops back
		// at the starting index after one full cycle.
		do {
			// Check the next plot ID
			++activePlotOptionID;
			// Wrap if necessary
			if (activePlotOptionID >= getNumPlots())
				activePlotOptionID = 0;
		} while (!getActivePlotOption().isValid()
				&& activePlotOptionID != originalID);

		firePlotConfigurationChanged(this, 3);

		return getActivePlotOption();
	}

	/**
	 * Changes the active plot to the next valid plot to the left.
	 * 
	 * @return the PlotOption at the new active plot
	 */
	public PlotOption previousPlotOption() {
		int originalID = activePlotOptionID;
		// Same search stepping left; from index 0 it wraps to getNumPlots() - 1.
		do {
			// Check the previous plot ID
			--activePlotOptionID;
			// Wrap if necessary
			if (activePlotOptionID < 0)
				activePlotOptionID = getNumPlots() - 1;
		} while (!getActivePlotOption().isValid()
				&& activePlotOptionID != originalID);

		firePlotConfigurationChanged(this, 3);

		return getActivePlotOption();
	}

	/**
	 * The maximum number of plots supported in an activity.
	 * 
	 * @return the maximum number of plots
	 */
	public int getNumPlots() {
		return PlotSettings.getNumberOfPlotOptions();
	}

	/**
	 * Keeps the active plot valid after any change: moves to the next valid plot to the right, or
	 * stays put when none exists. It fires no event of its own, which avoids recursing back here.
	 */
	public void activityPlotConfigurationChanged(
			ActivityPlotConfigurationEvent e) {
		// If there is an activePlotOption, but it is not valid, move the active
		// option to a valid one
		PlotOption activePlotOption = getActivePlotOption();
		if (activePlotOption != null && !activePlotOption.isValid()) {
			int originalID = activePlotOptionID;
			int nextPlotID = originalID;
			// Look for the next valid PlotOption
			do {
				// Check the next plot ID
				++nextPlotID;
				// Wrap if necessary
				if (nextPlotID >= getNumPlots())
					nextPlotID = 0;
			} while (!getPlotOption(nextPlotID).isValid()
					&& nextPlotID != originalID);

			// Set the PlotOption found as the active plot
			setActivePlotOption(getPlotOption(nextPlotID));
		}
	}
}
