package com.zendazo.navstack;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to the raw link (port 0) of a device in raw mode; every write goes out at once, in
 * packets of at most {@link NavstackProtocol#MAX_PAYLOAD} bytes.
 */
public class NavstackRawOutputStream extends OutputStream {
	private final NavstackSocket socket;
	private final NavstackSocketAddress destination;

	public NavstackRawOutputStream(NavstackSocket socket, NavstackAddress address) {
		this.socket = socket;
		this.destination = new NavstackSocketAddress(address, NavstackProtocol.RAW_PORT);
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		// A zero length sends nothing. Each send waits for its acknowledgement when the socket is
		// blocking.
		for (int n; len > 0; off += n, len -= n) {
			n = Math.min(len, NavstackProtocol.MAX_PAYLOAD);
			socket.send(new NavstackPacket(b, off, n, destination));
		}
	}
}
