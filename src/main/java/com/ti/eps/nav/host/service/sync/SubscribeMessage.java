package com.ti.eps.nav.host.service.sync;

import com.ti.eps.nav.host.session.SessionUtils;

/**
 * A device subscribes with the handle of its login session: body <code>[handle u32]</code>.
 */
public class SubscribeMessage extends SyncMessage {

    private final int sessionId;

    public SubscribeMessage(int sessionId) {
        this.sessionId = sessionId;
    }

    SubscribeMessage(byte[] b) {
        // The handle is read from byte 1, right after the command byte; write puts the same 4
        // bytes at offset, without the command.
        this(SessionUtils.handleFromBytes(b, 1));
    }

    public int getSessionId() {
        return sessionId;
    }

    public int write(byte[] b, int offset) {
        SessionUtils.handleToBytes(sessionId, b, offset);
        return 4;
    }
}
