/*
 * Turns mouse input on the grapher into selection changes and view changes. In pointer mode,
 * clicks select data points or equations through the application's activity selection manager. The
 * wheel runs the default zoom-in or zoom-out action. A press-drag starts a Swing drag-and-drop in
 * which the grapher is both drag source and drop target: dragGestureRecognized packs the drag
 * origin into a marquee, pan or zoom Transferable chosen by cursor mode, and each dragOver unpacks
 * it to redraw the marquee selection or push new window bounds through the ZoomCustom action.
 * initialSelection carries a Ctrl-held selection from the drag start to each marquee update.
 */
package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.gui.actions.ZoomShiftGraphAction;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.selection.EquationSelection;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;
import com.ti.eps.nav.host.gui.utilities.CustomCursors;
import com.ti.eps.nav.host.gui.utilities.OnScreenPopupMenu;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * This class handles user input from the mouse.
 * 
 * Mouse Scroll Wheel - Expand/Contract the Axes.
 * 
 * Marquee Tool - Drag the mouse to quickly select more than one point. Use Ctrl to make
 * it an appending selection
 * 
 * Zoom Tool - Drag the mouse to resize the graph. Dragging upwards/downwards zooms in/out
 * for the y-axis, and dragging right/left zooms in/out for the x-axis. With a move drop
 * action both axes change proportionally.
 * 
 * Pan Tool - Shift the graph.
 * 
 * Point Selection - Left-Click on a data point to select it.
 */
