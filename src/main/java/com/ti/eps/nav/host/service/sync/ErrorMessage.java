package com.ti.eps.nav.host.service.sync;

/**
 * The STATUS message, body <code>[code]</code>: 0 OK, 1 no memory, 2 undefined (for a variable:
 * missing), 3 version, 4 not subscribed, 5 invalid session.
 */
public class ErrorMessage extends SyncMessage {

    private final int code;

    public ErrorMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int write(byte[] b, int offset) {
        // Only the low 8 bits of code go on the wire; a code of 256 would be sent as 0.
        b[offset] = (byte) code;
        return 1;
    }

    public String toString() {
        return super.toString() + "(" + code + ")";
    }
}
