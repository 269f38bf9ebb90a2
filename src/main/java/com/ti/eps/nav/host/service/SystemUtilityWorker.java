package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.ti.eps.nav.host.DebugUtils;

import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SystemUtilityWorker - Processes packets sent for the SystemUtility service,
 * presently the variable version check.
 *
 */
public class SystemUtilityWorker extends AbstractWorker {

    private static final Logger log = Logger.getLogger(SystemUtilityWorker.class.getName());

    public static final int CMD_VARVERSION = 0x01;

    private final PacketQueue packetQueue;
    private final NavstackSocket socket;

    public SystemUtilityWorker(NavstackAddress clientAddress, PacketQueue packetQueue, NavstackSocket socket) {

        this.packetQueue = packetQueue;
        this.socket = socket;
    }

    /*
     * This worker doesn't bind to a socket itself; it takes packets from the
     * PacketQueue and processes them until the queue is empty or the worker is stopped.
     */
    public void run() {

        // Any Throwable ends the worker, but it always stops and reports stopping afterwards.
        try {

            while (!this.shouldStop()) {
                this.processPacket(this.packetQueue.pop());
                // The worker exits once the queue is empty instead of waiting for more packets.
                if (this.packetQueue.size() == 0) {
                    break;
                }
            }
        }
        catch(Throwable e) {
            log.log(Level.SEVERE, "error processing packet", e);
        }
        this.stop();
        this.fireWorkerStopped();
    }

    /**
     * Processes a single NavstackPacket.
     * Only one command is used presently: CMD_VARVERSION, to return variable version to a device.
     *
     * @param pkt a NavstackPacket object to process
     */
    private void processPacket(NavstackPacket pkt) {

        log.finest("Processing packet: ");
        DebugUtils.debugPacket(log, pkt.getSocketAddress(), pkt);

        byte cmd = pkt.getData()[0];
        switch(cmd) {
        case CMD_VARVERSION:
            this.sendVariableVersion(pkt);
            break;

        default:
            log.warning("Unknown protocol command: " + Integer.toHexString(cmd));
        }
    }

    /**
     * Determines the variable version from the version information in the packet
     * and sends it back as the response.
     *
     * @param pkt NavstackPacket
     */
    private void sendVariableVersion(NavstackPacket pkt) {

        byte[] data = pkt.getData();

        // A request must be exactly 3 bytes: command, major version, minor version.
        if (pkt.getLength() != 3) {
            log.fine("Malformed packet for Variable Version in System Utility Service");
            log.fine("Buffer length is: " + data.length + " bytes (should be 3 bytes).");
            return;
        }

        /*
         * First byte is command ID, second byte is major version, third is minor.
         */
        byte majVer = data[1], minVer = data[2];
        int varVersion = -1;

        switch(majVer) {

        case 0x01:

            // Bytes are signed, so a minor byte of 0x80 or higher is negative and falls into this
            // branch, giving 1.
            if(minVer <= 0x0e) {
                varVersion = 1;
            } else if (minVer == 0x0f) {
                varVersion = 2;
            } else if (minVer >= 0x10) {
                varVersion = 3;
            }
            break;

        case 0x02:

            // Any major version other than 1 or 2 leaves varVersion at -1, sent as the byte 0xff.
            varVersion = 4;
        }

        byte[] buf = new byte[1];
        buf[0] = (byte)varVersion;
        // The one-byte reply goes back to the sender's socket address.
        NavstackPacket p = new NavstackPacket(buf, pkt.getSocketAddress());
        try {
            socket.send(p);
        }
        catch(SocketException e) {
            log.log(Level.SEVERE, "SocketException when sending SystemUtility response packet");
        }
    }
}
