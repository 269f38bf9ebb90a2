package com.ti.eps.nav.host.model.queue;

/**
 * Thrown when something can't be queued.
 */
public class QueueException extends Exception {
}
