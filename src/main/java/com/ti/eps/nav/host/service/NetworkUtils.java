package com.ti.eps.nav.host.service;

/**
 * Reads and writes the 16-bit numbers of navstack payloads, big-endian like every other integer
 * on navstack (see {@link ProtocolConstants}).
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Reads two bytes as an unsigned value from 0 to 65535, e.g. bytes 0x01 0x02 give 258.
     */
    public static int readUShort(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
    }

    /**
     * Only the low 16 bits of value are written; higher bits are dropped.
     */
    public static void writeUShort(byte[] b, int offset, int value) {
        b[offset] = (byte) (value >> 8);
        b[offset + 1] = (byte) value;
    }
}
