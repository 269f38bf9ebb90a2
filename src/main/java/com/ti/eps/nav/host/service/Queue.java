package com.ti.eps.nav.host.service;

import java.util.LinkedList;

/**
 * A first-in first-out queue between a service's receive thread and one worker. <code>pop</code>
 * blocks until an element is there.
 */
public class Queue {

    private final LinkedList list = new LinkedList();

    public synchronized void put(Object o) {
        list.addLast(o);
        notifyAll();
    }

    public synchronized Object pop() throws InterruptedException {
        // A loop, not an if: wait can return spuriously, or after another popper has taken the
        // element.
        while (list.isEmpty()) {
            wait();
        }
        return list.removeFirst();
    }

    public synchronized int size() {
        return list.size();
    }

    /**
     * Threads blocked in pop keep waiting after a clear.
     */
    public synchronized void clear() {
        list.clear();
    }
}
