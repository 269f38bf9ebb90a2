package com.ti.eps.nav.host.service.sync;

import com.ti.eps.nav.host.service.SyncWorker;

/**
 * Waits for the device's STATUS to the DEL_VAR of a queued delete item: 0 completes the item, any
 * other code fails it.
 */
public class VarDeletion {

    private final SyncWorker worker;
    private final QueueProcessor queueProc;

    public VarDeletion(SyncWorker worker, QueueProcessor queueProc) {
        this.worker = worker;
        this.queueProc = queueProc;
    }

    public void process(SyncMessage msg) {
        // The cast means only a STATUS may be passed here; any other message throws
        // ClassCastException.
        if (((ErrorMessage) msg).getCode() == 0) {
            queueProc.queue.remove(queueProc.item);
        } else {
            queueProc.queue.remove(queueProc.item, 3);
        }
        // Either outcome ends the item and returns the worker to IDLE.
        worker.setState(SyncWorker.State.IDLE);
    }
}
