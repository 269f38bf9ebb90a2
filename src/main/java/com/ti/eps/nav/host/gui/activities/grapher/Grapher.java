package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.z80.math.Z80MathContext;
import com.ti.eps.nav.host.gui.Marquee;
import com.ti.eps.nav.host.gui.activities.Activities;
import com.ti.eps.nav.host.gui.activities.ActivityCenterSettings;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationEvent;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationListener;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityDataEvent;
import com.ti.eps.nav.host.gui.activities.ActivityDataListener;
import com.ti.eps.nav.host.gui.activities.ActivityPlotConfigurationEvent;
import com.ti.eps.nav.host.gui.activities.ActivityPlotConfigurationListener;
import com.ti.eps.nav.host.gui.activities.PlotConfiguration;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.selection.SelectionManager;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * Draws the showing equations and the points of the plots that are on, in the range of the
 * activity's window settings, over the background image, grid and axes. It repaints on every
 * change of the activity data, its configuration, plots or selection; the MouseHandler turns mouse
 * input on it into selection, zoom and pan.
 */
public class Grapher extends JComponent implements ActivityDataListener, ActivityConfigurationListener,
		ActivityPlotConfigurationListener, SelectionListener {

	private static final Logger log = Logger.getLogger(Grapher.class.getName());

	/** Distance in pixels within which a click hits a curve or a point. */
	private static final int HIT_TOLERANCE = 3;

	/** Length in pixels of the axis ticks. */
	private static final int TICK_SIZE = 3;

	/** Dash pattern per line style, as the attribute chooser offers them: solid, dashed. */
	private static final float[][] DASH_PATTERNS = { null, { 10 } };

	private final Activities activities;
	private final Marquee marquee = new Marquee();
	private final MathContext mathContext = Z80MathContext.getInstance();
	/**
	 * Shared by every call to evaluate, which clears it and refills it each time.
	 */
	private final Map<String, Object> symbolTable = new HashMap<String, Object>();

	/** Last pointer position over the grapher, for the coordinate read-out; null outside. */
	private Point pointer;

	Grapher(Activities activities) {
		this.activities = activities;
		setLayout(null);
		setOpaque(true);
		setFocusable(true);

		ActivityData activityData = activities.getActivityData();
		activityData.addActivityDataListener(this);
		activityData.getActivityConfiguration().addActivityConfigurationListener(this);
		activityData.getPlotConfiguration().addPlotConfigurationListener(this);
		SelectionManager.getActivitySelectionManager().addSelectionListener(this);

		new MouseHandler(this);
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				pointer = e.getPoint();
				// Without the coordinate read-out, moving the pointer needs no repaint.
				if (getWindowSettings().isCoordsOn()) {
					repaint();
				}
			}
		});
	}

	public WindowSettings getWindowSettings() {
		return activities.getActivityData().getActivityConfiguration().getWindowSettings();
	}

	/** Returns the mapping between the pixels of this grapher and the window's coordinates now. */
	public Transform getTransform() {
		// A new Transform is built on each call, so it follows the current size and window
		// settings.
		return new Transform(getWidth(), getHeight(), getWindowSettings());
	}

	/**
	 * Maps screen pixels to equation coordinates and back: the window's x range spans the width
	 * from left to right, its y range the height from bottom to top.
	 */
	public static class Transform {
		private final double xMin;
		private final double yMax;
		private final double xUnitsPerPixel;
		private final double yUnitsPerPixel;

		Transform(int width, int height, WindowSettings ws) {
			xMin = ws.getXMin();
			yMax = ws.getYMax();
			// Example: x from -10 to 10 over 400 pixels gives 0.05 units per pixel. A zero width
			// gives infinite units per pixel.
			xUnitsPerPixel = (ws.getXMax() - ws.getXMin()) / width;
			yUnitsPerPixel = (ws.getYMax() - ws.getYMin()) / height;
		}

		public double fromScreenToEqnX(double screenX) {
			return xMin + screenX * xUnitsPerPixel;
		}

		public double fromScreenToEqnY(double screenY) {
			// Screen y grows downward, so it is subtracted from yMax. With y from -10 to 10 over
			// 200 pixels, pixel 50 is 10 - 50 * 0.1 = 5.
			return yMax - screenY * yUnitsPerPixel;
		}

		public double fromEqnToScreenX(double x) {
			return (x - xMin) / xUnitsPerPixel;
		}

		public double fromEqnToScreenY(double y) {
			return (yMax - y) / yUnitsPerPixel;
		}
	}

	/** Shows the marquee of a pointer drag over <code>r</code>. */
	public void resizeMarquee(Rectangle r) {
		// The marquee is added on the first drag and removed by hideMarquee, so it is never added
		// twice.
		if (marquee.getParent() != this) {
			add(marquee);
		}
		marquee.setBounds(r);
		repaint();
	}

	public void hideMarquee() {
		if (marquee.getParent() == this) {
			remove(marquee);
			repaint();
		}
	}

	/** Returns the showing points whose symbol lies under <code>p</code>. */
	public PointInformation[] getUserTupleHit(Point p) {
		List<PointInformation> hits = new ArrayList<PointInformation>();
		for (PlottedPoint point : getPlottedPoints()) {
			Rectangle bounds = point.getShape().getBounds();
			// A click within HIT_TOLERANCE pixels of the symbol's bounds still counts as a hit.
			bounds.grow(HIT_TOLERANCE, HIT_TOLERANCE);
			if (bounds.contains(p)) {
				hits.add(new PointInformation(point.tuple));
			}
		}
		return hits.toArray(new PointInformation[hits.size()]);
	}

	/** Returns the showing points inside <code>r</code>. */
	public PointInformation[] getUserTupleHits(Rectangle r) {
		List<PointInformation> hits = new ArrayList<PointInformation>();
		for (PlottedPoint point : getPlottedPoints()) {
			// Only the point's centre has to lie in r, not the whole symbol.
			if (r.contains(point.x, point.y)) {
				hits.add(new PointInformation(point.tuple));
			}
		}
		return hits.toArray(new PointInformation[hits.size()]);
	}

	/** Returns the showing equations whose curve passes within a few pixels of <code>p</code>. */
	public UserEquation[] getEquationHit(Point p) {
		Transform t = getTransform();
		List<UserEquation> hits = new ArrayList<UserEquation>();
		for (UserEquation equation : getShowingEquations()) {
			double distance;
			if (isYEquation(equation)) {
				// The distance is measured along the dependent axis only: the curve's value at the
				// pointer's independent coordinate against the pointer's other coordinate.
				distance = t.fromEqnToScreenY(evaluate(equation, t.fromScreenToEqnX(p.x))) - p.y;
			} else {
				distance = t.fromEqnToScreenX(evaluate(equation, t.fromScreenToEqnY(p.y))) - p.x;
			}
			if (Math.abs(distance) <= HIT_TOLERANCE) {
				hits.add(equation);
			}
		}
		return hits.toArray(new UserEquation[hits.size()]);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		// Painting uses a copy of the graphics, disposed at the end, so the hints and strokes set
		// here do not leak into other painting.
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		WindowSettings ws = getWindowSettings();
		Transform t = getTransform();

		// The layers are drawn in this order: background, image, grid, axes, curves, points,
		// read-out. Each layer draws over the ones before it.
		g.setColor(ActivityCenterSettings.getBackgroundColor());
		g.fillRect(0, 0, getWidth(), getHeight());
		Image image = activities.getActivityData().getBackgroundImage();
		if (image != null) {
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
		if (ws.isGridOn()) {
			paintGrid(g, ws, t);
		}
		if (ws.isAxesOn()) {
			paintAxes(g, ws, t);
		}
		for (UserEquation equation : getShowingEquations()) {
			paintEquation(g, equation, t);
		}
		paintPoints(g);
		if (ws.isCoordsOn() && pointer != null) {
			g.setColor(ActivityCenterSettings.getForegroundColor());
			// The values are cast to float to shorten the printed numbers.
			g.drawString("(" + (float) t.fromScreenToEqnX(pointer.x) + ", " + (float) t.fromScreenToEqnY(pointer.y) + ")",
					4, getHeight() - 4);
		}
		g.dispose();
	}

	/** Dots at every multiple of the x and y scales, unless they would be closer than 4 pixels. */
	private void paintGrid(Graphics2D g, WindowSettings ws, Transform t) {
		double xScl = ws.getXScl();
		double yScl = ws.getYScl();
		// The grid is skipped when a scale is not positive, since the loops would then never end.
		// It is also skipped when the dots would be less than 4 pixels apart.
		if (xScl <= 0 || yScl <= 0 || t.fromEqnToScreenX(ws.getXMin() + xScl) < 4
				|| t.fromEqnToScreenY(ws.getYMax() - yScl) < 4) {
			return;
		}
		g.setColor(ActivityCenterSettings.getGridColor());
		// The loop starts at the first multiple of the scale at or above the minimum, e.g. xMin
		// -7.3 with scale 2 gives -6.
		for (double x = Math.ceil(ws.getXMin() / xScl) * xScl; x <= ws.getXMax(); x += xScl) {
			for (double y = Math.ceil(ws.getYMin() / yScl) * yScl; y <= ws.getYMax(); y += yScl) {
				g.fillRect((int) Math.round(t.fromEqnToScreenX(x)), (int) Math.round(t.fromEqnToScreenY(y)), 1, 1);
			}
		}
	}

	/** The axes through the origin with a tick at every scale multiple, and their labels if shown. */
	private void paintAxes(Graphics2D g, WindowSettings ws, Transform t) {
		g.setColor(ActivityCenterSettings.getForegroundColor());
		// When the origin is off screen, these lines fall outside the component and are clipped.
		int x0 = (int) Math.round(t.fromEqnToScreenX(0));
		int y0 = (int) Math.round(t.fromEqnToScreenY(0));
		g.drawLine(0, y0, getWidth(), y0);
		g.drawLine(x0, 0, x0, getHeight());
		double xScl = ws.getXScl();
		// Ticks need at least 2 pixels between them; otherwise none are drawn on that axis.
		if (xScl > 0 && t.fromEqnToScreenX(ws.getXMin() + xScl) >= 2) {
			for (double x = Math.ceil(ws.getXMin() / xScl) * xScl; x <= ws.getXMax(); x += xScl) {
				int sx = (int) Math.round(t.fromEqnToScreenX(x));
				g.drawLine(sx, y0 - TICK_SIZE, sx, y0 + TICK_SIZE);
			}
		}
		double yScl = ws.getYScl();
		if (yScl > 0 && t.fromEqnToScreenY(ws.getYMax() - yScl) >= 2) {
			for (double y = Math.ceil(ws.getYMin() / yScl) * yScl; y <= ws.getYMax(); y += yScl) {
				int sy = (int) Math.round(t.fromEqnToScreenY(y));
				g.drawLine(x0 - TICK_SIZE, sy, x0 + TICK_SIZE, sy);
			}
		}
		if (ws.isShowingLabels()) {
			String xLabel = ws.getXLabel();
			g.drawString(xLabel, getWidth() - g.getFontMetrics().stringWidth(xLabel) - 4, y0 - 2 * TICK_SIZE);
			g.drawString(ws.getYLabel(), x0 + 2 * TICK_SIZE, g.getFontMetrics().getAscent() + 2);
		}
	}

	/**
	 * Samples the equation once per pixel of its independent axis (x for Y equations, y for the
	 * others) and joins the samples; an undefined sample breaks the curve.
	 */
	private void paintEquation(Graphics2D g, UserEquation equation, Transform t) {
		boolean yEquation = isYEquation(equation);
		int pixels = yEquation ? getWidth() : getHeight();
		GeneralPath path = new GeneralPath();
		boolean penDown = false;
		// The loop runs to pixels inclusive so the curve reaches the far edge.
		for (int i = 0; i <= pixels; i++) {
			double value = evaluate(equation, yEquation ? t.fromScreenToEqnX(i) : t.fromScreenToEqnY(i));
			// NaN or an infinity lifts the pen, so the next good sample starts a new subpath.
			if (Double.isNaN(value) || Double.isInfinite(value)) {
				penDown = false;
				continue;
			}
			float sx = (float) (yEquation ? i : t.fromEqnToScreenX(value));
			float sy = (float) (yEquation ? t.fromEqnToScreenY(value) : i);
			if (penDown) {
				path.lineTo(sx, sy);
			} else {
				path.moveTo(sx, sy);
				penDown = true;
			}
		}
		int style = equation.getLineStyle();
		g.setColor(equation.getColor());
		g.setStroke(new BasicStroke(equation.getLineWeight(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f,
				DASH_PATTERNS[style >= 0 && style < DASH_PATTERNS.length ? style : 0], 0f));
		g.draw(path);
		// Restores the default stroke for anything drawn later with this graphics.
		g.setStroke(new BasicStroke());
	}

	/** The symbols of the plotted points; selected points get a frame. */
	private void paintPoints(Graphics2D g) {
		Selection selection = SelectionManager.getActivitySelectionManager().getSelection();
		for (PlottedPoint point : getPlottedPoints()) {
			Shape shape = point.getShape();
			g.setColor(ActivityCenterSettings.getDefaultStudentColor());
			g.fill(shape);
			if (selection != null && selection.contains(point.tuple)) {
				Rectangle bounds = shape.getBounds();
				bounds.grow(HIT_TOLERANCE, HIT_TOLERANCE);
				g.setColor(ActivityCenterSettings.getForegroundColor());
				g.draw(bounds);
			}
		}
	}

	private List<UserEquation> getShowingEquations() {
		List<UserEquation> showing = new ArrayList<UserEquation>();
		// The loop walks a copy of the list, so changes to it during painting do not disturb the
		// loop.
		for (UserEquation equation : new ArrayList<UserEquation>(activities.getActivityData().getEquations())) {
			if (equation.isShowing() && equation.isValid()) {
				showing.add(equation);
			}
		}
		return showing;
	}

	/** The showing points of every plot that is on, at their screen positions. */
	private List<PlottedPoint> getPlottedPoints() {
		List<PlottedPoint> points = new ArrayList<PlottedPoint>();
		Transform t = getTransform();
		ActivityData activityData = activities.getActivityData();
		PlotConfiguration plotConfiguration = activityData.getPlotConfiguration();
		for (int i = 0; i < plotConfiguration.getNumPlots(); i++) {
			PlotOption plotOption = plotConfiguration.getPlotOption(i);
			if (plotOption == null || !plotOption.isOn() || !plotOption.isValid()) {
				continue;
			}
			List tuples = activityData.getUserTuples(plotOption.getTupleGroup(), false);
			if (tuples == null) {
				continue;
			}
			for (Object o : new ArrayList<Object>(tuples)) {
				UserTuple tuple = (UserTuple) o;
				MathNumber x = tuple.getValue(plotOption.getPlotGroupX());
				MathNumber y = tuple.getValue(plotOption.getPlotGroupY());
				// Tuples lacking either plotted value are left out.
				if (tuple.isShowing() && x != null && y != null) {
					points.add(new PlottedPoint(tuple, plotOption.getPlotSymbol(),
							t.fromEqnToScreenX(x.doubleValue()), t.fromEqnToScreenY(y.doubleValue())));
				}
			}
		}
		return points;
	}

	/** A point of a plot: its tuple, and its symbol centred on its screen position. */
	private static class PlottedPoint {
		final UserTuple tuple;
		final Shape symbol;
		final double x;
		final double y;

		PlottedPoint(UserTuple tuple, Shape symbol, double x, double y) {
			this.tuple = tuple;
			this.symbol = symbol;
			this.x = x;
			this.y = y;
		}

		Shape getShape() {
			// Each call returns a new shape, translated to the point's screen position.
			return AffineTransform.getTranslateInstance(x, y).createTransformedShape(symbol);
		}
	}

	/** Equations named with a leading "Y" are functions of X; the others are functions of Y. */
	private static boolean isYEquation(UserEquation equation) {
		String name = equation.getEquationName();
		return name != null && name.startsWith("Y");
	}

	/** Returns the equation's value at <code>v</code> of its independent variable, NaN if undefined. */
	private double evaluate(UserEquation equation, double v) {
		symbolTable.clear();
		// The value goes through its decimal string into the calculator's number type. It is bound
		// to X or Y to match isYEquation.
		symbolTable.put(isYEquation(equation) ? "X" : "Y", mathContext.parseMathNumber(Double.toString(v)));
		try {
			Object result = equation.evaluate(symbolTable, mathContext);
			// A non-numeric result counts as undefined, as does any exception. Exceptions are
			// logged only at FINEST because one can occur for every undefined sample.
			return result instanceof Number ? ((Number) result).doubleValue() : Double.NaN;
		} catch (Exception e) {
			log.log(Level.FINEST, "Equation undefined at " + v, e);
			return Double.NaN;
		}
	}

	public void activityDataChanged(ActivityDataEvent event) {
		repaint();
	}

	public void activityTupleGroupsChanged(ActivityDataEvent event) {
		repaint();
	}

	public void teacherMaskingChanged(ActivityDataEvent event) {
		repaint();
	}

	public void activityDataCleared(ActivityDataEvent event) {
		repaint();
	}

	public void xEntryVisibleChanged(ActivityDataEvent event) {
	}

	public void activityConfigurationChanged(ActivityConfigurationEvent event) {
		repaint();
	}

	public void backgroundImageChanged(ActivityConfigurationEvent event) {
		repaint();
	}

	public void activityPlotConfigurationChanged(ActivityPlotConfigurationEvent event) {
		repaint();
	}

	public void selectionChanged(SelectionEvent event) {
		repaint();
	}
}
