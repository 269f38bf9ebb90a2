package com.ti.eps.nav.host.model.queue;

import com.ti.eps.nav.host.model.roster.Person;
import com.ti.eps.nav.host.util.ListenerList;

/**
 * Gives each participant a status on the class history item picked, for the roster views to
 * colour: done is OK, failed is ERROR, anything else a recipient has is WARNING; people the item
 * is not for have none.
 */
public class ParticipantStatusManager {

	/**
	 * Told when the statuses may have changed.
	 */
	public interface Listener {
		void statusUpdated(ParticipantStatusManager manager);
	}

	private final ListenerList<Listener> listeners = new ListenerList<Listener>(Listener.class);
	private ClassQueueHistoryElement historyElement;

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Sets the item the statuses are taken from, null for none, and tells the listeners; set it
	 * again when the item changed.
	 */
	public void setHistoryElement(ClassQueueHistoryElement historyElement) {
		this.historyElement = historyElement;
		// The event is named by string, so it must stay in step with Listener.statusUpdated.
		listeners.fire("statusUpdated", this);
	}

	/**
	 * Returns the person's status, or null.
	 */
	public ParticipantStatus getStatus(Person person) {
		// Read once so a concurrent setHistoryElement cannot switch elements mid-call.
		ClassQueueHistoryElement e = historyElement;
		if (e == null || person.getUserInfo() == null) {
			return null;
		}
		String userName = person.getUserInfo().getUserName();
		for (String recipient : e.getRecipientList()) {
			if (recipient.equalsIgnoreCase(userName)) {
				// The recipient matches ignoring case, but the status is looked up under the
				// person's own spelling of the name.
				switch (e.getUserStatus(userName)) {
				case 2:
					return ParticipantStatus.OK;
				case 3:
					return ParticipantStatus.ERROR;
				default:
					return ParticipantStatus.WARNING;
				}
			}
		}
		return null;
	}
}
