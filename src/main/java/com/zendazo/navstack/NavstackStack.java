/*
 * Carries navstack packets between host sockets and the hub over one UDP socket. initialize opens
 * it, starts a daemon receiver thread and waits for HELLO_OK. Each send or request registers a
 * Pending under a fresh 16-bit seq, which the receiver completes when a non-DATA frame with that
 * seq arrives. DATA frames for a bound port of address 0 go into that socket's queue and are
 * answered ACK, all others NAK. shutdown closes every socket, sends BYE and fails the waits still
 * open.
 */
package com.zendazo.navstack;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The stack behind {@link NavstackSocket}: the port table, one UDP socket towards the hub and a
 * receiver thread that hands DATA frames to the socket bound at their port and completes the
 * sends waiting for an answer. A packet to a port of address 0 that is bound here is delivered
 * directly; everything else goes to the hub (see {@link NavstackProtocol}).
 */
final class NavstackStack {
	private static final Logger LOGGER = Logger.getLogger(NavstackStack.class.getName());
	private static final int FIRST_EPHEMERAL = 0xc000;
	private static final int LAST_EPHEMERAL = 0xfffe;
	/** Wait for HELLO_OK and CTRL_RSP, in milliseconds. */
	static final int REQUEST_TIMEOUT = 2000;
	/** Result of a wait ended by the close of its socket. */
	private static final int CLOSED = -1;

	/**
	 * Read by the receiver thread without the class lock, hence concurrent maps.
	 */
	private static final Map<Integer, NavstackSocket> ports = new ConcurrentHashMap<Integer, NavstackSocket>();
	private static final Map<Integer, Pending> pending = new ConcurrentHashMap<Integer, Pending>();
	private static final AtomicInteger seq = new AtomicInteger();
	private static int nextEphemeral = FIRST_EPHEMERAL;
	/**
	 * Null while the stack is stopped; send and request read it once into a local, so a concurrent
	 * shutdown cannot swap it under them.
	 */
	private static volatile DatagramSocket udp;
	private static InetSocketAddress hub;
	private static int sendTimeout;
	private static int retries;
	private static boolean hookAdded;

	private NavstackStack() {
	}

	static synchronized void initialize() throws SocketException {
		if (udp != null) {
			return;
		}
		hub = hubAddress();
		sendTimeout = Integer.getInteger(NavstackProtocol.PROP_SEND_TIMEOUT, NavstackProtocol.DEFAULT_SEND_TIMEOUT);
		retries = Integer.getInteger(NavstackProtocol.PROP_RETRIES, NavstackProtocol.DEFAULT_RETRIES);
		final DatagramSocket u = new DatagramSocket();
		udp = u;
		Thread receiver = new Thread(new Runnable() {
			public void run() {
				receiveLoop(u);
			}
		}, "navstack-receiver");
		receiver.setDaemon(true);
		receiver.start();

		byte[] hello = { (byte) (Boolean.getBoolean("navhost.killExisting") ? NavstackProtocol.HELLO_FLAG_RESET : 0),
				(byte) Integer.getInteger("navhost.loglevel", 3).intValue() };
		// Without HELLO_OK the UDP socket is closed, which ends the receiver too, and udp is
		// cleared so a later initialize starts over.
		if (request(NavstackProtocol.HELLO, hello) == null) {
			udp = null;
			u.close();
			throw new SocketException("No navstack hub answers at " + hub);
		}
		LOGGER.info("Navstack started, hub " + hub);
		if (!hookAdded && !Boolean.getBoolean("navstack.noShutdownHook")) {
			hookAdded = true;
			Runtime.getRuntime().addShutdownHook(new Thread("navstack-shutdown") {
				public void run() {
					shutdown();
				}
			});
		}
	}

	static synchronized void shutdown() {
		// Each close calls closed(), which removes the socket from ports during this iteration;
		// the concurrent map allows that.
		for (NavstackSocket s : ports.values()) {
			try {
				s.close();
			} catch (SocketException e) {
				LOGGER.log(Level.FINE, "Error closing socket " + s.getName(), e);
			}
		}
		DatagramSocket u = udp;
		if (u == null) {
			return;
		}
		try {
			transmit(u, NavstackProtocol.frame(NavstackProtocol.BYE, nextSeq(), 0, 0, 0, 0, null, 0, 0));
		} catch (SocketException e) {
			LOGGER.log(Level.FINE, "Could not say goodbye to the hub", e);
		}
		// Cleared before the close so new sends fail as not initialized; the open waits then
		// complete with CLOSED, so blocking sends throw and requests return null.
		udp = null;
		u.close();
		for (Pending p : pending.values()) {
			p.complete(CLOSED, null);
		}
		LOGGER.info("Navstack stopped");
	}

