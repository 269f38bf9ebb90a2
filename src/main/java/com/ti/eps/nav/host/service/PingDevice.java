package com.ti.eps.nav.host.service;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Sends a Navstack ping to a device and reports to a listener whether the
 * ping could be sent.
 * </p>
 */
public class PingDevice implements Runnable {
    
    /** log */
    private static final Logger logger = Logger.getLogger(PingDevice.class.getName());
    
    /** delay in milliseconds before the socket is force-closed */
    private static final int CLOSE_WAIT_TIME = 20000;
    
    /** device */
    private final NavstackAddress address;
    
    /** listener */
    private final Listener listener;
    
    /** socket */
    private NavstackSocket socket = null;
    
    /**
     * <p>
     * Constructs the PingDevice object and injects the dependency
     * {@link NavstackAddress} and {@link Listener}.
     * </p>
     * 
     * @param device the Navstack address of the device
     * @param listener the instance of Listener
     */
    public PingDevice(final NavstackAddress device, final Listener listener) {
        this.address = device;
        this.listener = listener;
    }
    
    /**
     * <p>
     * Pings the device and notifies the listener of the result.
     * </p>
     * 
     * {@inheritDoc}
     */
    public void run() {
        boolean success = false;
        
        // The timer force-closes the socket after CLOSE_WAIT_TIME so a send that never returns
        // unblocks; it is cancelled in the finally block once the send ends either way.
        final Timer timer = new Timer();
        timer.schedule(new SocketCloser(), CLOSE_WAIT_TIME);
        
        try {
            socket = new NavstackSocket("ping", 0);
            
            byte[] data = new byte[] { 0 };
            NavstackPacket ping = new NavstackPacket(data, new NavstackSocketAddress(address, 0x4001));
            
            logger.log(Level.FINE, "Pinging " + address);
            socket.send(ping);
            // Success only means the packet was handed to the socket; no reply is awaited.
            success = true;
            logger.log(Level.FINE, "[" + address + "] success pinging device for Navstack");
            
        } catch (final Exception e) {
            logger.log(Level.FINE, "[" + address + "] error pinging device for Navstack");
        } finally {
            timer.cancel();
            // The listener is told on every path, including failure to create the socket, with
            // success false unless send returned.
            this.listener.informPingStatus(address, success);
            
            try {
                // The socket may already be null here if the timer task closed it first.
                if (null != socket) {
                    socket.close();
                    socket = null;
                }
            } catch (final Exception e) {
                // ignore
            }
        }
    }
    
    /**
     * <p>
     * Notifies device is available or not.
     * </p>
     */
    public static interface Listener {
        /**
         * <p>
         * Called synchronously to communicate the ping status for the provided
         * {@link NavstackAddress}.
         * </p>
         * 
         * @param device
         *            The address of the device that was pinged.
         * @param isAvailable
         *            Indicates if the ping could be sent to the device.
         */
        public void informPingStatus(final NavstackAddress device, final boolean isAvailable);
    }
    
    /**
     * <p>
     * Closes socket.
     * </p>
     */
    private class SocketCloser extends TimerTask {
        public SocketCloser() {
            // do nothing
        }
        
        /**
         * Runs on the timer thread and shares the socket field with run(); closing it makes a
         * blocked send fail so run() reports false.
         */
        public void run() {
            try {
                if (null != socket) {
                    socket.close();
                    socket = null;
                }
            } catch (final SocketException e) {
                // ignore
            }
        }
    }
}
