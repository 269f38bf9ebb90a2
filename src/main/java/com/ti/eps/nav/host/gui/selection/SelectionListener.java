package com.ti.eps.nav.host.gui.selection;

import java.util.EventListener;

/**
 * Told when the selection of a selection manager changes.
 */
public interface SelectionListener extends EventListener {
	/**
	 * Called synchronously from setSelection, after the new selection has become current.
	 */
	void selectionChanged(SelectionEvent event);
}
