package com.ti.eps.nav.host.service.sync;

/**
 * The host asks the device to delete one of its variables.
 */
public class DelVarMessage extends VarNameMessage {

    public DelVarMessage(byte type, byte[] name) {
        super(type, name);
    }

    /**
     * Parses a whole packet, command byte included, as VarNameMessage reads it.
     */
    DelVarMessage(byte[] b) {
        super(b);
    }
}
