package com.ti.eps.nav.host.gui.selection;

/**
 * What the user has selected, and the edit operations that can be done on it. Each operation
 * returns whether it was done.
 */
public interface Selection {
	/**
	 * Drops selected items that no longer exist.
	 */
	void validateSelection();

	boolean copy();

	boolean cut();

	boolean paste();

	boolean delete();

	/**
	 * Each isAbleTo method tells whether the matching operation may be offered for this selection.
	 */
	boolean isAbleToCut();

	boolean isAbleToCopy();

	boolean isAbleToPaste();

	boolean isAbleToDelete();

	/**
	 * Copies the selected items to the class period with the given name.
	 */
	boolean copyTo(String target);

	/**
	 * Moves the selected items to the class period with the given name.
	 */
	boolean moveTo(String target);

	/**
	 * Tells whether the given object is one of the selected items.
	 */
	boolean contains(Object object);

	int getNumberOfItems();

	Object[] getItems();
}
