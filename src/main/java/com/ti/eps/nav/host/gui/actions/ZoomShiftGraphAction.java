package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.activities.PlotConfiguration;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.WindowSettingsException;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import foxtrot.Job;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.Timer;

/**
 * 
 * This class extends BaseAbstractAction, and provides actions that allow scaling
 * (zoom in/out) or shifting (pan north/south/east/west) of the graphing window
 * coordinates.
 * 
 */
public class ZoomShiftGraphAction extends BaseAbstractAction {
	
	/** logger */
	private static final Logger log = Logger.getLogger(ZoomShiftGraphAction.class.getName());

	public static final String DO_IMMEDIATE = "DoImmediate";

	/*******************************************************************************/
	/* **************************** CONSTANTS **************************** */
	/*******************************************************************************/
	private static final int ZOOM_BY_FACTOR = -1;

	private static final double SHIFT_FACTOR = 25d / 100d;

	private static final int ZOOM_DEFAULT_SIZE = 0;

	private static final int ZOOM_STEP_IN = 1;

	private static final int ZOOM_STEP_OUT = 2;

	private static final int ZOOM_STEP_CUSTOM = 3;

	private static final int SHIFT_STEP_NORTH = 4;

	private static final int SHIFT_STEP_SOUTH = 5;

	private static final int SHIFT_STEP_EAST = 6;

	private static final int SHIFT_STEP_WEST = 7;
	
	private static final int ZOOM_STAT = 8;

	// ZOOM_SQUARE must be last
	private static final int ZOOM_SQUARE = 9;

	private static final String[] zoomStrings = {
			"zoomStandard", "zoomIn", 
			"zoomOut",
			"zoomCustom", "shiftNorth",
			"shiftSouth", "shiftEast",
			"shiftWest", "zoomStats",
			"zoomSquare"
	};

	/** Zoom +2 */
	public static final ZoomShiftGraphAction ZOOM_PLUS_2 = new ZoomShiftGraphAction(2d);

	/** Zoom -2 */
	public static final ZoomShiftGraphAction ZOOM_MINUS_2 = new ZoomShiftGraphAction(1d / 2d);

	/** Zoom +5 */
	public static final ZoomShiftGraphAction ZOOM_PLUS_5 = new ZoomShiftGraphAction(5d);

	/** Zoom -5 */
	public static final ZoomShiftGraphAction ZOOM_MINUS_5 = new ZoomShiftGraphAction(1d / 5d);

	/** Zoom to Default */
	public static final ZoomShiftGraphAction ZOOM_DEFAULT = new ZoomShiftGraphAction(ZOOM_DEFAULT_SIZE);

	/** Zoom In to next step */
	public static final ZoomShiftGraphAction ZOOM_DEFAULT_IN = new ZoomShiftGraphAction(ZOOM_STEP_IN);
	
	/** Zoom Out to next step */
	public static final ZoomShiftGraphAction ZOOM_DEFAULT_OUT = new ZoomShiftGraphAction(ZOOM_STEP_OUT);

	/** Zoom to custom size; adopts size of current selection */
	public static final ZoomShiftGraphAction ZOOM_CUSTOM = new ZoomShiftGraphAction(ZOOM_STEP_CUSTOM);

	/** Pan north (upward, +y) */
	public static final ZoomShiftGraphAction PAN_NORTH = new ZoomShiftGraphAction(SHIFT_STEP_NORTH);

	/** Pan south (downward, -y) */
	public static final ZoomShiftGraphAction PAN_SOUTH = new ZoomShiftGraphAction(SHIFT_STEP_SOUTH);

	/** Pan east (rightward, +x) */
	public static final ZoomShiftGraphAction PAN_EAST = new ZoomShiftGraphAction(SHIFT_STEP_EAST);

	/** Pan west (leftward, -x) */
	public static final ZoomShiftGraphAction PAN_WEST = new ZoomShiftGraphAction(SHIFT_STEP_WEST);
	
	/** Zoom to Statistics */
	public static final ZoomShiftGraphAction ZOOM_STATS = new ZoomShiftGraphAction(ZOOM_STAT);

	/** Zoom To Square */
	public static final ZoomShiftGraphAction ZOOM_DEFAULT_SQUARE = new ZoomShiftGraphAction(ZOOM_SQUARE);
	
	/*******************************************************************************/
	/* **************************** PRIVATE GLOBALS **************************** */
	/*******************************************************************************/
	private int zoomShiftType = ZOOM_BY_FACTOR;
	
