package com.zendazo.navstack;

import java.net.UnknownHostException;

/**
 * A 16-bit navstack address: the high byte is the hub, the low byte the port on that hub. Address
 * 0 is the host and its hub services. The text form is <code>HHH.L</code>, for example
 * <code>001.5</code> for 0x0105.
 */
public final class NavstackAddress {
	private final int address;

	private NavstackAddress(int address) {
		// Only the low 16 bits are kept, so getByAddress(0x10105) equals getByAddress(0x0105).
		this.address = address & 0xffff;
	}

	public static NavstackAddress getByAddress(int address) {
		return new NavstackAddress(address);
	}

	/**
	 * Parses the text form <code>HHH.L</code> or a plain decimal number such as <code>0</code>.
	 */
	public static NavstackAddress getByAddress(String text) throws UnknownHostException {
		try {
			int dot = text.indexOf('.');
			int value;
			if (dot < 0) {
				// A plain number is the whole 16-bit value, for example "261" is 001.5.
				value = Integer.parseInt(text.trim());
			} else {
				int hub = Integer.parseInt(text.substring(0, dot).trim());
				int port = Integer.parseInt(text.substring(dot + 1).trim());
				if (hub < 0 || hub > 0xff || port < 0 || port > 0xff) {
					throw new NumberFormatException();
				}
				// Hub in the high byte: "1.5" gives 0x0105.
				value = hub << 8 | port;
			}
			// Can only fail for plain numbers; the dotted form is range-checked above.
			if (value < 0 || value > 0xffff) {
				throw new NumberFormatException();
			}
			return new NavstackAddress(value);
		} catch (NumberFormatException e) {
			// Every parse failure, including an out-of-range value, surfaces as
			// UnknownHostException.
			throw new UnknownHostException("Not a navstack address: " + text);
		}
	}

	public int getAddress() {
		return address;
	}

	public boolean equals(Object o) {
		return o instanceof NavstackAddress && ((NavstackAddress) o).address == address;
	}

	public int hashCode() {
		return address;
	}

	public String toString() {
		return String.format("%03d.%d", address >> 8, address & 0xff);
	}
}
