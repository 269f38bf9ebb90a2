/*
 * Base for selections that refuses every clipboard and edit operation, so subclasses override only
 * what they support. Item count and equality are both derived from getItems, so a subclass that
 * supplies items gets a working size and comparison without more code.
 */
package com.ti.eps.nav.host.gui.selection;

//
// DEFAULT SELECTION
//
public abstract class DefaultSelection implements Selection {
	@Override
	public void validateSelection() {
		// do nothing
	}

	@Override
	public boolean copy() {
		return false;
	}

	@Override
	public boolean cut() {
		return false;
	}

	@Override
	public boolean paste() {
		return false;
	}

	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public boolean isAbleToCut() {
		return false;
	}

	@Override
	public boolean isAbleToCopy() {
		return false;
	}

	@Override
	public boolean isAbleToPaste() {
		return false;
	}

	@Override
	public boolean isAbleToDelete() {
		return false;
	}

	@Override
	public boolean copyTo(String q) {
		return false;
	}

	@Override
	public boolean moveTo(String s) {
		return false;
	}

	@Override
	public boolean contains(Object object) {
		return false;
	}

	@Override
	public int getNumberOfItems() {
		// Treats a null item array as no items.
		return getItems() == null ? 0 : getItems().length;
	}

	@Override
	public boolean equals(Object obj) {
		// Null test
		if (obj == null) {
			return false;
		}

		// Class test
		if (!(obj instanceof Selection)) {
			return false;
		}

		// Require exact class match (no subclassing allowed)
		if (getClass() != obj.getClass()) {
			return false;
		}

		// Cast object into selection
		final Selection s = (Selection) obj;

		// Compare size
		if (getNumberOfItems() != s.getNumberOfItems()) {
			return false;
		}

		Object array1[] = getItems();
		Object array2[] = s.getItems();

		// Sizes already match, so indexing array2 by the same i stays in range while getItems
		// agrees with getNumberOfItems; items are compared by position, so the same items in
		// another order are unequal.
		for (int i = 0; i < array1.length; i++) {
			if (array1[i] == null) {
				if (array2[i] != null) {
					return false;
				}
			} else {
				if (!array1[i].equals(array2[i])) {
					return false;
				}
			}
		}

		// Everything is OK
		return true;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("# Items = " + getNumberOfItems());
		return sb.toString();
	}
}
