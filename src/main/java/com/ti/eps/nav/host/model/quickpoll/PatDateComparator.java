package com.ti.eps.nav.host.model.quickpoll;

import java.util.Comparator;

/**
 * Compares <code>PatDate</code> objects.
 */
public class PatDateComparator implements Comparator {
	/**
	 * @see java.util.Comparator#compare(Object, Object)
	 * 
	 * @param pd1 first <code>PatDate</code>
	 * @param pd2 second <code>PatDate</code>
	 * @return 0 if equal, less than 0 if pd1 is before pd2, greater than 0 if pd1 is after pd2.
	 */
	public int compare(Object pd1, Object pd2) {
		// Throws ClassCastException if either argument is not a PatDate.
		return ((PatDate) pd1).compareTo((PatDate) pd2);
	}
}
