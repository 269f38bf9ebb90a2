/*
 * Receives sync datagrams on one fixed port and hands each to a worker for the device that sent
 * it. run() binds the socket and loops: each packet is copied, parsed into a SyncMessage and
 * queued for the sender's worker, which createNewWorker builds and starts on its own thread the
 * first time that address is seen. Every worker shares this socket for its replies and shares one
 * SubscriptionManager. stop() sets a flag and closes the socket, which ends the loop. run() then
 * stops every worker, empties the address map and closes the socket again.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackProtocol;
import com.zendazo.navstack.NavstackSocket;
import com.ti.eps.nav.host.DebugUtils;
import com.ti.eps.nav.host.service.sync.ForceMessage;
import com.ti.eps.nav.host.service.sync.SyncMessage;
import com.ti.eps.nav.host.session.ClassSession;

import java.io.File;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The sync service receives sync packets from the wireless devices and hands
 * them to one worker per client address.
 */
public class SyncService implements Service {

    private static final Logger log = Logger.getLogger("service.sync");
    /**
     * Port that run() binds the shared socket to. getName shows it in hex.
     */
    private static final int SYNC_PORT = 0x4060;
    /**
     * Upper limit on receive or processing failures in one run(). failCount is never reset by a
     * successful packet, so the tenth failure in total stops the service.
     */
    private static final int MAX_FAILURES = 0xa;

    private final SubscriptionManager subMan;
    private final ClassSession session;
    private final NavstackSocket sock;
    private final File dataDir;
    /**
     * Maps each client NavstackAddress to the WorkerQueuePair of its worker. It is wrapped by
     * Collections.synchronizedMap because the public query methods read it while the receive
     * thread adds entries.
     */
    private final Map addressQueueMap;
    /**
     * Written by stop() and read through the synchronized shouldStop(), so the receive thread sees
     * the change.
     */
    private boolean stop;

    public SyncService(ClassSession session, File dataDir)
        throws SocketException {

        this.subMan = new SubscriptionManager(session);
        this.session = session;
        this.dataDir = dataDir;
        this.addressQueueMap = Collections.synchronizedMap(new HashMap(10));

        log.finer("init");

        this.sock = new NavstackSocket("sync");
    }

