/*
 * A selection with no items that returns one shared empty array every time.
 */
package com.ti.eps.nav.host.gui.selection;

//
// EMPTY SELECTION
//
public class EmptySelection extends DefaultSelection {
	private static final Object[] NO_ITEMS = new Object[0];

	@Override
	public Object[] getItems() {
		return NO_ITEMS;
	}
}
