/*
 * Keeps a running count of hub connections over a NavstackSocket bound to port 16468. run() sends
 * a one-byte subscribe (1) and then a query (2) to port 16404, then loops receiving packets until
 * stop() is called. Each packet's first two bytes hold the count, which is stored and passed to
 * every registered Listener. On any exit, run() sends an unsubscribe (0) and closes the socket.
 * The stop flag is read and written under the object's lock.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackProtocol;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;
import com.ti.eps.nav.host.DebugUtils;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HubConnectionClient implements Service {

    private static final Logger log = Logger.getLogger("service.hub_connect_client");
    public static final int PORT_HUB_CONNECTION = 16468;
    /**
     * Raw list of Listener objects with an initial capacity of 1; fireEvent casts each element
     * back to Listener.
     */
    private final List listeners;
    private NavstackSocket socket;
    private int numConnections;
    /**
     * Set only by stop(); once it is true, the receive loop ends and the SocketException caused by
     * closing the socket is not logged.
     */
    private volatile boolean shouldStop;

    public HubConnectionClient() throws SocketException {
        socket = new NavstackSocket("hubconn", PORT_HUB_CONNECTION);
        listeners = new ArrayList(1);
        shouldStop = false;
    }

    public synchronized int getCount() {
        return numConnections;
    }

    /**
     * Subscribe and query are sent once before the loop; each loop pass then blocks in process()
     * until a packet arrives or the socket is closed.
     */
    public void run() {
        try {
            sendSubscribe();
            sendQuery();
            while (!shouldStop()) {
                process();
            }
        } catch (SocketException e) {
            // stop() closes the socket, which makes a blocked receive throw; that exception is
            // expected then and is not logged.
            if (!shouldStop()) {
                log.log(Level.WARNING,
                        "Could not process hub connection client request", e);
            }
        } catch (Throwable e) {
            log.log(Level.SEVERE, "Error processing packet", e);
        } finally {
            // Runs on every exit path, including after errors; any exception from sending the
            // unsubscribe or closing the socket is ignored.
            try {
                log.finer("Closing socket");
                sendUnsubscribe();
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    private synchronized boolean shouldStop() {
        return shouldStop;
    }

    public synchronized void stop() {
        // The flag is set before the socket is closed, so when the receive in run fails, the check
        // in the catch block already sees it.
        shouldStop = true;
        try {
            log.finer("Closing socket");
            socket.close();
        } catch (Exception e) {
        }
    }

    public String getName() {
        // 16468 is 0x4054, so the name is "HubConnectionClient:4054".
        return "HubConnectionClient:" + Integer.toHexString(PORT_HUB_CONNECTION);
    }

    public void addListener(Listener listener) {
        log.finer(String.format("Adding listener: %s", listener.getClass()));
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void process() throws SocketException {
        // A fresh MAX_PAYLOAD buffer is allocated on every call.
        byte[] buffer = new byte[NavstackProtocol.MAX_PAYLOAD];
        NavstackPacket packet = new NavstackPacket(buffer);
        log.finer("In process");
        socket.receive(packet);
        log.finer("Received packet");
        // Zero-length packets are dropped without changing the count or notifying listeners.
        if (packet.getLength() > 0) {
            processPacket(packet);
        }
    }

    private void processPacket(NavstackPacket packet) throws SocketException {
        log.finest("Processing packet: ");
        DebugUtils.debugPacket(log, packet.getSocketAddress(), packet);
        byte[] data = packet.getData();
        // Big-endian unsigned 16-bit value from indexes 0 and 1 of the data array, with no packet
        // offset applied; bytes 0x01, 0x2C give 256 + 44 = 300, and the range is 0 to 65535.
        int number = (0xff & data[0]) << 8 | (0xff & data[1]);
        log.finer("Number of hub connections: " + number);
        numConnections = number;
        fireEvent(number);
        log.finest("finshed notifiying listeners");
    }

    /**
     * The subscribe, query and unsubscribe senders differ only in their one-byte payload (1, 2,
     * 0); all three go to port 16404 at the address built from 0.
     */
    private void sendSubscribe() throws SocketException {
        NavstackSocketAddress socketAddress = new NavstackSocketAddress(
                NavstackAddress.getByAddress(0), 16404);
        NavstackPacket packet = new NavstackPacket(new byte[]{1}, socketAddress);
        socket.send(packet);
    }

    public void sendQuery() throws SocketException {
        NavstackSocketAddress socketAddress = new NavstackSocketAddress(
                NavstackAddress.getByAddress(0), 16404);
        NavstackPacket packet = new NavstackPacket(new byte[]{2}, socketAddress);
        socket.send(packet);
    }

    private void sendUnsubscribe() throws SocketException {
        NavstackSocketAddress socketAddress = new NavstackSocketAddress(
                NavstackAddress.getByAddress(0), 16404);
        NavstackPacket packet = new NavstackPacket(new byte[]{0}, socketAddress);
        socket.send(packet);
    }

    private void fireEvent(int numConnections) {
        log.finest("notifying listeners");
        // The loop body is empty; the update clause calls each listener in list order, on the
        // thread running run().
        for (Iterator it = listeners.iterator(); it.hasNext(); ((Listener) it.next()).updateConnectionCount(numConnections)) {
        }

    }

    public interface Listener {

        public abstract void updateConnectionCount(int i);
    }
}
