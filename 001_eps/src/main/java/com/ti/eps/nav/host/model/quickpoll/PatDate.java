package com.ti.eps.nav.host.model.quickpoll;

import java.util.Date;

/**
 * The moment a poll response was received. It is a plain <code>Date</code>, so the tables
 * show it with their date renderer, sorted through <code>PatDateComparator</code>.
 */
@SuppressWarnings("serial")
public class PatDate extends Date {

	/**
	 * Creates a date holding the current time.
	 */
	public PatDate() {
	}
}
