package com.ti.eps.nav.host.model.queue;

import com.ti.eps.nav.host.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * What is queued for one participant, in order. The device's sync worker takes the first item
 * and removes it when done or failed, which marks the participant on the item's history element.
 */
public class ParticipantQueue {
	private static final Logger LOG = Logger.getLogger(ParticipantQueue.class.getName());

	/**
	 * Kept as given; QueueManager looks queues up by the lowercased name.
	 */
	private final String userName;
	private final LinkedList<ParticipantQueueItem> items = new LinkedList<ParticipantQueueItem>();

	public ParticipantQueue(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public synchronized void add(ParticipantQueueItem item) {
		items.add(item);
	}

	/**
	 * Returns the first item, or null.
	 */
	public synchronized ParticipantQueueItem peek() {
		return items.peek();
	}

	/**
	 * True if any queued item is forced, not only the first one.
	 */
	public synchronized boolean hasForcedItem() {
		for (ParticipantQueueItem item : items) {
			if (item.isForced()) {
				return true;
			}
		}
		return false;
	}

	public synchronized void clearQueue() {
		items.clear();
	}

	/**
	 * Removes a finished item; the participant is done on its history element.
	 */
	public void remove(ParticipantQueueItem item) {
		remove(item, 2);
	}

	/**
	 * Removes an item, marking the participant done on its history element only if asked.
	 */
	public void remove(ParticipantQueueItem item, boolean done) {
		if (done) {
			remove(item);
		} else {
			removeFromQueue(item);
		}
	}

	/**
	 * Removes an item and gives the participant the status (2 done, 3 failed) on its history
	 * element.
	 */
	public void remove(ParticipantQueueItem item, int status) {
		// The item leaves the queue before its history status is set, and that update runs outside
		// this queue's lock.
		removeFromQueue(item);
		Application.getInstance().getHostModelManager().getClassQueueHistoryModel()
				.updateUserStatus(item.getQueueElementId(), userName, status);
	}

	/**
	 * Takes the item, or one equal to it, out of the queue without touching the history.
	 */
	public synchronized void removeFromQueue(ParticipantQueueItem item) {
		// Only the first equal item is removed, so an item queued twice needs two calls; nothing
		// happens when none matches.
		for (Iterator<ParticipantQueueItem> i = items.iterator(); i.hasNext();) {
			if (i.next().equals(item)) {
				i.remove();
				LOG.finest("Removed " + item + " from the queue of " + userName);
				return;
			}
		}
	}
}
