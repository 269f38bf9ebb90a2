/*
 * Receives packets on the login port and hands each one to a per-address LoginWorker thread
 * through that worker's own packet queue. The run loop pulls one packet at a time through process,
 * and processPacket looks up or creates the worker keyed by sender address. Workers report back
 * through workerStopped, which drops their map entry so the next packet from that address starts a
 * fresh worker. stop sets a flag and closes the socket so the blocking receive fails and run
 * exits.
 */
package com.ti.eps.nav.host.session;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackProtocol;
import com.zendazo.navstack.NavstackSocket;
import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.service.ClientWorker;
import com.ti.eps.nav.host.service.MessageFactory;
import com.ti.eps.nav.host.service.MessageService;
import com.ti.eps.nav.host.service.PacketQueue;
import com.ti.eps.nav.host.service.Service;
import com.ti.eps.nav.host.service.WorkerListener;
import com.ti.eps.nav.host.service.WorkerQueuePair;

import java.net.SocketException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoginService implements Service, ClassSession.Listener, WorkerListener {

    public static final int PORT_LOGIN = 0x4050;
    private static final Logger log = Logger.getLogger(LoginService.class.getName());

    private final MessageService msgService;
    private final Map addressQueueMap;
    private final LoginManager loginManager;

    private NavstackSocket socket;
    private volatile boolean shouldStop;

    /**
     * Throws before the socket is opened if there is no current class session or no
     * MessageService.
     */
    public LoginService(final LoginManager loginManager) throws IllegalStateException, SocketException {
        if (ClassSession.getCurrent() == null) {
            throw new IllegalStateException("There must be an active classroom session to run this service.");
        }
        this.loginManager = loginManager;
        this.msgService = (MessageService) Application.getInstance().getServiceManager().findService(MessageService.class);
        if (msgService == null) {
            throw new IllegalStateException("Cannot find MessageService.");
        }

        socket = new NavstackSocket("login", PORT_LOGIN);
        // A synchronized map is used because the receive loop adds entries while worker threads
        // remove them through workerStopped. Iterating over it is guarded by the map's lock.
        addressQueueMap = Collections.synchronizedMap(new HashMap(10));
        shouldStop = false;
    }

    public void run() {
        try {
            try {
                // Any exception from receive, including the one caused when stop closes the
                // socket, ends this loop; the outer catch logs it as severe only when no stop was
                // requested.
                while (!shouldStop()) {
                    process();
                }
            } finally {
                // Workers are stopped from a copy taken under the map's lock, because
                // workerStopped can remove entries from the live map while this iteration runs.
                final Map snapshot;
                synchronized (addressQueueMap) {
                    snapshot = new HashMap(addressQueueMap);
                }
                for (Iterator i = snapshot.keySet().iterator(); i.hasNext();) {
                    NavstackAddress addr = (NavstackAddress) i.next();
                    WorkerQueuePair wp = (WorkerQueuePair) snapshot.get(addr);
                    try {
                        // A failure stopping one worker is logged and the remaining workers are
                        // still stopped.
                        wp.getClientWorker().stop();
                    } catch (Exception e) {
                        log.log(Level.WARNING, "error stop client worker: " + addr, e);
                    }
                }
            }
            addressQueueMap.clear();
        } catch (Throwable t) {
            if (!shouldStop()) {
                log.log(Level.SEVERE, "error processing packet", t);
            }
        } finally {
            try {
                log.finer("closing socket");
                // The socket is closed here as well as in stop, so it is released even when the
                // loop ends through an unexpected error.
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    private synchronized boolean shouldStop() {
        return shouldStop;
    }

    /**
     * Setting the flag before closing the socket lets run treat the resulting receive error as a
     * normal shutdown.
     */
    public synchronized void stop() {
        shouldStop = true;
        // closes the socket, which causes the read to fail
        try {
            log.finer("closing socket");
            socket.close();
        } catch (Exception e) {
        }
    }

    public String getName() {
        return "LoginService:" + Integer.toHexString(PORT_LOGIN);
    }

    public void open(final ClassPeriod period) {
        // nothing to do
    }

    public void close() {
        log.finer("got a close from the class session");
        // Send failures are ignored so one unreachable client does not keep the others from
        // getting the end message.
        for (UserSession us : (Collection<UserSession>) ClassSession.getCurrent().getUserSessions()) {
            try {
                msgService.sendMessage(MessageFactory.createEndMessage(), us.getAddress(), false);
            } catch (SocketException e) {
            } catch (IllegalStateException e) {
            }
        }
        log.finer("finished ending sessions");
    }

    public void closed() {
        // nothing to do
    }

    public void addUserSession(final UserSession username) {
        // nothing to do
    }

    public void removeUserSession(final UserSession username) {
        // nothing to do
    }

    public void process() throws SocketException {
        // A new buffer is allocated for each packet because the packet is handed to a worker's
        // queue and must not be overwritten by the next receive.
        final byte[] buffer = new byte[NavstackProtocol.MAX_PAYLOAD];
        final NavstackPacket packet = new NavstackPacket(buffer);
        socket.receive(packet);
        processPacket(packet);
    }

    public void workerStopped(final ClientWorker worker) {
        log.finest("got a workerStopped");
        synchronized (addressQueueMap) {
            for (Iterator i = addressQueueMap.keySet().iterator(); i.hasNext();) {
                NavstackAddress addr = (NavstackAddress) i.next();
                WorkerQueuePair wp = (WorkerQueuePair) addressQueueMap.get(addr);
                if (worker.equals(wp.getClientWorker())) {
                    log.finest("[" + addr + "] removing worker");
                    // Breaking right after the removal means the iterator is never advanced once
                    // the map has changed.
                    addressQueueMap.remove(addr);
                    break;
                }
            }
        }
    }

    private void processPacket(final NavstackPacket packet) throws SocketException {
        final NavstackAddress address = packet.getSocketAddress().getAddress();
        // Later packets from the same address reuse this worker's queue until workerStopped
        // removes its entry.
        WorkerQueuePair wp = (WorkerQueuePair) addressQueueMap.get(address);
        if (wp == null) {
            // no worker in play for this user
            log.finest("creating worker for: " + address);
            wp = createNewWorker(address);

        }
        log.finest("[" + address + "] putting packet onto the queue");
        wp.getPacketQueue().put(packet);
    }

    private WorkerQueuePair createNewWorker(final NavstackAddress address) throws SocketException {
        final PacketQueue pq = new PacketQueue();
        final LoginWorker lw = new LoginWorker(loginManager, address, socket, pq);
        lw.addListener(this);
        final Thread thread = new Thread(lw, "LoginWorker(" + address + ")");
        final WorkerQueuePair wp = new WorkerQueuePair(pq, lw);
        // The entry is stored before the thread starts, so a workerStopped callback from the new
        // worker can find and remove it.
        addressQueueMap.put(address, wp);
        thread.start();
        return wp;
    }
}