	/**
	 * Registers <code>sock</code> at <code>port</code>, or at a free port when it is 0.
	 *
	 * @return the port
	 */
	static synchronized int bind(NavstackSocket sock, int port) throws SocketException {
		if (port != 0) {
			if (ports.putIfAbsent(port, sock) != null) {
				throw new SocketException("Port " + Integer.toHexString(port) + " is in use");
			}
			return port;
		}
		// Runs once per ephemeral port, 16383 times, from nextEphemeral with wrap-around: at
		// 0xfffe it tries 0xfffe, then 0xc000, and fails only when all are taken.
		for (int i = FIRST_EPHEMERAL; i <= LAST_EPHEMERAL; i++) {
			int candidate = nextEphemeral;
			nextEphemeral = candidate == LAST_EPHEMERAL ? FIRST_EPHEMERAL : candidate + 1;
			if (ports.putIfAbsent(candidate, sock) == null) {
				return candidate;
			}
		}
		throw new SocketException("No free port");
	}

	/** Frees the port of a socket being closed and ends its waiting sends. */
	static void closed(NavstackSocket sock) {
		// Removes the entry only while it still maps to this socket; an unbound socket has port -1
		// and removes nothing. Requests have a null owner and are not ended here.
		ports.remove(sock.port, sock);
		for (Pending p : pending.values()) {
			if (p.owner == sock) {
				p.complete(CLOSED, null);
			}
		}
	}

	static void send(NavstackSocket sock, NavstackPacket packet) throws SocketException {
		NavstackSocketAddress dst = packet.address;
		int dstAddress = dst.getAddress().getAddress();
		// A bound local port gets the data straight into its queue: no frame, no seq, no wait, in
		// either blocking mode.
		if (dstAddress == 0) {
			NavstackSocket local = ports.get(dst.getPort());
			if (local != null) {
				deliver(local, packet.data, packet.offset, packet.length, sock.getLocalAddress());
				return;
			}
		}
		DatagramSocket u = udp;
		if (u == null) {
			throw new SocketException("Navstack is not initialized");
		}
		int s = nextSeq();
		byte[] frame = NavstackProtocol.frame(NavstackProtocol.DATA, s, 0, sock.port, dstAddress, dst.getPort(),
				packet.data, packet.offset, packet.length);
		// No Pending is registered, so the receiver drops the ACK or NAK that answers this frame.
		if (!sock.isBlocking()) {
			transmit(u, frame);
			return;
		}
		// Registered before the first transmit, so an answer arriving before await is kept by the
		// Pending.
		Pending p = new Pending(sock);
		pending.put(s, p);
		int result = 0;
		try {
			// a resent frame keeps its seq, so the far side can tell it from a new one
			for (int i = 0; i < retries && result == 0; i++) {
				transmit(u, frame);
				result = p.await(sendTimeout);
			}
		} finally {
			pending.remove(s);
		}
		if (result == CLOSED) {
			throw new SocketException("Socket is closed");
		}
		// Reached on NAK, when every try timed out (0), or when retries is 0 or less.
		if (result != NavstackProtocol.ACK) {
			throw new SocketException("Destination unreachable: " + dst);
		}
	}

	/**
	 * Sends a NavstackProtocol.HELLO or CTRL_REQ frame and waits for its answer.
	 *
	 * @return the payload of the answer, or null when none came
	 */
	static byte[] request(int type, byte[] payload) throws SocketException {
		// Sent once and waited for REQUEST_TIMEOUT only; any non-DATA frame with this seq, even an
		// ACK, counts as the answer.
		DatagramSocket u = udp;
		if (u == null) {
			return null;
		}
		int s = nextSeq();
		Pending p = new Pending(null);
		pending.put(s, p);
		try {
			transmit(u, NavstackProtocol.frame(type, s, 0, 0, 0, 0, payload, 0, payload.length));
			return p.await(REQUEST_TIMEOUT) > 0 ? p.payload : null;
		} finally {
			pending.remove(s);
		}
	}

