package com.ti.eps.nav.host.gui.activities.grapher;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Carries the marquee selection of a pointer drag: where it started and whether it adds to the
 * selection. Like the pan and zoom transferables it returns its data for any flavor.
 */
class MarqueeTransferable implements Transferable {

	private final MarqueeData data;

	/**
	 * The array field itself is returned from getTransferDataFlavors, so each transferable offers
	 * this one flavor instance.
	 */
	private final DataFlavor[] dataFlavors = { new MarqueeDataFlavor() };

	MarqueeTransferable(Point screenSrc, boolean append) {
		data = new MarqueeData(screenSrc, append);
	}

	public Object getTransferData(DataFlavor flavor) {
		return data;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return dataFlavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return true;
	}

	/**
	 * The start of a marquee drag; append is set for a Ctrl-drag.
	 */
	static class MarqueeData {
		final boolean append;
		private final Point origin;

		MarqueeData(Point origin, boolean append) {
			this.origin = origin;
			this.append = append;
		}

		/** Returns the rectangle spanned by the drag start and <code>p</code>. */
		Rectangle toRectangle(Point p) {
			// Corner order does not matter, and width and height are never negative: origin
			// (10,20) and p (4,30) give x 4, y 20, width 6, height 10.
			return new Rectangle(Math.min(origin.x, p.x), Math.min(origin.y, p.y),
					Math.abs(p.x - origin.x), Math.abs(p.y - origin.y));
		}
	}

	static class MarqueeDataFlavor extends DataFlavor {
		MarqueeDataFlavor() {
			super(MarqueeData.class, "Marquee");
		}
	}
}