	private double zoomFactor = 1;
	
	private Job updatejob = null;

	/** Time at which the last zoom/shift action finished */
	private static Long endOfActionTime = null;

	Timer timer;
	
	/*******************************************************************************/
	/* **************************** CONSTRUCTORS **************************** */
	/*******************************************************************************/
	/**
	 * Constructor. Creates new instance for given ZoomShiftType.
	 * 
	 * @param type
	 *            valid ZoomShift type
	 */
	private ZoomShiftGraphAction(int type) {
		// The type indexes zoomStrings, so it must lie between 0 and ZOOM_SQUARE; a new type needs
		// a new name at its own index.
		super("action." + zoomStrings[type], GuiUtils.createImageIcon(zoomStrings[type] + "16.gif"),
				GuiUtils.createImageIcon(zoomStrings[type] + "24.gif"));

		zoomShiftType = type;
		zoomFactor = 0d;
	}

	/**
	 * Constructor. Creates new instance for given zoom factor.
	 * 
	 * @param factor
	 *            amount to zoom; e.g. 2 for x2, 0.5 for /2
	 */
	private ZoomShiftGraphAction(double factor) {
		// The factor's double text is part of the key and the icon names, e.g. 2.0 gives
		// "action.zoomGraph2.0" and "zoomIn2.0_16.gif", and 0.5 gives "zoomOut0.5_16.gif".
		super("action.zoomGraph" + factor, 
				GuiUtils.createImageIcon((factor > 1 ? "zoomIn" : "zoomOut") + factor + "_16.gif"),
				GuiUtils.createImageIcon((factor > 1 ? "zoomIn" : "zoomOut") + factor + "_24.gif"));

		zoomShiftType = ZOOM_BY_FACTOR;
		zoomFactor = factor;
	}

