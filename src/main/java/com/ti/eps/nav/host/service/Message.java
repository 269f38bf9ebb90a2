package com.ti.eps.nav.host.service;

/**
 * A message the host sends to a device through the message service. Its bytes start with the
 * opcode.
 */
public interface Message {
    /**
     * The returned bytes are sent as one packet's entire payload.
     */
    public byte[] toByteArray();
}
