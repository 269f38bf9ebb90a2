package com.zendazo.navstack;

import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A navstack datagram socket, bound to a 16-bit port of the host (address 0).
 * <p>
 * {@link #send} is blocking by default: it returns once the far stack acknowledged the packet and
 * throws a SocketException when the far stack refused it, did not answer, or this socket was
 * closed meanwhile. In non-blocking mode it returns as soon as the packet is on its way.
 * {@link #receive} blocks, without a timeout, until a packet arrives or another thread closes the
 * socket; callers get timeouts by closing from a timer ({@link SocketCloser}). Closing twice is
 * harmless.
 * <p>
 * {@link #initialize} starts the stack and {@link #shutdown} stops it; see {@link NavstackProtocol}
 * for the system properties and the wire format towards the hub.
 */
public class NavstackSocket {
	/** Queued to wake a receive blocked on a socket that was closed. */
	static final NavstackPacket CLOSED = new NavstackPacket(new byte[0]);

	private final String name;
	/**
	 * Holds delivered packets, and the CLOSED marker once the socket is closed.
	 */
	final LinkedBlockingQueue<NavstackPacket> queue = new LinkedBlockingQueue<NavstackPacket>();
	/**
	 * -1 while unbound. The port stays set after close.
	 */
	volatile int port = -1;
	volatile boolean closed;
	private volatile boolean blocking = true;

	/** An unbound socket. */
	public NavstackSocket(String name) throws SocketException {
		this.name = name;
	}

	/** A socket bound to <code>port</code>; 0 picks a free port. */
	public NavstackSocket(String name, int port) throws SocketException {
		this(name);
		bind(port);
	}

	public NavstackSocket(int port) throws SocketException {
		this(null, port);
	}

	/**
	 * Starts the stack: opens the UDP socket and greets the hub. Does nothing when it is running.
	 *
	 * @throws SocketException when the hub does not answer
	 */
	public static void initialize() throws SocketException {
		NavstackStack.initialize();
	}

	/**
	 * Closes every socket and stops the stack; {@link #initialize} may start it again.
	 */
	public static void shutdown() {
		NavstackStack.shutdown();
	}

	/**
	 * Binds to <code>port</code>, or to a free port when it is 0.
	 *
	 * @throws SocketException when the socket is closed or bound, or the port is in use
	 */
	public void bind(int port) throws SocketException {
		if (closed) {
			throw new SocketException("Socket is closed");
		}
		if (this.port >= 0) {
			throw new SocketException("Socket is already bound to port " + this.port);
		}
		this.port = NavstackStack.bind(this, port);
	}

	public void send(NavstackPacket packet) throws SocketException {
		if (closed) {
			throw new SocketException("Socket is closed");
		}
		// Checked before the implicit bind, so an oversized packet leaves the socket unbound.
		if (packet.length > NavstackProtocol.MAX_PAYLOAD) {
			throw new SocketException("Packet of " + packet.length + " bytes is larger than "
					+ NavstackProtocol.MAX_PAYLOAD);
		}
		// An unbound socket takes a free port, so the far side has a source port to answer to.
		if (port < 0) {
			bind(0);
		}
		NavstackStack.send(this, packet);
	}

	/**
	 * Waits for the next packet and copies it into <code>packet</code>'s buffer.
	 *
	 * @throws SocketException when the socket is or gets closed, or the thread is interrupted
	 */
	public void receive(NavstackPacket packet) throws SocketException {
		NavstackPacket in;
		// Once closed, packets still in the queue are no longer handed out.
		try {
			in = closed ? CLOSED : queue.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SocketException("Receive interrupted");
		}
		if (in == CLOSED) {
			// wake any other thread waiting on this socket as well
			queue.offer(CLOSED);
			throw new SocketException("Socket is closed");
		}
		// A packet longer than the caller's buffer is cut to the buffer's length and the rest is
		// lost.
		int n = Math.min(in.length, packet.data.length);
		System.arraycopy(in.data, 0, packet.data, 0, n);
		packet.offset = 0;
		packet.length = n;
		packet.address = in.address;
	}

	public void close() throws SocketException {
		if (closed) {
			return;
		}
		// Set first, so sends and receives that start now fail. Then the port is freed, waiting
		// sends end, and blocked receivers wake.
		closed = true;
		NavstackStack.closed(this);
		queue.offer(CLOSED);
	}

	/** True from the bind until the close. */
	public boolean isBound() {
		return port >= 0 && !closed;
	}

	public boolean isBlocking() {
		return blocking;
	}

	/**
	 * Blocking sends wait for the far stack's acknowledgement, non-blocking ones do not.
	 */
	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	/** The host address 0 and the bound port. */
	public NavstackSocketAddress getLocalAddress() {
		// The port is -1 while unbound.
		return new NavstackSocketAddress(0, port);
	}

	public String getName() {
		return name;
	}
}
