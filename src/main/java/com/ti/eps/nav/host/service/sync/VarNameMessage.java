/*
 * The body is one type byte and 8 name bytes; a short name is zero-padded and a longer one is cut
 * to 8.
 */
package com.ti.eps.nav.host.service.sync;

/**
 * A host request about one variable of the device: body <code>[type][name 8]</code>.
 */
abstract class VarNameMessage extends SyncMessage {

    private final byte type;
    private final byte[] name = new byte[8];

    VarNameMessage(byte type, byte[] name) {
        this.type = type;
        System.arraycopy(name, 0, this.name, 0, Math.min(8, name.length));
    }

    /**
     * The packet needs at least 10 bytes; parseMessage turns a shorter one into an
     * InvalidMessageException.
     */
    VarNameMessage(byte[] b) {
        type = b[1];
        System.arraycopy(b, 2, name, 0, 8);
    }

    public byte getType() {
        return type;
    }

    public int write(byte[] b, int offset) {
        b[offset] = type;
        System.arraycopy(name, 0, b, offset + 1, 8);
        return 9;
    }
}
