package com.ti.eps.nav.host.service.sync;

import com.ti.eps.nav.host.service.ProtocolConstants;
import com.ti.eps.nav.host.service.SyncWorker;
import com.zendazo.navstack.NavstackSocketAddress;

import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the file of a queued send item to the device over the sync protocol. It builds its
 * RQST_TO_SEND_VAR like the activity {@link com.ti.eps.nav.host.service.VarSender} it extends,
 * then sends one DATA of at most {@link ProtocolConstants#SYNC_DATA_MAX} bytes for the
 * RDY_FOR_DATA and for each MORE_DATA. The device's STATUS ends the item.
 */
public class VarSender extends com.ti.eps.nav.host.service.VarSender {

    private static final Logger log = Logger.getLogger("service.sync.varSender");

    private final SyncWorker worker;
    private final QueueProcessor queueProc;
    private final byte[] datablock;
    private int sent;

    /**
     * Starts the transfer: sends the RQST_TO_SEND_VAR of the queue processor's file. A failed send
     * resets the worker as a failure in its own loop would.
     */
    public VarSender(SyncWorker worker, QueueProcessor queueProc) {
        super(new NavstackSocketAddress(worker.getClientAddress(), ProtocolConstants.PORT_SYNC), null, null);
        this.worker = worker;
        this.queueProc = queueProc;
        // The block is read once; each DATA slices it from the sent offset.
        datablock = queueProc.getDeviceFile().getDatablock();
        try {
            // The prepared packet includes its command byte, which the RqstToSendVarMessage
            // constructor skips.
            worker.sendMessage(new RqstToSendVarMessage(prepareRqstToSendPacket(queueProc.getDeviceFile())));
        } catch (SocketException e) {
            log.log(Level.WARNING, "[" + worker.getClientAddress() + "] can't send RQST_TO_SEND_VAR", e);
            worker.setState(SyncWorker.State.INIT);
        }
    }

    public void process(SyncMessage msg) throws SocketException {
        // STATUS ends the item at whatever point the transfer has reached.
        if (msg instanceof ErrorMessage) {
            if (((ErrorMessage) msg).getCode() == 0) {
                queueProc.queue.remove(queueProc.item);
            } else {
                queueProc.queue.remove(queueProc.item, 3);
            }
            worker.setState(SyncWorker.State.IDLE);
        } else if (sent < datablock.length) {
            int n = Math.min(ProtocolConstants.SYNC_DATA_MAX, datablock.length - sent);
            worker.sendMessage(new DataMessage(datablock, sent, n));
            sent += n;
        }
    }
}
