/*
 * Keeps one static panel address and, once it is set, cuts each frame into packets of at most 250
 * bytes. Each packet is sent on a fresh socket that is closed afterwards. Nothing is sent until
 * setViewscreenAddress has parsed an address.
 */
package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mirrors the activity graph on a viewscreen panel, whose navstack address is given with the
 * <code>-vs</code> argument. A frame goes to its port {@link ProtocolConstants#PORT_VIEWSCREEN} in
 * packets of <code>[offset u16][bytes]</code>.
 */
public final class Viewscreen {

    private static final Logger log = Logger.getLogger(Viewscreen.class.getName());
    private static final int CHUNK = 250;

    /**
     * Stays null until a parse succeeds; a bad address leaves any earlier value in place.
     */
    private static NavstackAddress address;

    private Viewscreen() {
    }

    public static void setViewscreenAddress(String text) {
        try {
            address = NavstackAddress.getByAddress(text);
        } catch (UnknownHostException e) {
            log.log(Level.WARNING, "bad viewscreen address: " + text, e);
        }
    }

    public static boolean isViewscreenEnabled() {
        return address != null;
    }

    /**
     * An empty frame opens and closes a socket but sends nothing.
     */
    public static void sendFrame(byte[] frame) {
        if (address == null) {
            return;
        }
        NavstackSocket sock = null;
        try {
            sock = new NavstackSocket("viewscreen", 0);
            NavstackSocketAddress dst = new NavstackSocketAddress(address, ProtocolConstants.PORT_VIEWSCREEN);
            // A 600-byte frame goes out at offsets 0, 250 and 500, as packets of 252, 252 and 102
            // bytes.
            for (int off = 0; off < frame.length; off += CHUNK) {
                int n = Math.min(CHUNK, frame.length - off);
                byte[] b = new byte[2 + n];
                NetworkUtils.writeUShort(b, 0, off);
                System.arraycopy(frame, off, b, 2, n);
                sock.send(new NavstackPacket(b, dst));
            }
        } catch (SocketException e) {
            // A failed send drops the rest of the frame, and it is logged only at FINE.
            log.log(Level.FINE, "can't send viewscreen frame", e);
        } finally {
            if (sock != null) {
                try {
                    sock.close();
                } catch (SocketException ignore) {
                }
            }
        }
    }
}
