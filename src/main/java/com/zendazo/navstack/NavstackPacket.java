package com.zendazo.navstack;

/**
 * A navstack datagram. Before a send it holds the data and the destination; after a receive the
 * data sits at the start of the buffer, the length is the number of bytes received (cut to the
 * buffer) and the socket address is the source. At most {@link NavstackProtocol#MAX_PAYLOAD}
 * bytes travel in one packet.
 */
public class NavstackPacket {
	byte[] data;
	int offset;
	int length;
	NavstackSocketAddress address;

	/**
	 * A packet to receive into, or one used without an address; its length is the whole buffer.
	 */
	public NavstackPacket(byte[] buf) {
		// The length is the whole buffer, so a receive may fill all of it.
		this(buf, 0, buf.length, null);
	}

	public NavstackPacket(byte[] data, NavstackSocketAddress address) {
		this(data, 0, data.length, address);
	}

	/**
	 * The caller's array is kept, not copied; later changes to it show in the packet.
	 */
	public NavstackPacket(byte[] data, int offset, int length, NavstackSocketAddress address) {
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.address = address;
	}

	/** The backing buffer itself, not trimmed to the length. */
	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/**
	 * The destination before a send, the source after a receive; null for a packet built from a
	 * buffer alone.
	 */
	public NavstackSocketAddress getSocketAddress() {
		return address;
	}
}
