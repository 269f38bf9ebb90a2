package com.ti.eps.nav.host.service.ext;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * Handles the commands of one service of the external API ({@link com.ti.eps.nav.host.service.ExternalApiService}).
 */
public interface ExternalProxy {
    /**
     * The command byte arrives apart from the payload; source is the address the command came
     * from.
     */
    public void processCommand(byte command, ByteBuffer payload, SocketAddress source);
}
