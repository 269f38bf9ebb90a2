package com.ti.eps.nav.host.service;

/**
 * Told by a worker when it has stopped, so its owner can forget it.
 */
public interface WorkerListener {
    /**
     * Receives the worker that stopped, so the owner can drop it from its records.
     */
    public void workerStopped(ClientWorker worker);
}
