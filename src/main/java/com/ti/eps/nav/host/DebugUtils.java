package com.ti.eps.nav.host;

import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocketAddress;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes network packets to a log for debugging.
 */
public final class DebugUtils
{
	/** Bytes shown per line of a dump */
	private static final int BYTES_PER_LINE = 16;

	private DebugUtils()
	{
	}

	/**
	 * Logs the packet's address and its data as hex at level FINER.
	 */
	public static void debugPacket(Logger log, NavstackPacket packet)
	{
		debugPacket(log, packet.getSocketAddress(), packet);
	}

	/**
	 * Logs the packet's data as hex at level FINER, headed by the given address (the packet's
	 * peer, or the local socket it is sent from).
	 */
	public static void debugPacket(Logger log, NavstackSocketAddress address, NavstackPacket packet)
	{
		// Returns before any formatting, so a dump costs nothing while FINER is off.
		if (!log.isLoggable(Level.FINER))
		{
			return;
		}
		byte[] data = packet.getData();
		StringBuilder sb = new StringBuilder();
		sb.append("packet ").append(address).append(", ").append(packet.getLength()).append(" bytes");
		for (int i = 0; i < packet.getLength(); i++)
		{
			if (i % BYTES_PER_LINE == 0)
			{
				// Each line starts with the offset of its first byte in four hex digits, for
				// example 0010: for the 17th byte.
				sb.append(String.format("%n%04X:", i));
			}
			// Reads from the packet's offset rather than index 0, since the array may hold more
			// than the packet. The & 0xFF prints a negative byte as two digits, so -1 shows as FF.
			sb.append(String.format(" %02X", data[packet.getOffset() + i] & 0xFF));
		}
		log.finer(sb.toString());
	}
}