	private static void receiveLoop(DatagramSocket u) {
		// Reused for every datagram, so deliver and complete get copies; longer datagrams are cut
		// to its size.
		byte[] buf = new byte[NavstackProtocol.HEADER_LENGTH + 1024];
		while (!u.isClosed()) {
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				u.receive(dp);
			} catch (IOException e) {
				if (!u.isClosed()) {
					LOGGER.log(Level.WARNING, "Error receiving from the hub", e);
				}
				continue;
			}
			int length = dp.getLength();
			if (!NavstackProtocol.isFrame(buf, length)) {
				LOGGER.fine("Dropped a datagram that is not a navstack frame");
				continue;
			}
			int type = NavstackProtocol.type(buf);
			if (type == NavstackProtocol.DATA) {
				int dstAddress = NavstackProtocol.dstAddress(buf);
				int dstPort = NavstackProtocol.dstPort(buf);
				int srcAddress = NavstackProtocol.srcAddress(buf);
				int srcPort = NavstackProtocol.srcPort(buf);
				// Only address 0 is local; a frame for another address or an unbound port is
				// answered NAK.
				NavstackSocket sock = dstAddress == 0 ? ports.get(dstPort) : null;
				if (sock != null) {
					deliver(sock, buf, NavstackProtocol.HEADER_LENGTH, length - NavstackProtocol.HEADER_LENGTH,
							new NavstackSocketAddress(srcAddress, srcPort));
				}
				int answer = sock != null ? NavstackProtocol.ACK : NavstackProtocol.NAK;
				try {
					transmit(u, NavstackProtocol.frame(answer, NavstackProtocol.seq(buf), dstAddress, dstPort,
							srcAddress, srcPort, null, 0, 0));
				} catch (SocketException e) {
					LOGGER.log(Level.FINE, "Could not answer the hub", e);
				}
			} else {
				Pending p = pending.get(NavstackProtocol.seq(buf));
				if (p != null) {
					p.complete(type, Arrays.copyOfRange(buf, NavstackProtocol.HEADER_LENGTH, length));
				}
			}
		}
	}

	private static void deliver(NavstackSocket sock, byte[] data, int offset, int length,
			NavstackSocketAddress source) {
		sock.queue.offer(new NavstackPacket(Arrays.copyOfRange(data, offset, offset + length), 0, length, source));
	}

	private static void transmit(DatagramSocket u, byte[] frame) throws SocketException {
		try {
			u.send(new DatagramPacket(frame, frame.length, hub));
		} catch (IOException e) {
			throw new SocketException("Cannot reach the hub: " + e.getMessage());
		}
	}

	private static int nextSeq() {
		// incrementAndGet starts at 1 and the mask wraps it, so the 65536th seq is 0.
		return seq.incrementAndGet() & 0xffff;
	}

	/** The hub from {@link NavstackProtocol#PROP_HUB}, this machine by default. */
	private static InetSocketAddress hubAddress() throws SocketException {
		String value = System.getProperty(NavstackProtocol.PROP_HUB);
		if (value == null) {
			return new InetSocketAddress(InetAddress.getLoopbackAddress(), NavstackProtocol.DEFAULT_HUB_PORT);
		}
		// Splits at the last colon: "hub:16500" gives host "hub" and port 16500; without a colon
		// the default port is used.
		int colon = value.lastIndexOf(':');
		try {
			InetSocketAddress address = colon < 0 ? new InetSocketAddress(value, NavstackProtocol.DEFAULT_HUB_PORT)
					: new InetSocketAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
			if (!address.isUnresolved()) {
				return address;
			}
		} catch (IllegalArgumentException e) {
			// reported below
		}
		throw new SocketException("Bad " + NavstackProtocol.PROP_HUB + ": " + value);
	}

	/** A send or request waiting for its answer. */
	private static final class Pending {
		final NavstackSocket owner;
		private int result;
		private byte[] payload;

		Pending(NavstackSocket owner) {
			this.owner = owner;
		}

		synchronized void complete(int result, byte[] payload) {
			// Only the first result counts, so a CLOSED after an ACK, or a second answer, is
			// ignored.
			if (this.result == 0) {
				this.result = result;
				this.payload = payload;
				notifyAll();
			}
		}

		/**
		 * @return the answer's frame type, {@link NavstackStack#CLOSED}, or 0 when the time ran out
		 */
		synchronized int await(long millis) throws SocketException {
			long end = System.currentTimeMillis() + millis;
			try {
				// Recomputes the time left after each wakeup, and returns at once when the answer
				// came before this call.
				for (long left = millis; result == 0 && left > 0; left = end - System.currentTimeMillis()) {
					wait(left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SocketException("Interrupted while waiting for the hub");
			}
			return result;
		}
	}
}
