package com.ti.eps.nav.host.gui.activities.grapher;

import java.awt.datatransfer.DataFlavor;

/**
 * Flavor of the pan data a pan drag carries across the grapher.
 */
class PanDataFlavor extends DataFlavor {

	PanDataFlavor() {
		// PanTransferData is the representation class; "Pan" is only the human-presentable name.
		super(PanTransferData.class, "Pan");
	}
}
