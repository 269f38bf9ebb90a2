package com.ti.eps.nav.host.service.sync;

/**
 * The host asks the device to send one of its variables (collect).
 */
public class RqstVarMessage extends VarNameMessage {

    public RqstVarMessage(byte type, byte[] name) {
        super(type, name);
    }

    /**
     * Parses a whole packet: byte 1 the type, bytes 2 to 9 the name.
     */
    RqstVarMessage(byte[] b) {
        super(b);
    }
}
