package com.ti.eps.nav.host.model.quickpoll;

import java.text.DateFormat;
import java.util.Date;

/**
 * The moment a poll response was received. It is not a <code>Date</code>, whose table renderer
 * shows the day only: the tables show it through {@link #toString()} as the time of day, sorted
 * through <code>PatDateComparator</code>.
 */
public class PatDate implements Comparable<PatDate> {

	/**
	 * Set when the object is made, so it must be created as the response arrives.
	 */
	private final Date time = new Date();

	public int compareTo(PatDate other) {
		return time.compareTo(other.time);
	}

	@Override
	public String toString() {
		// This shows the time of day only, in the default locale; responses from different days
		// can look alike but still sort by their full time.
		return DateFormat.getTimeInstance().format(time);
	}
}
