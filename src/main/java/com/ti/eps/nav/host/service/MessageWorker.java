/*
 * Drains a shared PacketQueue on the worker's thread and dispatches each packet by its first
 * payload byte. Subscribe (1) and unsubscribe (0) add or remove the sender's address in the
 * subscription manager. Poll codes 52, 53, 54 and 58 go to QuickPollService, and any other code is
 * logged. When the queue is empty, a stop is requested or any Throwable escapes, run() calls
 * stop() and then fires the worker-stopped event.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageWorker extends AbstractWorker {

    private static final Logger log =
            Logger.getLogger(MessageWorker.class.getName());
    private static final int MSG_UNSUBSCRIBE = 0;
    private static final int MSG_SUBSCRIBE = 1;
    private static final int MSG_END_SESSION = 50;
    private static final int MSG_POLL_STOP = 52;
    private static final int MSG_POLL_START = 53;
    private static final int MSG_POLL_RESULT = 54;
    private static final int MSG_POLL_IMAGE = 56;
    private static final int MSG_POLL_FINAL = 58;
    private final PacketQueue packetQueue;
    private final AddressSubscriptionManager subMan;
    private final QuickPollService quickPollService;

    public MessageWorker(NavstackAddress address, PacketQueue packetQueue,
            AddressSubscriptionManager subMan,
            QuickPollService quickPollService) {
        this.packetQueue = packetQueue;
        this.subMan = subMan;
        this.quickPollService = quickPollService;
    }

    /**
     * The stop flag is checked before each pop and the queue size after each packet, so the worker
     * ends as soon as the queue is empty.
     */
    public void run() {
        try {
            while (true) {
                if (shouldStop()) {
                    break;
                }
                processPacket(packetQueue.pop());
                if (packetQueue.size() == 0) {
                    break;
                }
            }
        } catch (Throwable e) {
            log.log(Level.SEVERE, "error processing packet", e);
        }
        // Reached on every exit, including after an error, so listeners always learn that the
        // worker stopped.
        stop();
        fireWorkerStopped();
    }

    private void processPacket(NavstackPacket packet) {
        if (packet.getLength() == 0) {
            return;
        }
        byte data[] = packet.getData();
        int offset = packet.getOffset();
        // Read at the packet's offset as a signed byte, so values above 127 become negative and
        // fall to the default case.
        int op = data[offset++];
        switch (op) {
            case MSG_UNSUBSCRIBE:
                processUnsubscribe(packet);
                break;
            case MSG_SUBSCRIBE:
                processSubscribe(packet);
                break;
            // The whole packet, including the op byte, is passed to QuickPollService.
            case MSG_POLL_STOP:
            case MSG_POLL_START:
            case MSG_POLL_RESULT:
            case MSG_POLL_FINAL:
                quickPollService.process(packet);
                break;
            default:
                log.warning("received unknown command `" + op + "'");
                break;
        }
    }

    private void processSubscribe(NavstackPacket packet) {
        log.finer("got subscribe from: " + packet.getSocketAddress());
        // The key is built from the sender's address only, with the port dropped; unsubscribe
        // builds it the same way to remove it.
        subMan.add(new AddressSubscriptionKey(packet.getSocketAddress()
                        .getAddress()));
    }

    private void processUnsubscribe(NavstackPacket packet) {
        log.finer("got unsubscribe from: " + packet.getSocketAddress());
        subMan.remove(new AddressSubscriptionKey(packet.getSocketAddress()
                        .getAddress()));
    }
}
