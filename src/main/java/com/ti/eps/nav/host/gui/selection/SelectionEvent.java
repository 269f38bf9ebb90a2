/*
 * An event carrying the selection that a SelectionManager has just set, with that manager as its
 * source.
 */
package com.ti.eps.nav.host.gui.selection;

import java.util.EventObject;

/**
 * The new selection of a selection manager.
 */
public class SelectionEvent extends EventObject {
	private final Selection selection;

	public SelectionEvent(SelectionManager source, Selection selection) {
		super(source);
		this.selection = selection;
	}

	public Selection getSelection() {
		return selection;
	}

	public SelectionManager getSelectionManager() {
		// The cast holds because the only constructor takes a SelectionManager as the source.
		return (SelectionManager) getSource();
	}
}
