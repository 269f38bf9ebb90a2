package com.ti.eps.nav.host.service;

import java.util.LinkedList;

/**
 * The control commands (start, pause, resume, stop) an activity worker received while it could
 * not carry them out yet, in the order received. The commands are these four Integer objects,
 * compared by identity.
 */
class ActivityControlBacklog {

    /**
     * Integer.valueOf returns the same cached object for small values, so valueOf(1) elsewhere is
     * identical to START.
     */
    static final Integer START = Integer.valueOf(1);
    static final Integer PAUSE = Integer.valueOf(2);
    static final Integer RESUME = Integer.valueOf(3);
    static final Integer STOP = Integer.valueOf(4);

    /**
     * Oldest first. Every access holds this object's lock.
     */
    private final LinkedList<Integer> backlog = new LinkedList<Integer>();

    ActivityControlBacklog() {
    }

    synchronized void add(Integer control) {
        backlog.addLast(control);
    }

    /** Removes and returns the oldest command, or null. */
    synchronized Integer next() {
        return backlog.poll();
    }

    /** Returns the oldest command without removing it, or null. */
    synchronized Integer peek() {
        return backlog.peek();
    }

    synchronized boolean isEmpty() {
        return backlog.isEmpty();
    }

    synchronized void clear() {
        backlog.clear();
    }
}
