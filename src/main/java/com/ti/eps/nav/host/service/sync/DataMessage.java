/*
 * Holds its own copy of one slice of a data block; write puts the whole slice into a packet
 * buffer.
 */
package com.ti.eps.nav.host.service.sync;

/**
 * One piece of a variable's data block.
 */
public class DataMessage extends SyncMessage {

    private final byte[] data;

    public DataMessage(byte[] b, int offset, int length) {
        data = new byte[length];
        System.arraycopy(b, offset, data, 0, length);
    }

    public byte[] getData() {
        return data;
    }

    public int write(byte[] b, int offset) {
        System.arraycopy(data, 0, b, offset, data.length);
        return data.length;
    }
}
