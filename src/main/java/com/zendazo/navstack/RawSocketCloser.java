/*
 * Returns one address to cooked mode when the timer fires: it sends a three-byte packet, command
 * 0x01 and then the high and low bytes of the address, to node 0 port 16405 over the socket. If
 * the send throws a SocketException, the error is logged and the socket is closed.
 */
package com.zendazo.navstack;

import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RawSocketCloser extends SocketCloser {
	Logger LOGGER = Logger.getLogger("RawSocketCloser");
	NavstackAddress address;

	public RawSocketCloser(NavstackSocket socket, NavstackAddress address) {
		super(socket);
		this.address = address;
	}
	
	@Override
	public void run() {
		try {
			LOGGER.info("Socket timeout - returning to cooked mode on address " + address);
			NavstackSocketAddress addr = new NavstackSocketAddress(0, 16405);
			// command 0x01 followed by the big-endian address to put back into cooked mode
			byte data[] = new byte[] { (byte) 0x01, (byte) (address.getAddress() >> 8),
					(byte) (address.getAddress() & 0xff) };
			socket.send(new NavstackPacket(data,addr));
		} catch (SocketException e) {
			LOGGER.log(Level.WARNING, "Error while returning to cooked mode on address " + address,e);
			try {
				socket.close();
			} catch (SocketException e1) {
				LOGGER.log(Level.WARNING, "Error while returning to cooked mode on address " + address,e1);
			}
		}
		// The parent close runs on both the success and the failure path, so a second close is
		// attempted after a failed send.
		super.run();
	}
}
