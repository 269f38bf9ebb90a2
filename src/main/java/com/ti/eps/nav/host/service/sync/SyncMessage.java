package com.ti.eps.nav.host.service.sync;

import com.ti.eps.nav.host.service.InvalidMessageException;
import com.ti.eps.nav.host.service.ProtocolConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * A message of the sync protocol. On the wire it is <code>[command][body]</code>; the commands are
 * the SYNC_* values of {@link ProtocolConstants}. Subclasses read their body from the whole
 * packet bytes and write it back with {@link #write(byte[], int)}. Messages that never travel
 * (such as {@link ForceMessage}) have no command.
 */
public abstract class SyncMessage {

    /**
     * Maps message class to its Integer command; classes absent here, such as ForceMessage, get -1
     * from getCommand.
     */
    private static final Map COMMANDS = new HashMap();

    static {
        COMMANDS.put(UnsubscribeMessage.class, ProtocolConstants.SYNC_UNSUBSCRIBE);
        COMMANDS.put(SubscribeMessage.class, ProtocolConstants.SYNC_SUBSCRIBE);
        COMMANDS.put(ProcessQueueMessage.class, ProtocolConstants.SYNC_PROCESS_QUEUE);
        COMMANDS.put(RqstToSendVarMessage.class, ProtocolConstants.SYNC_RQST_TO_SEND_VAR);
        COMMANDS.put(RdyForDataMessage.class, ProtocolConstants.SYNC_RDY_FOR_DATA);
        COMMANDS.put(DataMessage.class, ProtocolConstants.SYNC_DATA);
        COMMANDS.put(MoreDataMessage.class, ProtocolConstants.SYNC_MORE_DATA);
        COMMANDS.put(QueueEmptyMessage.class, ProtocolConstants.SYNC_QUEUE_EMPTY);
        COMMANDS.put(RqstVarMessage.class, ProtocolConstants.SYNC_RQST_VAR);
        COMMANDS.put(DelVarMessage.class, ProtocolConstants.SYNC_DEL_VAR);
        COMMANDS.put(ErrorMessage.class, ProtocolConstants.SYNC_STATUS);
    }

    /**
     * Returns the wire command of a message class, or -1 for a message that is never sent.
     */
    public static int getCommand(Class c) {
        // Keyed by exact class, so even a subclass of a listed message gets -1.
        Integer command = (Integer) COMMANDS.get(c);
        return command == null ? -1 : command.intValue();
    }

    /**
     * Parses a whole packet, command byte included.
     */
    public static SyncMessage parseMessage(byte[] b) throws InvalidMessageException {
        // This check comes first because the catch below reads b[0] again for its message.
        if (b.length == 0) {
            throw new InvalidMessageException("empty sync packet");
        }
        try {
            // Masking gives 0 to 255, so a command byte above 127 still matches its case label.
            switch (b[0] & 0xFF) {
                case ProtocolConstants.SYNC_UNSUBSCRIBE: return new UnsubscribeMessage();
                case ProtocolConstants.SYNC_SUBSCRIBE: return new SubscribeMessage(b);
                case ProtocolConstants.SYNC_PROCESS_QUEUE: return new ProcessQueueMessage();
                case ProtocolConstants.SYNC_RQST_TO_SEND_VAR: return new RqstToSendVarMessage(b);
                case ProtocolConstants.SYNC_RDY_FOR_DATA: return new RdyForDataMessage();
                // DATA takes every byte after the command; a packet of just the command gives an
                // empty piece.
                case ProtocolConstants.SYNC_DATA: return new DataMessage(b, 1, b.length - 1);
                case ProtocolConstants.SYNC_MORE_DATA: return new MoreDataMessage();
                case ProtocolConstants.SYNC_QUEUE_EMPTY: return new QueueEmptyMessage();
                case ProtocolConstants.SYNC_RQST_VAR: return new RqstVarMessage(b);
                case ProtocolConstants.SYNC_DEL_VAR: return new DelVarMessage(b);
                // STATUS needs byte 1; a packet without it ends up in the catch below.
                case ProtocolConstants.SYNC_STATUS: return new ErrorMessage(b[1] & 0xFF);
                default: throw new InvalidMessageException("unknown sync command: " + (b[0] & 0xFF));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvalidMessageException("short sync packet, command " + (b[0] & 0xFF), e);
        }
    }

    /**
     * Writes the body (without the command byte) into <code>b</code> at <code>offset</code>.
     *
     * @return the number of bytes written
     */
    public int write(byte[] b, int offset) {
        // The default for messages without a body: 0 bytes.
        return 0;
    }

    public String toString() {
        // Simple name only; ErrorMessage appends its code.
        return getClass().getSimpleName();
    }
}
