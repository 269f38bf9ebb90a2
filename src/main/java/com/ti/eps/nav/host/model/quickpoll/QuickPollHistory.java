package com.ti.eps.nav.host.model.quickpoll;

/**
 * A finished poll kept in the history, with the way its open responses were shown when it
 * ended (numbers or text), so that showing it again restores that mode.
 */
public class QuickPollHistory {

	public final QuickPollData data;
	/**
	 * True if the open responses were shown as numbers when the poll ended, false if shown as
	 * text.
	 */
	public final boolean isNumeric;

	public QuickPollHistory(QuickPollData data, boolean isNumeric) {
		this.data = data;
		this.isNumeric = isNumeric;
	}
}
