/*
 * Pairs a NavstackAddress with a port; equals and hashCode use both, so these work as map keys and
 * in source checks.
 */
package com.zendazo.navstack;

/**
 * A navstack address together with a 16-bit port.
 */
public final class NavstackSocketAddress {
	private final NavstackAddress address;
	private final int port;

	public NavstackSocketAddress(NavstackAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	public NavstackSocketAddress(int address, int port) {
		this(NavstackAddress.getByAddress(address), port);
	}

	public NavstackAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public boolean equals(Object o) {
		if (!(o instanceof NavstackSocketAddress)) {
			return false;
		}
		NavstackSocketAddress other = (NavstackSocketAddress) o;
		return other.port == port && other.address.equals(address);
	}

	public int hashCode() {
		// The 16-bit address fills the high half and the port the low half: address 0x0105 with
		// port 0x4001 gives 0x01054001.
		return address.hashCode() << 16 | port;
	}

	/** For example <code>001.5:4001</code>, the port in hex. */
	public String toString() {
		return address + ":" + Integer.toHexString(port);
	}
}