	/*******************************************************************************/
	/* **************************** PUBLIC METHODS **************************** */
	/*******************************************************************************/
	/**
	 * Implementation of ActionListener. Performs the necessary zooming or
	 * shifting depending on the type or factor given when this instance was created.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		doZoomShift(e);
	}

	/**
	 * called when a zoom shift occurs using the event e.
	 * @param e
	 */
	private void doZoomShift(ActionEvent e) {
		WindowSettings ws = Application.getInstance().getGui().getActivities().getActivityData().getActivityConfiguration().getWindowSettings();

		// Prevent zoom for duration of previous action
		if (!ws.isAdjusting() && (null == endOfActionTime || 0 == e.getWhen() || endOfActionTime <= e.getWhen())) {
			log.finest("NOT SKIPPED [" + e.getWhen() + ":" + endOfActionTime);

			// Number line activities have no window bounds here: step in zooms in, and every other
			// type zooms out.
			if (Activities.getInstance().getActivityData().getActivityConfiguration().getActivityType() == ActivityType.NUMBERLINE) {
				if (this.zoomShiftType == ZOOM_STEP_IN) {
					Activities.getInstance().getActivityData().getActivityConfiguration().getNumberlineConfiguration().zoomIn();
				} else {
					Activities.getInstance().getActivityData().getActivityConfiguration().getNumberlineConfiguration().zoomOut();
				}
				return;		
			}

			boolean doImmediate = DO_IMMEDIATE.equals(e.getActionCommand());

			Point2D preZoomCenter = new Point2D.Double((ws.getXMax() + ws.getXMin()) / 2d, (ws.getYMax() + ws.getYMin())
					/ 2d);

			// Call appropriate method(s) depending on zoomShiftType
			switch (zoomShiftType) {
			case ZOOM_BY_FACTOR:
				// A factor above 1 zooms in, so the window shrinks by it.
				doZoom(ws, 1d / zoomFactor, preZoomCenter, doImmediate);
				break;
			case ZOOM_DEFAULT_SIZE:
				updateWindowBounds(ws, -10d, // x-min
						10d, // x-max
						-10d, // y-min
						10d, // y-max
						doImmediate);
				break;
			case ZOOM_STEP_IN:
				doZoom(ws, getNextStep(ws.getXMin(), ws.getXMax(), true), getNextStep(ws.getYMin(), ws.getYMax(), true),
						preZoomCenter, doImmediate);
				break;
			case ZOOM_STEP_OUT:
				doZoom(ws, getNextStep(ws.getXMin(), ws.getXMax(), false), getNextStep(ws.getYMin(), ws.getYMax(), false),
						preZoomCenter, doImmediate);
				break;
			case ZOOM_STEP_CUSTOM:
				// For a custom zoom the event source must be a Rectangle2D in graph coordinates,
				// not a component.
				Rectangle2D screenRect = (Rectangle2D) e.getSource();

				updateWindowBounds(ws, screenRect.getX(), // x-min
						screenRect.getX() + screenRect.getWidth(), // x-max
						screenRect.getY(), // y-min
						screenRect.getY() + screenRect.getHeight(), // y-max
						doImmediate);
				break;
			case SHIFT_STEP_NORTH: // y +
				// Moves the window by a quarter of its height (SHIFT_FACTOR 0.25), e.g. 5 units
				// for a y range of -10..10.
				doShift(ws, 0d, SHIFT_FACTOR * (ws.getYMax() - ws.getYMin()), doImmediate);
				break;
			case SHIFT_STEP_SOUTH: // y -
				doShift(ws, 0d, -SHIFT_FACTOR * (ws.getYMax() - ws.getYMin()), doImmediate);
				break;
			case SHIFT_STEP_EAST: // x +
				doShift(ws, SHIFT_FACTOR * (ws.getXMax() - ws.getXMin()), 0d, doImmediate);
				break;
			case SHIFT_STEP_WEST: // x -
				doShift(ws, -SHIFT_FACTOR * (ws.getXMax() - ws.getXMin()), 0d, doImmediate);
				break;
			case ZOOM_STAT:
				zoomStat(ws, doImmediate);
				break;
			// There is no break here, so the code falls through into default, which only breaks.
			case ZOOM_SQUARE:
				zoomSquare(doImmediate, ws); 
			default:
				break;
			}

			
			
			// Short delay before recording the end of this action
			try {
				// The end time is stored after this pause, so events stamped up to then are
				// skipped as repeats.
				Thread.sleep(25);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			// Store end time
			endOfActionTime = Calendar.getInstance().getTimeInMillis();				
			log.fine("SET END TIME = " + endOfActionTime);
		} else {
			log.finest("SKIPPED [" + e.getWhen() + ":" + endOfActionTime);
		}	

	}

	/**
	 * Check the current window bounds and turn them into a square.
	 */
	private void zoomSquare(boolean doImmediate, WindowSettings ws) {

		// The names are crossed over: xPlotSpaces comes from the default height and scales the y
		// range, yPlotSpaces from the default width and scales the x range.
		double xPlotSpaces = ws.getDefaultHeight() - 1;
		double yPlotSpaces = ws.getDefaultWidth() - 1;

		double yRange = (ws.getYMax() - ws.getYMin()) / xPlotSpaces;
		double xRange = (ws.getXMax() - ws.getXMin()) / yPlotSpaces;
		double targetRange = (yRange > xRange) ? yRange : xRange;

		double xMax = ws.getXMax();
		double xMin = ws.getXMin();
		double xMid = (xMax + xMin) / 2d;

		double yMax = ws.getYMax();
		double yMin = ws.getYMin();
		double yMid = (yMax + yMin) / 2d;

		// Widens whichever axis has fewer units per plot space, keeping its midpoint, so both axes
		// end with the same units per space; the window never shrinks.
		if (yRange > xRange) {
			xMin = xMid - (targetRange * (yPlotSpaces / 2d));
			xMax = xMid + (targetRange * (yPlotSpaces / 2d));
		} else {
			yMin = yMid - (targetRange * (xPlotSpaces / 2d));
			yMax = yMid + (targetRange * (xPlotSpaces / 2d));
		}
		updateWindowBounds(ws, xMin, // x-min
				xMax, // x-max
				yMin, // y-min
				yMax, // y-max
				doImmediate);
	}

	private void zoomStat(WindowSettings ws, boolean doImmediate) {
		double xMax = Double.NaN;
		double xMin = Double.NaN;
		double yMax = Double.NaN;
		double yMin = Double.NaN;

		//get all of the plotted elements

		// Collect tuples for visible tuple groups
		final ActivityData activityData = Application.getInstance().getGui().getActivities().getActivityData();
		final PlotConfiguration plotConf = activityData.getPlotConfiguration();
		final int numPlots = plotConf.getNumPlots();

		for (int j = 0; j < numPlots; j++) {
			PlotOption plotOption = plotConf.getPlotOption(j);
			if (null != plotOption && plotOption.isOn() && plotOption.isValid()) {

				final List tupleGroupLists = activityData.getUserTuples(); 

				// Iterates over copies of the tuple lists, so changes made to them meanwhile do
				// not disturb this loop.
				for (Iterator it = new ArrayList(tupleGroupLists).iterator(); it.hasNext();) {
					final List<?> list = (List<?>) it.next();

					for (Iterator<?> it2 = new ArrayList<Object>(list).iterator(); it2.hasNext();) {
						UserTuple ut = (UserTuple) it2.next();

						if (ut.isShowing()) {
							if (ut.getTupleGroup().equals(plotOption.getTupleGroup())) {

								final MathNumber valX = ut.getValue(plotOption.getPlotGroupX());
								final MathNumber valY = ut.getValue(plotOption.getPlotGroupY());

								if (!valX.isNaN() && !valY.isNaN() && !valX.isInfinite() && !valY.isInfinite()) {

									final double x = valX.doubleValue();
									final double y = valY.doubleValue();

									// NaN marks "no value yet", so the first valid point sets both
									// its max and its min.
									xMax = ((Double.isNaN(xMax) ? x : xMax) > x) ? xMax : x;
									yMax = ((Double.isNaN(yMax) ? y : yMax) > y) ? yMax : y;

									xMin = ((Double.isNaN(xMin) ? x : xMin) < x) ? xMin : x;
									yMin = ((Double.isNaN(yMin) ? y : yMin) < y) ? yMin : y;
								}
							}

						}
					}
				}
			}
		}

		// The window changes only when at least one visible, finite point was found; otherwise the
		// bounds stay as they are.
		if (!Double.isNaN(xMax) && !Double.isNaN(yMax) && !Double.isNaN(xMin) && !Double.isNaN(yMin)) {
			// A 5% margin on each side; when all points share one coordinate the margin is a tenth
			// of that value instead, which is 0 when that value is 0.
			double xBuffer = (xMax - xMin != 0) ? Math.abs(xMax - xMin) * .05 : Math.abs(xMax / 10); 
			double yBuffer = (yMax - yMin != 0) ? Math.abs(yMax - yMin) * .05 : Math.abs(yMax / 10); 
			
			DecimalFormat df = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
			df.setMaximumFractionDigits(4);
			
			// Rounds each bound to at most 4 decimal places by formatting and parsing it again,
			// which uses '.' as its decimal sign whatever the default locale.
			yMin = Double.parseDouble(df.format(yMin - yBuffer));
			yMax = Double.parseDouble(df.format(yMax + yBuffer));
			
			xMin = Double.parseDouble(df.format(xMin - xBuffer));
			xMax = Double.parseDouble(df.format(xMax + xBuffer));

			updateWindowBounds(ws, xMin, // x-min
					xMax, // x-max
					yMin, // y-min
					yMax, // y-max
					doImmediate);
		}
	}

	/**
	 * Returns the full new span for one axis, not a half span: twice 1, 2, 5 or 10 times a power
	 * of ten. E.g. a span of -10..10 gives halfRange 10, a power of ten of 10, and zooming in
	 * takes the 0.5 branch for a new span of 10; zooming out takes the 1 branch for a new span of
	 * 20.
	 */
	private double getNextStep(double min, double max, boolean zoomIn) {
		// This factor of 0.99 keeps a half range sitting just under a step boundary from jumping
		// to the next power or step.
		double coeff = .990d;
		
		double halfRange = (max - min) / 2.0d;
		
		DBUSDeviceHandler dbusDeviceHandler = TiCalc.getDeviceHandler(Application.getDeviceCode());
		
		MathContext context = dbusDeviceHandler.getMathContext();
		
		double logRange = context.getMathEngine().log(dbusDeviceHandler.newMathNumber(halfRange), context).doubleValue();
		
		int rounded  = context.getMathEngine().floor(dbusDeviceHandler.newMathNumber(logRange), context).intValue();
		
		double roundedValue = context.getMathEngine().power(dbusDeviceHandler.newMathNumber(10.0d), dbusDeviceHandler.newMathNumber(rounded), context).doubleValue();
		
		//if the rounded value is less that the half range, use the value * 10
		if (roundedValue * 10 * coeff < halfRange) {
			roundedValue = roundedValue * 10;
		}

		double result = roundedValue; 
		  
		//first multiply the value by some factor: 5, 2, 1 based on which
		//one is greater than the offset of the range.
		if (zoomIn) {
			if (halfRange * coeff > result * 5) {
				result = 2.0 * result * 5.0;
			} else if (halfRange * coeff > result * 2) {
				result = 2.0 * result * 2.0;
			} else if (halfRange * coeff > result * 1) {
				result = 2.0 * result * 1.0;
			} else {
				result = 2.0 * result * .5;
			}
		} else {
			if (halfRange < coeff * result * 1) {
				result = 2.0 * result * 1.0;
			} else if (halfRange < coeff * result * 2) {
				result = 2.0 * result * 2.0;
			} else if (halfRange < coeff * result * 5) {
				result = 2.0 * result * 5.0;
			} else {
				result = 2.0 * result * 10.0;
			}
		}
		
		return result;

	}

	private void doShift(WindowSettings ws, double xShift, double yShift, boolean doImmediate) {
		updateWindowBounds(ws, ws.getXMin() + xShift, // x-min
				ws.getXMax() + xShift, // x-max
				ws.getYMin() + yShift, // y-min
				ws.getYMax() + yShift, // y-max
				doImmediate);

	}

	private void doZoom(WindowSettings ws, double xStep, double yStep, Point2D center,
			boolean doImmediate) {
		double[] newWindowBounds = new double[] { ws.getXMin(), // x-min
				ws.getYMin(), // y-min
				ws.getXMax(), // x-max
				ws.getYMax() };

		// Centers the given step on the pre-zoom center, so xStep and yStep are full spans, not
		// half spans.
		newWindowBounds[0] = center.getX() - (xStep / 2.0d);
		newWindowBounds[2] = center.getX() + (xStep / 2.0d);
		newWindowBounds[1] = center.getY() - (yStep / 2.0d);
		newWindowBounds[3] = center.getY() + (yStep / 2.0d);

		updateWindowBounds(ws, newWindowBounds[0], // x-min
				newWindowBounds[2], // x-max
				newWindowBounds[1], // y-min
				newWindowBounds[3], // y-max
				doImmediate);
	}

	private void doZoom(WindowSettings ws, double factor, Point2D center, boolean doImmediate) {
		double[] newWindowBounds = new double[] { ws.getXMin(), // x-min
				ws.getYMin(), // y-min
				ws.getXMax(), // x-max
				ws.getYMax() };

		DecimalFormat df = new DecimalFormat("#.####");
		df.setMaximumFractionDigits(4);

		// Scales each bound's distance from the center by the factor: a factor of 2 turns -10..10
		// into -20..20, and 0.5 turns it into -5..5.
		newWindowBounds[0] = (center.getX() + (factor * (newWindowBounds[0] - center.getX())));
		newWindowBounds[0] = Double.parseDouble(df.format(newWindowBounds[0]));

		newWindowBounds[1] = (center.getY() + (factor * (newWindowBounds[1] - center.getY())));
		newWindowBounds[1] = Double.parseDouble(df.format(newWindowBounds[1]));
		
		newWindowBounds[2] = (center.getX() + (factor * (newWindowBounds[2] - center.getX())));
		newWindowBounds[2] = Double.parseDouble(df.format(newWindowBounds[2]));
		
		newWindowBounds[3] = (center.getY() + (factor * (newWindowBounds[3] - center.getY())));
		newWindowBounds[3] = Double.parseDouble(df.format(newWindowBounds[3]));
		
		updateWindowBounds(ws, newWindowBounds[0], // x-min
				newWindowBounds[2], // x-max
				newWindowBounds[1], // y-min
				newWindowBounds[3], // y-max
				doImmediate);
	}
	
	static boolean enable = true;
	
	/**
	 * @param xMin
	 * @param xMax
	 * @param yMin
	 * @param yMax
	 */
	public void updateWindowBounds(WindowSettings ws, double xMin, double xMax, double yMin, double yMax) {
		updateWindowBounds(ws, xMin, xMax, yMin, yMax, false);
	}

	/**
	 * @param xMin
	 * @param xMax
	 * @param yMin
	 * @param yMax
	 * @param doImmediate
	 */
	public void updateWindowBounds(WindowSettings ws, double xMin, double xMax, double yMin, double yMax, boolean doImmediate) {

		// Disables every action at the start; doUpdateWindowSettings enables them again after the
		// final bounds are set.
		updateEnableState(false);
		
		final double xMinStart = ws.getXMin();
		final double xMaxStart = ws.getXMax();
		final double yMinStart = ws.getYMin();
		final double yMaxStart = ws.getYMax();

		//The time span of zoom window animation
		final int totalTime = 750;
		// Limit the number of zoom frames based on the average paint time
		final long avgPaintTime = Math.max(50, ws.getAvgPaintTime());
		// At least 5 frames; the paint time is floored at 50 ms, so at most 14 frames fit the 750
		// ms span, e.g. an average of 100 ms gives 750/100 - 1 = 6.5, cast to 6.
		final int numSteps = (int)Math.max(5, (((double)totalTime/(double)avgPaintTime)-1));
		
		//In order to animate the zoom, we need be calculate some steps between the 
		//existing bounds and the new bounds we'll be setting.
		final double xMinStep = (xMin - xMinStart) / (double) (numSteps);
		final double xMaxStep = (xMax - xMaxStart) / (double) (numSteps);

		final double yMinStep = (yMin - yMinStart) / (double) (numSteps);
		final double yMaxStep = (yMax - yMaxStart) / (double) (numSteps);
		
		//If the window bounds are not changing, go ahead and set the new bounds
		//without animation.
		//Another situation is that doImmediate is set. 
		if (doImmediate || (xMinStart == xMin && xMaxStart == xMax && yMinStart == yMin && yMaxStart == yMax)) {
			doUpdateWindowSettings(ws, xMin, xMax, yMin, yMax, xMinStart, xMaxStart, yMinStart, yMaxStart, 0, xMinStep, 
					xMaxStep, yMinStep, yMaxStep);

		} else {
			doUpdateWindowSettings(ws, xMin, xMax, yMin, yMax, xMinStart, xMaxStart, yMinStart, yMaxStart, numSteps, xMinStep, 
					xMaxStep, yMinStep, yMaxStep);

		}
	}
	
	private synchronized void doUpdateWindowSettings(final WindowSettings ws, final double xMin, final double xMax,
			final double yMin, final double yMax, final double xMinStart, final double xMaxStart, final double yMinStart,
			final double yMaxStart, final int numSteps, final double xMinStep, final double xMaxStep,
			final double yMinStep, final double yMaxStep) {
		// Holds this instance's lock for the whole loop, so a second call on the same action waits
		// until the first animation has set its final bounds.
		synchronized (this) {
			for (int i = 1; i <= numSteps; i++) {	
				
					// Every intermediate frame is set with adjusting true, which makes doZoomShift
					// skip new zoom or shift events until the final bounds are set.
					ws.setAdjusting(true);
					try {
						ws.setWindowBounds(xMinStart + (i * xMinStep), // x-min
								xMaxStart + (i * xMaxStep), // x-max
								yMinStart + (i * yMinStep), // y-min
								yMaxStart + (i * yMaxStep)); // y-max
					} catch (WindowSettingsException e) {
						e.printStackTrace();
					}
					
				
			}
			
			// Adjusting is cleared before the final bounds are set, so the last setWindowBounds
			// call is the one made with adjusting false; the final bounds go in even when numSteps
			// is 0.
			ws.setAdjusting(false);
			try {
				ws.setWindowBounds(xMin, xMax, yMin, yMax);
			} catch (WindowSettingsException e) {
				e.printStackTrace();
			}
			
			updateEnableState(true);	
			
		}
	}		
	
	public static void updateEnableState(boolean enableState) {
		Activities.getInstance().getActivityData();
		
		enable = enableState;
		
		ZOOM_PLUS_2.updateEnableState();
		ZOOM_MINUS_2.updateEnableState();
		ZOOM_PLUS_5.updateEnableState();
		ZOOM_MINUS_5.updateEnableState();
		ZOOM_CUSTOM.updateEnableState();
		PAN_NORTH.updateEnableState();
		PAN_SOUTH.updateEnableState();
		PAN_EAST.updateEnableState();
		PAN_WEST.updateEnableState();
		ZOOM_STATS.updateEnableState();
		ZOOM_DEFAULT_SQUARE.updateEnableState();	
		ZOOM_DEFAULT.updateEnableState();
		ZOOM_DEFAULT_IN.updateEnableState();
		ZOOM_DEFAULT_OUT.updateEnableState();
	}
	
	@Override
	public void updateEnableState() {
		boolean enableState = enable;
		ActivityData activityData = Activities.getInstance().getActivityData();

		switch (activityData.getActivityConfiguration().getActivityType()) {
		case NUMBERLINE:
			// The number line keeps only step in and step out, and estimation disables all of
			// them, whatever the shared enable flag holds.
			enableState = (this == ZOOM_DEFAULT_IN || this == ZOOM_DEFAULT_OUT);
			break;
		case ESTIMATION:
			enableState = false;
			break;
		default:
			break;
		}

		setEnabled(enableState);
	}
}
