package com.zendazo.navstack;

import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Questions to the hub about the attached devices, and key presses sent to devices.
 */
public final class NavhostUtils {
	private static final Logger LOGGER = Logger.getLogger(NavhostUtils.class.getName());
	/** Device port that takes key presses, each an unsigned 16-bit big-endian key code. */
	private static final int KEY_PORT = 0x4022;

	private NavhostUtils() {
	}

	/**
	 * The addresses of the devices attached to the hubs now, in a new set; empty when the hub does
	 * not answer.
	 */
	public static Set<NavstackAddress> getAssignedAddresses() {
		Set<NavstackAddress> addresses = new HashSet<NavstackAddress>();
		// The request is the op byte alone; the answer is a u16 count followed by that many u16
		// addresses.
		byte[] rsp = control(new byte[] { NavstackProtocol.CTRL_ASSIGNED_ADDRESSES });
		if (rsp != null && rsp.length >= 2) {
			int n = NavstackProtocol.getU16(rsp, 0);
			// Stops at the count or at the end of the answer, whichever comes first, so a short
			// answer gives fewer addresses instead of an exception. For example, 5 bytes hold the
			// count and one address.
			for (int i = 0; i < n && 4 + 2 * i <= rsp.length; i++) {
				addresses.add(NavstackAddress.getByAddress(NavstackProtocol.getU16(rsp, 2 + 2 * i)));
			}
		}
		return addresses;
	}

	/**
	 * The name of the hub port or USB path each address is attached through, such as
	 * <code>NavHub 3/Port2</code>; addresses without a name are left out.
	 */
	public static Map<NavstackAddress, String> getPortNames(Set<NavstackAddress> addresses) {
		Map<NavstackAddress, String> names = new HashMap<NavstackAddress, String>();
		// One op byte plus two per address: three addresses make 7 bytes.
		byte[] req = new byte[1 + 2 * addresses.size()];
		req[0] = NavstackProtocol.CTRL_PORT_NAMES;
		int i = 1;
		for (NavstackAddress a : addresses) {
			NavstackProtocol.putU16(req, i, a.getAddress());
			i += 2;
		}
		byte[] rsp = control(req);
		// Each record is an address u16, a length u8, then that many name bytes; a trailing piece
		// shorter than 3 bytes is dropped.
		for (int p = 0; rsp != null && p + 3 <= rsp.length;) {
			int len = rsp[p + 2] & 0xff;
			names.put(NavstackAddress.getByAddress(NavstackProtocol.getU16(rsp, p)),
					new String(rsp, p + 3, Math.min(len, rsp.length - p - 3), StandardCharsets.UTF_8));
			p += 3 + len;
		}
		return names;
	}

	/**
	 * Sends one key press to the device, then waits <code>delay</code> milliseconds.
	 *
	 * @throws SocketException when the device's stack does not take it
	 */
	public static void sendKey(NavstackAddress address, int key, NavstackSocket socket, int delay)
			throws SocketException {
		sendKeys(address, new int[] { key }, socket, delay);
	}

	/**
	 * Sends the key presses in one packet, so they arrive all or none, then waits
	 * <code>delay</code> milliseconds.
	 */
	public static void sendKeys(NavstackAddress address, int[] keys, NavstackSocket socket, int delay)
			throws SocketException {
		// Two bytes per key, so key codes above 0xffff keep only their low 16 bits; an empty array
		// sends a packet with no payload.
		byte[] data = new byte[2 * keys.length];
		for (int i = 0; i < keys.length; i++) {
			NavstackProtocol.putU16(data, 2 * i, keys[i]);
		}
		socket.send(new NavstackPacket(data, new NavstackSocketAddress(address, KEY_PORT)));
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so callers still see it; the rest of the delay is
				// skipped.
				Thread.currentThread().interrupt();
			}
		}
	}

	private static byte[] control(byte[] request) {
		try {
			// Any hub failure becomes null, which every caller treats as no answer.
			return NavstackStack.request(NavstackProtocol.CTRL_REQ, request);
		} catch (SocketException e) {
			LOGGER.log(Level.WARNING, "The hub did not answer", e);
			return null;
		}
	}
}