public class MouseHandler extends MouseAdapter implements MouseWheelListener, DragGestureListener,
		DragSourceListener, DropTargetListener {

	private static final Logger log = Logger.getLogger(MouseHandler.class.getName());

	private Grapher grapher;
	private DragSource dragSource = new DragSource();
	private DropTarget dropTarget;
	/**
	 * Selection that existed when a Ctrl-held marquee drag began, or null otherwise; marqueeSelect
	 * adds it back on every update so the marquee extends it instead of replacing it.
	 */
	private Selection initialSelection;

	/**
	 * Registers this handler as click, wheel, drag-gesture and drop listener on the same grapher,
	 * so drags that start on it are also received by it; the gesture recognizer allows copy or
	 * move actions.
	 */
	MouseHandler(Grapher grapher) {
		this.grapher = grapher;
		this.grapher.addMouseListener(this);
		this.grapher.addMouseWheelListener(this);

		this.dragSource.createDefaultDragGestureRecognizer(this.grapher, DnDConstants.ACTION_COPY_OR_MOVE, this);
		this.dropTarget = new DropTarget(this.grapher, this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {

		boolean multiSelect;

		// Cursor mode 0 is the pointer
		if (grapher.getWindowSettings().getCursorMode() == 0) {

			// Only left clicks in pointer mode change the selection; other buttons fall through,
			// and popups are handled in the press and release handlers.
			if (SwingUtilities.isLeftMouseButton(e)) {

				// Check for any data points at click loc
				PointInformation[] pointHits = grapher.getUserTupleHit(e.getPoint());

				// If data points are hit at click loc, select it ... select all points
				// if several points are hit at same location
				if (pointHits.length > 0) {

					// Maps each hit back to its source tuple; several tuples may share one screen
					// point, and all of them are selected together.
					UserTuple[] tupleHits = new UserTuple[pointHits.length];
					for (int i = 0; i < pointHits.length; i++) {
						tupleHits[i] = pointHits[i].getSrcTuple();
					}

					// Delete items from list unless control is pressed
					Selection selection = Application
							.getInstance()
								.getActivitySelectionManager()
								.getSelection();
					// Ctrl toggles against the current selection only when one exists; with no
					// selection, a Ctrl-click just selects the hits.
					multiSelect = e.isControlDown() && selection != null;

					if (multiSelect) {
						ArrayList<Object> list = new ArrayList<Object>(tupleHits.length);
						if (selection.getItems() != null) {
							list.addAll(Arrays.asList(selection.getItems()));
						}
						// Each hit flips membership: with selection {A,B} and hits {B,C}, B is
						// removed and C added, giving {A,C}.
						for (int i = 0; i < tupleHits.length; i++) {

							if (!selection.contains(tupleHits[i])) {
								list.add(tupleHits[i]);
							} else {
								list.remove(tupleHits[i]);
							}
						}

						Application
								.getInstance()
									.getActivitySelectionManager()
									.setSelection(
											new UserDataSelection(list.toArray(new UserData[0])));
					} else {
						// Without Ctrl, the hits replace whatever was selected.
						Application
								.getInstance()
									.getActivitySelectionManager()
									.setSelection(new UserDataSelection(tupleHits));
					}

				} else if (!e.isControlDown()) {

					// Equations are tested only when no data point was hit, so points take
					// priority over curves under them.
					UserEquation[] equationHits = grapher.getEquationHit(e.getPoint());

					if (equationHits.length > 0) {
						// Select the equations
						Application
								.getInstance()
									.getActivitySelectionManager()
									.setSelection(new EquationSelection(equationHits));
					} else {
						// Clears any selection
						Application
								.getInstance()
									.getActivitySelectionManager()
									.setSelection(new EquationSelection());
					}
				} else if (e.isControlDown()) {
					// Reached by a Ctrl-click that hits no data point, even one over an equation;
					// the selection is left as it is.
					Toolkit.getDefaultToolkit().beep();
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {

		// When clicked, the grapher window takes focus
		grapher.requestFocusInWindow();
		if (e.isPopupTrigger()) {
			popupTriggered(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {

		// isPopupTrigger is true on press on some platforms and on release on others, so both
		// handlers check it.
		if (e.isPopupTrigger()) {
			popupTriggered(e);
		}
	}

	private void popupTriggered(MouseEvent e) {

		// Builds a fresh menu on each trigger from actions looked up by name in the action
		// manager, then shows it at the event point of the component that fired it.
		OnScreenPopupMenu panel = new OnScreenPopupMenu("Grapher");

		addMenuItemFromAction(panel, Application
				.getInstance()
					.getActionManager()
					.getAction("EditGraphSettings"));

		addMenuItemFromAction(panel, Application
				.getInstance()
					.getActionManager()
					.getAction("ZoomDefualtIn"));
		addMenuItemFromAction(panel, Application
				.getInstance()
					.getActionManager()
					.getAction("ZoomDefualtOut"));
		addMenuItemFromAction(panel, Application
				.getInstance()
					.getActionManager()
					.getAction("ZoomDefualt"));
		addMenuItemFromAction(panel, Application
				.getInstance()
					.getActionManager()
					.getAction("ZoomStats"));
		addMenuItemFromAction(panel, Application
				.getInstance()
					.getActionManager()
					.getAction("ZoomSquare"));

		panel.show(e.getComponent(), e.getX(), e.getY());
	}

	private static JMenuItem addMenuItemFromAction(JPopupMenu menu, Action action) {

		// JPopupMenu.add(Action) builds an item from the action's properties; the tooltip and
		// mnemonic it copied are then cleared so the menu shows neither.
		JMenuItem retval = menu.add(action);
		retval.setToolTipText(null);
		retval.setMnemonic(0);
		return retval;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent) {

		// Negative rotation, with the wheel turned away from the user, zooms in and any other
		// value zooms out; the size of the rotation is ignored, so each event runs one action.
		zoomScrollWheel(mouseWheelEvent.getWheelRotation());
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {

		Point screenSrc = dge.getDragOrigin();

		// The origin is converted to equation coordinates up front, though only the pan and zoom
		// cases use them.
		double srcLogicalX = grapher.getTransform().fromScreenToEqnX(screenSrc.getX());
		double srcLogicalY = grapher.getTransform().fromScreenToEqnY(screenSrc.getY());

		// Cursor modes: 0 pointer, 1 pan, 2 zoom
		switch (grapher.getWindowSettings().getCursorMode()) {

		// A cursor mode other than 0, 1 or 2 matches no case and starts no drag.
		case 0:
			Selection select = Application.getInstance().getActivitySelectionManager().getSelection();

			// The current selection is kept only for a Ctrl drag, so a plain marquee starts from
			// an empty selection.
			if (select != null && dge.getTriggerEvent().isControlDown()) {
				this.initialSelection = select;
			} else {
				this.initialSelection = null;
			}

			MarqueeTransferable x = new MarqueeTransferable(screenSrc, dge.getTriggerEvent()
					.isControlDown());
			dragSource.startDrag(dge, Cursor.getDefaultCursor(), x, this);
			break;

		case 1:
			// Carries the screen origin, its equation coordinates and the current window settings;
			// pan reads this data back on every dragOver.
			Transferable t = new PanTransferable(screenSrc, srcLogicalX, srcLogicalY, grapher.getWindowSettings());
			dragSource.startDrag(dge, CustomCursors.panCursor, t, this);
			break;

		case 2:
			Transferable zoomT = new ZoomTransferable(screenSrc,
					srcLogicalX,
					srcLogicalY,
					grapher.getWindowSettings());
			dragSource.startDrag(dge, CustomCursors.zoomCursor, zoomT, this);
		}
	}

	/******************************************************************
	 * DragSourceListener methods
	 ******************************************************************/

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		// hide the marquee
		grapher.hideMarquee();
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	/******************************************************************
	 * end DragSourceListener methods
	 ******************************************************************/

	/******************************************************************
	 * DropTargetListener Interface
	 ******************************************************************/

	public void dragEnter(DropTargetDragEvent dtde) {
		// Only the move action is accepted; zoom treats a move drop action as locked axes.
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	public void dragExit(DropTargetEvent dte) {
	}

	/**
	 * Runs repeatedly while the pointer moves over the grapher, so panning, zooming and the
	 * marquee all update live.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);

		Transferable t = dtde.getTransferable();
		Object transferableObj;
		boolean flavorSupported;
		try {
			// The Transferables here return their data for any flavor asked, so the instanceof
			// check, not the flavor, picks the handler; the three blocks run in order, and an
			// exception in any of them ends the call.
			transferableObj = t.getTransferData(new ZoomDataFlavor());
			flavorSupported = transferableObj instanceof ZoomTransferData;
			if (flavorSupported) {
				ZoomTransferData o = (ZoomTransferData) transferableObj;
				zoom(dtde, o);
			}
		} catch (Exception e) {
			return;
		}

		try {
			transferableObj = t.getTransferData(new PanDataFlavor());
			flavorSupported = transferableObj instanceof PanTransferData;
			if (flavorSupported) {
				PanTransferData o = (PanTransferData) transferableObj;
				pan(dtde, o);
			}
		} catch (Exception e) {
			return;
		}

		try {
			transferableObj = t.getTransferData(new MarqueeTransferable.MarqueeDataFlavor());
			flavorSupported = transferableObj instanceof MarqueeTransferable.MarqueeData;
			if (flavorSupported) {
				MarqueeTransferable.MarqueeData o = (MarqueeTransferable.MarqueeData) transferableObj;
				marqueeSelect(o, dtde.getLocation());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Empty because every change was already applied during dragOver; dragDropEnd hides the
	 * marquee afterwards.
	 */
	public void drop(DropTargetDropEvent dtde) {

	}

	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

	/**
	 * Shifts the bounds captured at drag start so the graph follows the pointer, with both points
	 * converted through the grapher's current transform. For example, if the origin maps to x=2
	 * and the pointer now maps to x=3, diffX is 1 and the stored bounds move down by 1, so the
	 * content appears to move right with the mouse.
	 */
	private void pan(DropTargetDragEvent dtde, PanTransferData info) {

		// This is the point the mouse was initial clicked down at
		double screenFromX = info.getScreenSrcCenter().getX();
		double screenFromY = info.getScreenSrcCenter().getY();

		// This is the current point of the mouse at the target
		double screenToX = dtde.getLocation().getX();
		double screenToY = dtde.getLocation().getY();

		double calcEqnFromX = grapher.getTransform().fromScreenToEqnX(screenToX);

		double calcEqnFromY = grapher.getTransform().fromScreenToEqnY(screenToY);

		double calcEqnToX = grapher.getTransform().fromScreenToEqnX(screenFromX);

		double calcEqnToY = grapher.getTransform().fromScreenToEqnY(screenFromY);

		double diffX = calcEqnFromX - calcEqnToX;
		double diffY = calcEqnFromY - calcEqnToY;

		double toXMin = info.getLogicalSrcXMin() - diffX;
		double toXMax = info.getLogicalSrcXMax() - diffX;
		double toYMin = info.getLogicalSrcYMin() - diffY;
		double toYMax = info.getLogicalSrcYMax() - diffY;

		// The cast throws ClassCastException unless the action registered as ZoomCustom is a
		// ZoomShiftGraphAction.
		ZoomShiftGraphAction zoom = (ZoomShiftGraphAction) Application
				.getInstance()
					.getActionManager()
					.getAction("ZoomCustom");
		zoom.updateWindowBounds(grapher.getWindowSettings(), toXMin, toXMax, toYMin, toYMax, true);
	}

	private void zoomScrollWheel(int dir) {

		Action zoomAction;
		if (dir < 0) {
			zoomAction = Application.getInstance().getActionManager().getAction("ZoomDefualtIn");
		} else {
			zoomAction = Application.getInstance().getActionManager().getAction("ZoomDefualtOut");
		}

		zoomAction.actionPerformed(
				new ActionEvent(grapher, 0, "DoImmediate"));
	}

	/**
	 * Rescales the drag-start window about its own center by ten to the power of minus the drag
	 * distance, taken as a fraction of the grapher's size.
	 */
	private void zoom(DropTargetDragEvent dtde, ZoomTransferData info) {

		// This is the point the mouse was initial clicked down at
		Point srcCenter = info.getScreenSrcCenter();

		// This is the current point of the mouse at the target
		double toX = dtde.getLocation().getX();
		double toY = dtde.getLocation().getY();

		// This is the delta (difference) between src and to
		double deltaScreenX = toX - srcCenter.getX();
		double deltaScreenY = -(toY - srcCenter.getY()); // Framework coordinates are
															// inverted!

		// This is the current grapher size in pixels
		double screenW = grapher.getWidth();
		double screenH = grapher.getHeight();

		// These are the logical dimension of the grapher at source (width/length)
		double srcLogicalW = info.geLogicalSrcXMax() - info.geLogicalSrcXMin();
		double srcLogicalH = info.getLogicalSrcYMax() - info.geLogicalSrcYMin();

		// This is the center point of the source grapher (logical)
		double srcLogicalCenterX = srcLogicalW / 2 + info.geLogicalSrcXMin();
		double srcLogicalCenterY = srcLogicalH / 2 + info.geLogicalSrcYMin();

		/**
		 * Determine zoom-gain based on axis-delta percentages and construct new grapher
		 * coordinates. With locked axes the y-axis delta scales both axes.
		 */

		boolean lockedAxes = areAxesLocked(dtde);

		// Dragging right by half the grapher width gives 0.5 and a ratio of 10^-0.5, about 0.316,
		// so the x range shrinks to about a third (zoom in). Dragging left a full width gives a
		// ratio of 10 (a tenfold zoom out), and no movement leaves the range unchanged.
		double logicalXDelta = deltaScreenX / screenW;
		double logicalYDelta = deltaScreenY / screenH;
		double xRatio;
		double yRatio;
		// With locked axes only vertical movement counts, and both ranges scale by the same ratio,
		// keeping their proportion.
		if (lockedAxes) {
			xRatio = Math.pow(10, -logicalYDelta);
			yRatio = xRatio;
		} else {
			xRatio = Math.pow(10, -logicalXDelta);
			yRatio = Math.pow(10, -logicalYDelta);
		}
		double zoomW = srcLogicalW * xRatio;
		double zoomH = srcLogicalH * yRatio;
		// The new ranges stay centered on the drag-start window's center, not on the point where
		// the drag began.
		double toXMin = srcLogicalCenterX - zoomW / 2;
		double toXMax = srcLogicalCenterX + zoomW / 2;
		double toYMin = srcLogicalCenterY - zoomH / 2;
		double toYMax = srcLogicalCenterY + zoomH / 2;
		double deltaXW = toXMax - toXMin;
		double deltaYW = toYMax - toYMin;

		ZoomShiftGraphAction zoom = (ZoomShiftGraphAction) Application
				.getInstance()
					.getActionManager()
					.getAction("ZoomCustom");
		zoom.updateWindowBounds(grapher.getWindowSettings(), toXMin, toXMax, toYMin, toYMax, true);
	}

	/**
	 * Rebuilds the whole selection on every dragOver from the kept Ctrl selection, if any,
	 * followed by each tuple inside the rectangle that md.toRectangle builds from the current
	 * pointer location.
	 */
	private void marqueeSelect(MarqueeTransferable.MarqueeData md, Point unpackingPoint) {

		Rectangle r = md.toRectangle(unpackingPoint);

		grapher.resizeMarquee(r);

		ArrayList<Object> pointHits = new ArrayList<Object>(10);

		SelectionManager userDataManager = Application.getInstance().getActivitySelectionManager();

		// Add initial selection?
		if (md.append && initialSelection != null && initialSelection.getItems() != null) {
			pointHits.addAll(Arrays.asList(initialSelection.getItems()));
		}

		PointInformation[] tupleHits = grapher.getUserTupleHits(r);
		if (tupleHits.length > 0) {
			UserTuple[] contained = new UserTuple[tupleHits.length];
			for (int i = 0; i < tupleHits.length; i++) {
				pointHits.add(tupleHits[i].getSrcTuple());
			}
		}
		// A UserDataSelection is always set, so an empty marquee without append clears the
		// selection.
		userDataManager.setSelection(new UserDataSelection(pointHits.toArray(new UserData[0])));
	}

	/**
	 * The axes count as locked when the current drop action is a move.
	 */
	private boolean areAxesLocked(DropTargetDragEvent dtde) {
		return dtde.getDropAction() == DnDConstants.ACTION_MOVE;
	}

}
