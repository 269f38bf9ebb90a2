package com.zendazo.navstack;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The bytes a device sends on its raw link (port 0) while it is in raw mode, read through a
 * socket. Packets from any other source are skipped. When no packet comes within the timeout a
 * {@link RawSocketCloser} puts the device back into cooked mode and closes the socket, and the
 * waiting read fails with a SocketException.
 */
public class NavstackRawInputStream extends InputStream {
	/** Runs the timeouts of every raw stream. */
	private static final Timer TIMER = new Timer("navstack-raw-timeout", true);

	private final NavstackSocket socket;
	private final NavstackSocketAddress source;
	private final int timeout;
	/**
	 * Sized to MAX_PAYLOAD; receive cuts any longer packet to this length.
	 */
	private final NavstackPacket packet = new NavstackPacket(new byte[NavstackProtocol.MAX_PAYLOAD]);
	private int pos;
	private int count;

	public NavstackRawInputStream(NavstackSocket socket, NavstackAddress address, int timeout) {
		this.socket = socket;
		this.source = new NavstackSocketAddress(address, NavstackProtocol.RAW_PORT);
		this.timeout = timeout;
	}

	/**
	 * Never returns -1: the link ends with the SocketException of a timeout instead.
	 */
	public int read() throws IOException {
		fill();
		return packet.getData()[pos++] & 0xff;
	}

	/** Returns the bytes at hand, waiting for a packet only when there are none. */
	public int read(byte[] b, int off, int len) throws IOException {
		// Returns before fill, so a zero-length read never waits and cannot time out.
		if (len == 0) {
			return 0;
		}
		fill();
		int n = Math.min(len, count - pos);
		System.arraycopy(packet.getData(), pos, b, off, n);
		pos += n;
		return n;
	}

	public int available() {
		return count - pos;
	}

	/**
	 * Every packet received restarts the timeout, even one skipped for its source. An empty packet
	 * from the source leaves count at 0, so it is waited past as well.
	 */
	private void fill() throws SocketException {
		while (pos >= count) {
			TimerTask closer = new RawSocketCloser(socket, source.getAddress());
			TIMER.schedule(closer, timeout);
			try {
				socket.receive(packet);
			} finally {
				// Cancelled whether or not receive threw, so a finished read leaves no close
				// pending.
				closer.cancel();
			}
			if (source.equals(packet.getSocketAddress())) {
				pos = 0;
				count = packet.getLength();
			}
		}
	}
}
