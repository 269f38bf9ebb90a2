package com.ti.eps.nav.host.service.sync;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.nav.host.model.queue.ClassQueueHistoryElement;
import com.ti.eps.nav.host.model.queue.ParticipantQueue;
import com.ti.eps.nav.host.model.queue.ParticipantQueueItem;
import com.ti.eps.nav.host.service.SyncWorker;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;

import java.io.IOException;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the next item of the device user's queue when the device asks with PROCESS_QUEUE: a send
 * goes to a {@link VarSender}, a collect to a {@link VarCollector} after a RQST_VAR, a delete to a
 * {@link VarDeletion} after a DEL_VAR. With nothing queued the device is told QUEUE_EMPTY.
 */
public class QueueProcessor {

    private static final Logger log = Logger.getLogger("service.sync.queueProcessor");

    private final SyncWorker worker;
    /** the queue of the device's user, null without a session */
    ParticipantQueue queue;
    /** the item in progress */
    ParticipantQueueItem item;
    /** the file of a send item */
    private DeviceFile file;

    public QueueProcessor(SyncWorker worker) {
        this.worker = worker;
    }

    public ParticipantQueueItem getItem() {
        return item;
    }

    DeviceFile getDeviceFile() {
        return file;
    }

    public void process() throws SocketException {
        ClassSession session = ClassSession.getCurrent();
        UserSession user = session.findUserSessionByAddress(worker.getClientAddress());
        // queue stays null until a user session for the client's address is found, and a null
        // queue is answered with QUEUE_EMPTY.
        if (user != null) {
            queue = session.getQueueManager().getQueue(user.getUserName());
        }
        // The loop only repeats to skip send items whose file can't be read; every other path
        // handles one item and returns.
        while (true) {
            // The item is peeked, not removed; VarSender and VarDeletion remove it once the
            // device's STATUS arrives.
            item = queue == null ? null : queue.peek();
            if (item == null) {
                worker.setState(SyncWorker.State.IDLE);
                worker.sendMessage(new QueueEmptyMessage());
                return;
            }
            int action = item.getAction();
            if (action == ClassQueueHistoryElement.ACTION_SEND_FILE) {
                try {
                    file = TiCalc.parseDeviceFile(item.getHostFile());
                } catch (IOException e) {
                    // an unreadable file fails its item; the next one is tried
                    log.log(Level.WARNING, "[" + worker.getClientAddress() + "] can't read " + item.getHostFile(), e);
                    // The same remove(item, 3) that a nonzero STATUS uses, so an unreadable file
                    // ends up as a failed item.
                    queue.remove(item, 3);
                    continue;
                }
                worker.setState(SyncWorker.State.SENDING_VAR);
                worker.createVarSender();
            } else if (action == ClassQueueHistoryElement.ACTION_COLLECT_FILE) {
                // The collector is made and the state set before RQST_VAR goes out, so they are in
                // place when the device replies.
                worker.createVarCollector();
                worker.setState(SyncWorker.State.COLLECTING_VAR);
                worker.sendMessage(new RqstVarMessage(item.getDataType().getValue(), item.getDeviceFileName().toBytes()));
            } else {
                worker.createVarDeletion();
                worker.setState(SyncWorker.State.DELETING_VAR);
                worker.sendMessage(new DelVarMessage(item.getDataType().getValue(), item.getDeviceFileName().toBytes()));
            }
            return;
        }
    }
}
