package com.ti.eps.nav.host.gui.activities.grapher;

import java.awt.datatransfer.DataFlavor;

/**
 * Flavor of the zoom data a zoom drag carries across the grapher.
 */
class ZoomDataFlavor extends DataFlavor {

	ZoomDataFlavor() {
		// ZoomTransferData is the representation class; "Zoom" is only the human-presentable name.
		super(ZoomTransferData.class, "Zoom");
	}
}
