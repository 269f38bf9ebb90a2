/*
 * Static helpers for a classroom session host that pack handles into big-endian bytes and collect
 * user names and addresses from the current ClassSession. They also ask a network utility service
 * over a Navstack socket to lock or unlock the network, ping device addresses in parallel and send
 * key packets. GetDeviceStates starts one PingDevice thread per address and polls until every
 * thread has reported through informPingStatus into a shared result map. forceDisconnected pings
 * all session devices in the background and starts a ForceDeviceFromDbus thread for each one that
 * reported false. getExecuteNavNetProgramName dereferences ClassSession.getCurrent() without a
 * null check, so that path needs a current session.
 */
package com.ti.eps.nav.host.session;

import com.zendazo.navstack.NavhostUtils;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackProtocol;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DeviceString;
import com.ti.eps.calc.ti73.Ti73Constants;
import com.ti.eps.nav.host.model.device.TI83PlusKeycodes;
import com.ti.eps.nav.host.model.protocol.dbus.ExecuteProgramLink;
import com.ti.eps.nav.host.service.DbusUtils;
import com.ti.eps.nav.host.service.NetworkUtils;
import com.ti.eps.nav.host.service.PingDevice;

import java.net.SocketException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionUtils {
    private static final Logger logger = Logger.getLogger(SessionUtils.class.getName());
    private final static int KEY_ENTER = 5;

    private static final byte[] expacket = DbusUtils.PacketFactory.generateEPLPacket("GONAVNET");
    private static final int DEFAULT_KEYJAM_DELAY = 250;

    /**
     * Status codes read from the first byte of the network utility's reply; -1 is never read from
     * a reply but returned locally for an empty reply or a socket error.
     */
    private static final byte NETLOCK_STAT_SUCCESS = 0;
    private static final byte NETLOCK_STAT_ERR_HOST_ADDR = 1;
    private static final byte NETLOCK_STAT_ERR_LOCK = 2;
    private static final byte NETLOCK_STAT_ERR_LOCK_DUP = 3;
    private static final byte NETLOCK_STAT_ERR_UNLOCK = 4;
    private static final byte NETLOCK_STAT_ERR_UNLOCK_DUP = 5;
    private static final byte NETLOCK_STAT_ERR_BAD_PACKET = 6;
    private static final byte NETLOCK_STAT_ERR_MUTEX = 7;
    private static final byte NETLOCK_STAT_ERR_UNKNOWN = -1;

    /**
     * One-byte command payloads that networkUtilityCommand sends as the whole packet body.
     */
    private static final byte NETWORK_UNLOCK_CMD = 0;
    private static final byte NETWORK_LOCK_CMD = 0x01;	
    

    /**
     * Returns a string of the given number of asterisks.
     */
    public static String astring(int number) {
        StringBuffer sb = new StringBuffer("");

        // The post-decrement runs the body exactly number times, so 3 gives "***", while zero or a
        // negative count gives an empty string.
        while (number-- > 0) {
            sb.append("*");
        }

        return new String(sb);
    }

    /**
     * Writes the value as four big-endian bytes starting at the offset.
     */
    public static void handleToBytes(int value, byte[] bytes, int offset) {
        // The caller must supply an array with at least offset + 4 elements; for example
        // 0x12345678 at offset 2 fills indexes 2 to 5 with 0x12, 0x34, 0x56, 0x78.
        int i = 0;
        bytes[i + offset] = (byte) ((value >> 24) & 0xFF);
        bytes[++i + offset] = (byte) ((value >> 16) & 0xFF);
        bytes[++i + offset] = (byte) ((value >> 8) & 0xFF);
        bytes[++i + offset] = (byte) (value & 0xFF);
    }

    /**
     * Reads four big-endian bytes starting at the offset.
     */
    public static int handleFromBytes(byte[] bytes, int offset) {
        int value = 0;

        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF stops sign extension, since byte 0xFF would otherwise widen to -1
            // and set every higher bit; bytes 0x12 0x34 0x56 0x78 rebuild 0x12345678, reversing
            // handleToBytes.
            value = (value << 8) | (bytes[i + offset] & 0xFF);
        }

        return value;
    }

    /**
     * Gives an empty set when there is no current class session, and sessions sharing a user name
     * collapse into one entry.
     */
    public static Set getSessionUserNames() {
        Set userNames = new HashSet();
        if(ClassSession.getCurrent() != null) {
            for(Iterator i = ClassSession.getCurrent().getUserSessions().iterator(); i.hasNext(); ) {
                UserSession current = (UserSession)i.next();
                userNames.add(current.getUserName());
            }
        }
        return userNames;
    }

    /**
     * Supplies the target set that getAllDeviceState pings; sessions sharing an address become a
     * single entry.
     */
    public static Set getSessionAddresses() {
        Set addresses = new HashSet();
        if(ClassSession.getCurrent() != null) {
            for(Iterator i = ClassSession.getCurrent().getUserSessions().iterator(); i.hasNext(); ) {
                UserSession current = (UserSession)i.next();
                addresses.add(current.getAddress());
            }
        }
        return addresses;
    }
    
    /**
     * Only logs: success is silent, and the default branch covers -1 and any status byte not
     * listed above.
     */
    private static void logNetworkUtilityResponse(byte response) {
	    
    	switch (response) {
    	
    		case NETLOCK_STAT_SUCCESS: {
    			return;
    		}
    		
    		case NETLOCK_STAT_ERR_HOST_ADDR: {
    			logger.log(Level.SEVERE, "Network Lock: illegal host address");
    			return;
    		}

    		case NETLOCK_STAT_ERR_LOCK: {
    			logger.log(Level.SEVERE, "Network Lock: could not lock network");
    			return;
    		}

    		case NETLOCK_STAT_ERR_LOCK_DUP: {
    			logger.log(Level.SEVERE, "Network Lock: redundant attempt to lock network");
    			return;
    		}

    		case NETLOCK_STAT_ERR_UNLOCK: {
    			logger.log(Level.SEVERE, "Network Lock: could not unlock network");
    			return;
    		}

    		case NETLOCK_STAT_ERR_UNLOCK_DUP: {
    			logger.log(Level.SEVERE, "Network Lock: redundant attempt to unlock network");
    			return;
    		}

    		case NETLOCK_STAT_ERR_BAD_PACKET: {
    			logger.log(Level.SEVERE, "Network Lock: bad packet");
    			return;
    		}

    		case NETLOCK_STAT_ERR_MUTEX: {
    			logger.log(Level.SEVERE, "Network Lock: Could not create mutex");
    			return;
    		}
    		
    		default: {
    			logger.log(Level.SEVERE, "Network Lock: unrecognized error - " + response);
    		}
    	}
    }
    
    /**
     * Sends the command to port 16406 on Navstack address 0, waits in receive for one reply and
     * returns its first byte as the status, mapping a SocketException to NETLOCK_STAT_ERR_UNKNOWN.
     */
    private static byte networkUtilityCommand(byte command) {
    	
        NavstackAddress destAddress = NavstackAddress.getByAddress(0);
        NavstackSocketAddress destSocketAddress = new NavstackSocketAddress(destAddress, 16406);
        byte[] outBuffer = { command };
        NavstackPacket packet = new NavstackPacket(outBuffer, destSocketAddress);

        NavstackSocket socket = null;      
        
        try {
        	
            socket = new NavstackSocket("netutil");
            socket.bind(0);
            socket.send(packet);
            
            byte[] buffer = new byte[NavstackProtocol.MAX_PAYLOAD];
            NavstackPacket responsePacket = new NavstackPacket(buffer);
            socket.receive(responsePacket);

            // The receive buffer starts zero-filled, so reading index 0 of an empty reply would
            // give 0, which equals NETLOCK_STAT_SUCCESS; this check stops an empty reply from
            // counting as success.
            if (responsePacket.getLength() < 1) {
            	
    			logger.log(Level.SEVERE, "Lock network: Invalid reponse packet length.");
            	return NETLOCK_STAT_ERR_UNKNOWN;
            	
            }

            byte response = responsePacket.getData()[0];	
            logNetworkUtilityResponse(response);
            
            return response;
            
    	} catch (SocketException se) {
    		
    		return NETLOCK_STAT_ERR_UNKNOWN;
        	
        } finally {
            // Closing in finally releases the socket on the success, empty-reply and exception
            // paths alike; a failure while closing is ignored.
            if (socket != null) {
                try {
                    socket.close();
                } catch (SocketException e) {
                }
            }
        }
    }
    
    /**
     * An "already locked" reply also counts as success, so calling this twice in a row still
     * returns true both times.
     */
    public static boolean lockNetwork() {
    	
    	byte response = networkUtilityCommand(NETWORK_LOCK_CMD);
    	return (response == NETLOCK_STAT_SUCCESS) || (response == NETLOCK_STAT_ERR_LOCK_DUP);
    	
    }
    
    /**
     * An "already unlocked" reply counts as success too, mirroring lockNetwork.
     */
    public static boolean unlockNetwork() {
    	
    	byte response = networkUtilityCommand(NETWORK_UNLOCK_CMD);
    	return (response == NETLOCK_STAT_SUCCESS) || (response == NETLOCK_STAT_ERR_UNLOCK_DUP);
    	
    }    

    /**
     * Wraps the single address in a set, waits for its ping, then reads that address's Boolean
     * from the result map.
     */
    public static boolean pingAddress(NavstackSocket socket, NavstackAddress address) {
        Set addresses = new HashSet();
        addresses.add(address);
        Map outMap = new HashMap();
        GetDeviceStates gds = new GetDeviceStates(socket, addresses, outMap);
        try {
            gds.pingAddresses();
            gds.waitForPings();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while getting device states", e);
        }
        return ((Boolean)outMap.get(address)).booleanValue();
    }

    /**
     * The returned map has NavstackAddress keys and Boolean values; if starting or waiting on the
     * pings throws, it holds only the results reported before that point.
     */
    public static Map pingAddresses(NavstackSocket socket, Set addresses) {
        HashMap outMap = new HashMap();
        GetDeviceStates gds = new GetDeviceStates(socket, addresses, outMap);
        try {
            gds.pingAddresses();
            gds.waitForPings();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while getting device states", e);
        }
        return outMap;
    }

    /**
     * Pings every session address, then rekeys the results by UserSession through
     * findUserSessionByAddress; addresses with no session are logged and left out, and with no
     * current session the result is empty.
     */
    public static Map getAllDeviceState(NavstackSocket socket) {
        Set addresses = getSessionAddresses();
        Map map = new HashMap();
        GetDeviceStates gds = new GetDeviceStates(socket, addresses, map);
        try {
            gds.pingAddresses();
            gds.waitForPings();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while getting device states", e);
        }
        Collection entries = map.entrySet();
        Map outMap = new HashMap();
        if(ClassSession.getCurrent() != null) {
            for(Iterator i = entries.iterator(); i.hasNext(); ) {
                Map.Entry current = (Map.Entry)i.next();
                UserSession session = ClassSession.getCurrent().findUserSessionByAddress((NavstackAddress)current.getKey());
                if(session != null) {
                    outMap.put(session, (Boolean)current.getValue());
                } else {
                    logger.log(Level.SEVERE, "Session for address " + (NavstackAddress)current.getKey() + " not found!");
                }
            }
        }
        return outMap;
    }

    /**
     * The addresses set is both the list of pings still outstanding and the lock that guards the
     * result map, and waitForPings is done once it is empty.
     */
    private static class GetDeviceStates implements PingDevice.Listener {

        private final NavstackSocket socket;
        private final Set addresses;
        private final Map states;

        public GetDeviceStates(NavstackSocket socket, Set addressSet, Map dest) {

            this.socket = socket;
            this.states = dest;
            // Copying the caller's set means ping threads remove finished addresses from this
            // copy, not from the set the caller passed in.
            addresses = new HashSet();
            addresses.addAll(addressSet);
        }

        /**
         * Starts one thread per address and returns without waiting; waitForPings must follow to
         * learn when every thread has reported.
         */
        public void pingAddresses() throws SocketException {
            logger.fine("Pinging addresses.");
            for (Iterator i = addresses.iterator(); i.hasNext();) {
                NavstackAddress address = (NavstackAddress) i.next();
                logger.finest("Pinging address: " + address);
                PingDevice pd = new PingDevice(address, this);
                new Thread(pd).start();
            }
        }

        /**
         * Polls under the same lock that informPingStatus uses and sleeps one second between
         * checks, so pings that finish in 300 ms are still seen only after about one second.
         */
        private void waitForPings() throws InterruptedException {
            logger.fine("Waiting for address pings to complete.");
            while (true) {
                synchronized (addresses) {
                    if (addresses.isEmpty()) {
                        logger.fine("Connection status pings determined for all devices.");
                        return;
                    }
                }
                logger.finest("Sleeping for one second while waiting for address pings to complete...");
                Thread.sleep(1000);
            }
        }

        public void informPingStatus(NavstackAddress address, boolean connected) {
            logger.fine("Address: " + address + " is " + (connected ? "connected" : "disconnected"));
            // Results are written to the destination map from the ping threads while holding the
            // addresses lock, so writes to that shared map do not overlap.
            // Removal is guarded by the same lock that waitForPings uses to check for emptiness.
            synchronized (addresses) {
                states.put(address, new Boolean(connected));
                addresses.remove(address);
            }
        }
    }

    /**
     * Uses the default 250 ms delay and blocking mode.
     */
    public static void sendKey(NavstackSocket socket, NavstackAddress address, int key) throws SocketException {
        sendKey(socket, address, key, DEFAULT_KEYJAM_DELAY, true);
    }

    /**
     * Switches the socket to the requested blocking mode for this send, then restores its earlier
     * mode after the delay so the caller's setting is kept on a normal return.
     */
    public static void sendKey(NavstackSocket socket, NavstackAddress address, int key, int delay, boolean block) throws SocketException {
        boolean blockState = socket.isBlocking();
        socket.setBlocking(block);
        System.out.println("sending key: " + key + " to device: " + address + ", delay=" + delay + ", block=" + block);
        byte[] keyBuffer = new byte[2];
        NetworkUtils.writeUShort(keyBuffer, 0, key);
        // The key travels as two bytes written by NetworkUtils.writeUShort to port 16418 on the
        // target device.
        NavstackPacket packet = new NavstackPacket(keyBuffer, new NavstackSocketAddress(address, 16418));   
        socket.send(packet);
        // An interrupt during the pause is swallowed, so the method still restores the blocking
        // mode and returns normally.
        if (delay > 0)
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        socket.setBlocking(blockState);
    }
    
    /**
     * Returns a font string "NavNet" when the period's device code equals Ti73Constants.UNIT_CODE
     * and a token string "GONAVNET" for any other code, both built by that code's device handler.
     */
    public static DeviceString getExecuteNavNetProgramName() {
        
        final DBUSDeviceCode deviceCode = ClassSession.getCurrent().getPeriod().getDeviceCode();
        final DBUSDeviceHandler handler = TiCalc.getDeviceHandler(deviceCode);
        final DeviceString rval;
        if (Ti73Constants.UNIT_CODE.equals(deviceCode)) {
            rval = handler.newFontString("NavNet");
        } else {
            rval = handler.newTokenString("GONAVNET");
        }
        return rval;
        
    }
    

    /**
     * Runs on its own thread per device: asks the device to execute the program, waits, then sends
     * CLEAR.
     */
    private static class ForceDeviceFromDbus implements Runnable {
        private final NavstackAddress address;

        public ForceDeviceFromDbus(NavstackAddress address) {
            this.address = address;
        }

        public void run() {
            // for the 73 we assume the font name is NavNet
            DeviceString programName = getExecuteNavNetProgramName();
            
            // The CLEAR key goes out only after a 5000 ms pause that follows this execute request.
            ExecuteProgramLink.execute(address, programName);
            NavstackSocket socket = null;

            try {
                Thread.sleep(5000);
                // Each run opens its own socket and closes it in finally, so concurrent runs for
                // different devices share no socket.
                socket = new NavstackSocket("SendKey", 0);
                NavhostUtils.sendKey(address, TI83PlusKeycodes.KCLEAR, socket, 250);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while sending CLEAR key: " + address, e);

            } finally {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (SocketException e) {
                    logger.log(Level.SEVERE, "Socket Exception while closing socket: " + address, e);
                }
            }
        }
    }

    /**
     * Runs on a new thread so the caller does not wait through the ping polling; the local socket
     * is opened and closed within that thread.
     */
    public void forceDisconnected() {
        new Thread(new Runnable() {
            public void run() {
                NavstackSocket socket = null;
                try {
                    socket = new NavstackSocket(0);
                    Map devices = getAllDeviceState(socket);
                    for (Iterator i = devices.entrySet().iterator(); i.hasNext();) {
                        Map.Entry current = (Map.Entry) i.next();
                        NavstackAddress address = ((UserSession) current.getKey()).getAddress();
                        // A false state means the device did not report as connected during the
                        // ping, so it is forced; true means it is left alone.
                        if (!((Boolean) current.getValue()).booleanValue()) {
                            logger.fine("Forcing device at address " + address);
                            // Each forced device gets its own thread, so devices are handled
                            // concurrently, each with its own 5000 ms wait.
                            forceDeviceFromDbus(address);
                        } else {
                            logger.finest("Device at address " + address + " is currently running a Navstack app.");
                        }
                    }
                } catch (SocketException e) {
                    logger.log(Level.SEVERE, "Error while forcing disconnected devices", e);
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (SocketException e) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns at once; failures inside the started thread are only logged there.
     */
    public static void forceDeviceFromDbus(NavstackAddress address) {
        new Thread(new ForceDeviceFromDbus(address)).start();
    }
}