    public void run() {

        log.finer("run");

        int failCount = 0;
        try {
            sock.bind(SYNC_PORT);
            NavstackPacket pkt;
            while (!shouldStop()) {

                // A new buffer of the protocol's maximum payload size is made for each receive, so
                // any datagram the protocol allows fits.
                final byte buf[] = new byte[NavstackProtocol.MAX_PAYLOAD];
                pkt = new NavstackPacket(buf);
                try {
                    sock.receive(pkt);
                    this.processPacket(pkt);
                }
                catch (Exception e) {
                    // Once stop() has set the flag, an exception from the closed socket is
                    // expected, so it is neither logged nor counted.
                    if (!shouldStop()) {
                        log.log(Level.WARNING, "receiver thread died; failCount=" + ++failCount, e);
                        if (failCount >= MAX_FAILURES) {
                            // For example, ten malformed-packet or receive exceptions spread over
                            // a long session still reach MAX_FAILURES and end the loop.
                            this.stop();
                        }
                    }
                }
            }

            /*
             * Stop all the client workers
             */
            NavstackAddress addr;
            WorkerQueuePair workerElement;
            // Each worker is stopped in its own try, so one failing stop does not skip the
            // remaining workers.
            for (final Iterator i = this.addressQueueMap.keySet().iterator(); i.hasNext() ;) {
                addr = (NavstackAddress)i.next();
                workerElement = (WorkerQueuePair)this.addressQueueMap.get(addr);
                try {
                    workerElement.getClientWorker().stop();
                }
                catch (Exception e1) {
                    log.log(Level.WARNING, "error stop client worker: " + addr, e1);
                }
            }
            // Emptying the map drops the stopped workers, so the query methods and queueForce no
            // longer find them.
            this.addressQueueMap.clear();
        }
        catch (SocketException e) {
            // Receive, processing and per-worker stop errors are caught inside the try, so this
            // handler in practice reports a failed bind, and in that case the loop never ran.
            log.log(Level.WARNING, "receive socket error", e);
        }
        catch (Throwable e) {
            log.log(Level.SEVERE, "receive error", e);
        }
        finally {
            // The socket is closed here even if stop() already closed it. Any error from this
            // second close is ignored.
            try {
                log.finer("closing socket");
                sock.close();
            }
            catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Synchronized with stop() so the flag written on another thread is visible to the receive
     * loop.
     */
    private synchronized boolean shouldStop() {
        return this.stop;
    }

    /**
     * Stop the SyncService thread.  This results in (not necessarily in this order):
     * <ol>
     * <li>The main thread terminating (because of {@link #stop}).</li>
     * <li>All WorkerThreads are stopped.</li>
     * <li>The NavstackSocket's socket gets closed.</li>
     * </ol>
     */
    public synchronized void stop() {
        // Repeated calls return here, so the socket is closed and "stop" is logged only once.
        if (this.stop) {
            return;
        }
        log.finer("stop");
        this.stop = true;
        try {
            // After this close, receive in run() fails. run() ignores that failure because the
            // flag is already set, and then leaves the loop.
            this.sock.close();
        }
        catch (Throwable e) {
            log.log(Level.WARNING, "couldn't close socket", e);
        }
    }

    public String getName() {
        // With port 0x4060 the name is "SyncService:4060".
        return "SyncService:" + Integer.toHexString(SYNC_PORT);
    }

    public boolean isClientInTransaction(NavstackAddress addr) {
        // This is null for an address that has never sent a packet.
        final WorkerQueuePair workerElement = (WorkerQueuePair)this.addressQueueMap.get(addr);
        if (workerElement == null) return false;

        // The cast holds because createNewWorker only ever creates SyncWorker instances.
        return ((SyncWorker)workerElement.getClientWorker()).isInTransaction();
    }

    public boolean isClientSubscribed(NavstackAddress addr) {
        // find returns -1 when the address has no subscription; SyncWorker.verifySession uses the
        // same test.
        return this.subMan.find(addr) != -1;
    }

    /**
     * Queues a force message for the worker of the given address.
     *
     * @param addr the client address
     */
    public void queueForce(NavstackAddress addr) {
        final WorkerQueuePair workerElement = (WorkerQueuePair)this.addressQueueMap.get(addr);
        // An address with no worker yet gets no force. The request is only logged.
        if (workerElement == null) {
            log.info("attempted to queue a force to a non-subscribed address: " + addr);
            return;
        }
        if (log.isLoggable(Level.FINEST)) {
            log.finest("[" + addr + "] putting force packet onto the queue");
        }
        // The ForceMessage is handled later on the worker's own thread, in its processMessage.
        workerElement.getQueue().put(new ForceMessage());
    }

    private void processPacket(NavstackPacket pkt) {

        // Workers are keyed by the sender's address only. The sender's port plays no part.
        final NavstackAddress clientAddress = pkt.getSocketAddress().getAddress();
        WorkerQueuePair workerElement = (WorkerQueuePair)this.addressQueueMap.get(clientAddress);
        // Only run() calls processPacket, so a single thread does this check and the create that
        // follows. Two workers can therefore not be made for one address.
        if (workerElement == null) {
            log.finest("creating worker for: " + clientAddress);
            workerElement = createNewWorker(clientAddress);
        }

        if (log.isLoggable(Level.FINEST)) {
            log.finest("[" + clientAddress + "] putting packet onto the queue: " + workerElement.getPacketQueue());
            DebugUtils.debugPacket(log, pkt);
        }

        /*
         * Copy the packet data into a new buffer
         */
        byte[] b = new byte[pkt.getLength()];
        // Only the received bytes are copied, starting at the packet's offset, so the parser sees
        // exactly getLength() bytes.
        System.arraycopy(pkt.getData(), pkt.getOffset(), b, 0, b.length);
        try {
            // If parsing fails, the packet is dropped and a warning is logged. A worker created
            // just for this packet stays in the map.
            workerElement.getQueue().put(SyncMessage.parseMessage(b));
        }
        catch (InvalidMessageException e) {
            log.log(Level.WARNING, "[" + clientAddress + "] got a bad command from device", e);
        }
    }

    /**
     * Creates and starts a new worker associated with the specified <code>clientAddress</code>.
     *
     * @return the newly created worker.
     */
    private WorkerQueuePair createNewWorker(NavstackAddress clientAddress) {

        final Queue queue = new Queue();
        // The worker replies through the shared socket and records subscriptions in the shared
        // SubscriptionManager.
        final SyncWorker worker = new SyncWorker(clientAddress, this.sock, queue, this.subMan);
        final Thread workerThread = new Thread(worker, "SyncWorker(" + clientAddress + ")");
        final WorkerQueuePair workerElement = new WorkerQueuePair(queue, worker);

        // The pair is stored before the thread starts, so the next packet from this address finds
        // this worker.
        this.addressQueueMap.put(clientAddress, workerElement);

        // start the worker
        workerThread.start();

        return workerElement;
    }
}
