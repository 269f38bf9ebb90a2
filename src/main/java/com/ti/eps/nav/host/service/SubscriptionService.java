/*
 * Base class for Navstack services that let remote addresses subscribe and unsubscribe under a
 * session handle, answering each request with a two-byte status packet. Subclasses supply run and
 * stop. processPacket handles the subscribe and unsubscribe commands and returns false for any
 * other first byte. Subscription records and session checks are delegated to a SubscriptionManager
 * built from the class session.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.SessionUtils;

import java.net.SocketException;
import java.util.logging.Logger;

public abstract class SubscriptionService implements Service {
    /**
     * The first byte of a request packet selects the command.
     */
    public static final int CMD_UNSUBSCRIBE = 0;
    public static final int CMD_SUBSCRIBE = 1;

    /**
     * Status codes are sent as the second byte of a status packet.
     */
    public static final int STAT_OK = 0;
    public static final int STAT_NOMEM = 1;
    public static final int STAT_UNDEFINED = 2;
    public static final int STAT_VERSION = 3;
    public static final int STAT_NOT_SUBSCRIBED = 4;
    public static final int STAT_INVALID_SESSION = 5;

    private final int port;
    private final String name;
    private final ClassSession classSession;
    private final SubscriptionManager subMgr;
    private final NavstackSocket socket;

    private static final Logger log = Logger.getLogger("subscription_service");

    public SubscriptionService(int port, String name, ClassSession session)
            throws SocketException {
        this.port = port;
        this.name = name;
        this.classSession = session;
        this.subMgr = new SubscriptionManager(session);
        // The socket is created from the name alone; the port is stored separately for getPort and
        // getName.
        this.socket = new NavstackSocket(name);
    }

    protected int getPort() {
        return port;
    }

    protected ClassSession getClassSession() {
        return classSession;
    }

    protected SubscriptionManager getSubscriptionManager() {
        return subMgr;
    }

    protected NavstackSocket getNavstackSocket() {
        return socket;
    }

    public String getName() {
        // The port is shown in hex; for example, port 0x4021 gives a suffix of ":4021".
        return name + ":" + Integer.toHexString(port);
    }

    public abstract void run();
    public abstract void stop();

    protected boolean processPacket(NavstackPacket packet)
            throws SocketException {
        byte data[] = packet.getData();
        // An empty data array cannot carry a command and is left to the caller.
        if (data.length < 1) {
            return false;
        }

        byte cmd = data[0];

        if (cmd == CMD_SUBSCRIBE) {
            // A subscribe request must be exactly 5 bytes: the command, then a session handle that
            // SessionUtils.handleFromBytes reads from offset 1; any other length gets
            // STAT_INVALID_SESSION.
            if (packet.getLength() == 5) {
                int session = SessionUtils.handleFromBytes(packet.getData(), 1);
                subscribe(packet.getSocketAddress(), session);
            }
            else {
                sendStatusPacket(packet.getSocketAddress(), STAT_INVALID_SESSION);
            }
            // Returns true once the command is recognized, even when the request was rejected.
            return true;
        }
        else if (cmd == CMD_UNSUBSCRIBE) {
            // When verification fails, the address only receives the failure status and nothing is
            // removed.
            if (verifySession(packet.getSocketAddress())) {
                unsubscribe(packet.getSocketAddress());
            }
            return true;
        }

        return false;
    }

    protected void sendStatusPacket(NavstackSocketAddress to, int status)
            throws SocketException {
        log.finer("Sending " + name + " status (" + status + ") to address " + to.getAddress());

        // The packet is a 0xff marker followed by the status code cut to one byte.
        byte data[] = new byte[] { (byte) 0xff, (byte) status };
        NavstackPacket p = new NavstackPacket(data, to);
        socket.send(p);
    }

    protected boolean verifySession(NavstackSocketAddress address)
            throws SocketException {
        // Checks in order that the address is subscribed at all and then that its subscription
        // session is still valid; each outcome sends exactly one status packet.
        if (subMgr.find(address.getAddress()) == -1) {
            sendStatusPacket(address, STAT_NOT_SUBSCRIBED);
            return false;
        }
        else if (!subMgr.isValidSubscriptionSession(address.getAddress())) {
            sendStatusPacket(address, STAT_INVALID_SESSION);
            return false;
        }
        else {
            sendStatusPacket(address, STAT_OK);
            return true;
        }
    }

    private boolean unsubscribe(NavstackSocketAddress address)
            throws SocketException {
        if (!verifySession(address)) {
            return false;
        }

        log.finer(name + " unsubscribe: " + address);

        // Returns whatever SubscriptionManager.remove reports; the status has already been sent by
        // verifySession.
        return subMgr.remove(address.getAddress());
    }

    private boolean subscribe(NavstackSocketAddress address, int session)
            throws SocketException {
        log.finer("Processing " + name + " subscription: address = " + address
                + ", session = " + session);

        // The session is validated before the add; when add fails, STAT_UNDEFINED is sent instead
        // of STAT_OK.
        if (!subMgr.isValidSession(address.getAddress(), session)) {
            sendStatusPacket(address, STAT_INVALID_SESSION);
            return false;
        }

        if (subMgr.add(address.getAddress(), session)) {
            sendStatusPacket(address, STAT_OK);
            log.finer(name + " subscribe: " + address);
            return true;
        }

        sendStatusPacket(address, STAT_UNDEFINED);

        log.finer("failed " + name + " subscription: " + address);

        return false;
    }
}
