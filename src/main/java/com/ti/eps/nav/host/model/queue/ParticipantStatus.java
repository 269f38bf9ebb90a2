package com.ti.eps.nav.host.model.queue;

/**
 * How a participant stands on the history item picked: done, still waiting, or failed.
 */
public enum ParticipantStatus {
	/**
	 * History code 2 maps to OK, 3 to ERROR, others to WARNING.
	 */
	OK, WARNING, ERROR
}
