/*
 * Supplies the two single-byte messages: sync, which is byte 49, and end, which is byte 50. Each
 * is one shared instance created when the class loads, so every call returns the same object.
 */
package com.ti.eps.nav.host.service;

public final class MessageFactory {

    private static final Message SYNC_MSG = new SyncMessage();
    private static final Message END_MSG = new EndMessage();

    /**
     * Private constructor; only the static factory methods are used.
     */
    private MessageFactory() {
    }

    public static Message createSyncMessage() {
        return SYNC_MSG;
    }

    public static Message createEndMessage() {
        return END_MSG;
    }

    private static class SyncMessage implements Message {

        private static final byte BYTES[] = {49};

        public byte[] toByteArray() {
            return BYTES;
        }
    }

    private static class EndMessage implements Message {

        private static final byte BYTES[] = {50};

        public byte[] toByteArray() {
            return BYTES;
        }
    }
}
