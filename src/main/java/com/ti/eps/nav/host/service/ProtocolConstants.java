package com.ti.eps.nav.host.service;

/**
 * Port numbers, opcodes and status codes of the host's navstack services that the rest of the code
 * leaves open, chosen once here for the host and for the far side (the hub and calculator
 * stand-in) alike. Integers on the wire are big-endian ({@link NetworkUtils}) unless noted.
 * <p>
 * Login (port {@link #PORT_LOGIN}):
 * <pre>
 * LOGIN req      [0x01][ulen][user][plen][password]    (ASCII)
 * VALIDATE req   [0x02][handle u32][ulen][user]
 * ATTRIBUTE req  [0x03][attribute id]
 * DEVICE-ID req  [0x00]  host to (device, {@link #PORT_DEVICE_ID})
 * DEVICE-ID rsp  [0x00][unit code][idlen][id]          device to the login port
 * LOGIN rsp      [0x01][status][handle u32]            status {@link #LOGIN_OK} or {@link #LOGIN_INVALID}
 * VALIDATE rsp   [0x02][status][handle u32]
 * ATTRIBUTE rsp  [0x03][status][len][value]
 * NOT SUBSCRIBED [0x80]
 * </pre>
 * Sync (port {@link #PORT_SYNC}): <code>[command][body]</code> with the SYNC_* commands; a STATUS
 * carries one code byte. RQST_TO_SEND_VAR is <code>[type][name 8][0][size u16 LE][archived][version]</code>
 * (the layout of {@link VarSender}), RQST_VAR and DEL_VAR are <code>[type][name 8]</code>, DATA
 * carries at most {@link #SYNC_DATA_MAX} bytes and the receiver of a DATA that is not the last asks
 * for the next one with MORE_DATA.
 * <p>
 * Message service (port {@link #PORT_MESSAGE}): <code>[0x00]</code> unsubscribe, <code>[0x01]</code>
 * subscribe, keyed by address; host to device <code>[49]</code> sync, <code>[50]</code> end of
 * session, 52 to 58 quick poll.
 * <p>
 * Viewscreen (port {@link #PORT_VIEWSCREEN} of the address given with <code>-vs</code>): a frame
 * of 128 rows of 30 bytes, sent as packets <code>[offset u16][bytes]</code>.
 */
public final class ProtocolConstants {

    /**
     * Host and far side both use these values, so changing one changes the wire protocol for both.
     */
    public static final int PORT_DEVICE_ID = 0x4020;
    public static final int PORT_VIEWSCREEN = 0x4024;
    public static final int PORT_MESSAGE = 0x4030;
    public static final int PORT_LOGIN = 0x4050;
    public static final int PORT_SYNC = 0x4060;

    /**
     * LOGIN_DEVICE_ID and LOGIN_NOT_SUBSCRIBED are opcodes, the first byte of a login packet.
     */
    public static final int LOGIN_DEVICE_ID = 0x00;
    public static final int LOGIN_NOT_SUBSCRIBED = 0x80;
    /**
     * LOGIN_OK and LOGIN_INVALID are the status byte after the opcode in LOGIN and VALIDATE
     * responses, not opcodes.
     */
    public static final int LOGIN_OK = 0;
    public static final int LOGIN_INVALID = 1;

    /**
     * Sync command bytes, always the first byte of a packet on PORT_SYNC; each value must stay
     * distinct.
     */
    public static final int SYNC_UNSUBSCRIBE = 0x00;
    public static final int SYNC_SUBSCRIBE = 0x01;
    public static final int SYNC_PROCESS_QUEUE = 0x02;
    public static final int SYNC_RQST_TO_SEND_VAR = 0x03;
    public static final int SYNC_RDY_FOR_DATA = 0x04;
    public static final int SYNC_DATA = 0x05;
    public static final int SYNC_MORE_DATA = 0x06;
    public static final int SYNC_QUEUE_EMPTY = 0x07;
    public static final int SYNC_RQST_VAR = 0x08;
    public static final int SYNC_DEL_VAR = 0x09;
    /**
     * STATUS is 0xFF, outside the command range 0x00 to 0x09, and carries one code byte.
     */
    public static final int SYNC_STATUS = 0xFF;
    /**
     * Largest DATA body in bytes; a 500-byte variable goes out as 198, 198 and 104, each DATA
     * after the first following a MORE_DATA.
     */
    public static final int SYNC_DATA_MAX = 198;

    private ProtocolConstants() {
    }
}
