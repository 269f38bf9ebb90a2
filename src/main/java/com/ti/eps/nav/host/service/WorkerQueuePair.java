package com.ti.eps.nav.host.service;

/**
 * A worker and the queue that feeds it, as kept per client address by the services.
 */
public class WorkerQueuePair {

    private final Queue queue;
    private final ClientWorker worker;

    public WorkerQueuePair(Queue queue, ClientWorker worker) {
        this.queue = queue;
        this.worker = worker;
    }

    public Queue getQueue() {
        return queue;
    }

    /**
     * Returns the same queue as getQueue; callers use both names.
     */
    public Queue getPacketQueue() {
        return queue;
    }

    public ClientWorker getClientWorker() {
        return worker;
    }
}
