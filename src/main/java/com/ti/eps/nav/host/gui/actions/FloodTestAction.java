/*
 * Floods the session's devices from a background thread. actionPerformed asks for the packet count
 * on the event thread, then starts a thread named FloodTest so the window stays responsive. flood
 * opens one socket for the whole run. For each session address it builds one packet and sends it
 * the requested number of times, logging the elapsed time per device. An exception at any device
 * ends the run and is logged, and the socket is closed in either case.
 */
package com.ti.eps.nav.host.gui.actions;

import com.ti.eps.nav.host.Application;
import com.ti.eps.nav.host.session.SessionUtils;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Debug action that floods every device of the class session: it sends the number of full
 * packets asked for to each device's sink port, on a background thread, and logs how long it
 * took.
 */
public class FloodTestAction extends BaseAbstractAction {
    private static final Logger logger = Logger.getLogger(FloodTestAction.class.getName());

    /** The port that takes packets and discards them, as the sink test uses. */
    private static final int SINK_PORT = 16385;
    private static final int PACKET_SIZE = 254;

    public FloodTestAction() {
        super("action.floodTest");
    }

    public void actionPerformed(ActionEvent e) {
        String count = JOptionPane.showInputDialog(Application.getInstance().getGui().getAppFrame(),
            "Packets per device:", "100");
        if (count == null) {
            return;
        }
        // Text that is not a number throws NumberFormatException here. A zero or negative count
        // makes the send loop below run no times. The variable is final so the anonymous Runnable
        // can use it.
        final int packets = Integer.parseInt(count.trim());
        new Thread(new Runnable() {
            public void run() {
                flood(packets);
            }
        }, "FloodTest").start();
    }

    private void flood(int packets) {
        NavstackSocket socket = null;
        try {
            socket = new NavstackSocket("flood_test", 0);
            for (Iterator i = SessionUtils.getSessionAddresses().iterator(); i.hasNext();) {
                NavstackAddress address = (NavstackAddress) i.next();
                // One packet object with a fresh 254-byte buffer is built per device and sent
                // again on every pass of the loop.
                NavstackPacket packet = new NavstackPacket(new byte[PACKET_SIZE],
                    new NavstackSocketAddress(address, SINK_PORT));
                // The timing covers only this device's sends. For example, 100 packets give 100
                // sends followed by one log line.
                long start = System.currentTimeMillis();
                for (int n = 0; n < packets; n++) {
                    socket.send(packet);
                }
                logger.info("Flood: " + packets + " packets to " + address + " in "
                    + (System.currentTimeMillis() - start) + "ms");
            }
        } catch (Exception ex) {
            // Devices after the one that failed get no packets.
            logger.log(Level.WARNING, "flood test failed", ex);
        } finally {
            if (socket != null) {
                try {
                    // An error from closing is ignored, so only the send failure, if any, gets
                    // logged.
                    socket.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
