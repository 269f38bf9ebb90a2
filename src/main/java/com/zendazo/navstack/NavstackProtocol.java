package com.zendazo.navstack;

/**
 * The UDP wire format between this stack and the hub, in one place so that the hub (and its
 * stand-in) uses the same values.
 * <p>
 * The stack keeps one UDP socket and talks to one hub, found through the system property
 * {@value #PROP_HUB} (<code>host:port</code>, default the loopback address on port
 * {@value #DEFAULT_HUB_PORT}). Every UDP datagram is one frame:
 * <pre>
 * off len field
 * 0   2   magic 'N','V'
 * 2   1   version = 1
 * 3   1   type: 1 DATA, 2 ACK, 3 NAK, 4 HELLO, 5 HELLO_OK, 6 BYE, 7 CTRL_REQ, 8 CTRL_RSP
 * 4   2   seq (u16, big-endian like every field)
 * 6   2   source navstack address     8  2  source port
 * 10  2   destination navstack address 12 2 destination port
 * 14  n   payload
 * </pre>
 * <ul>
 * <li>DATA carries 0 to {@value #MAX_PAYLOAD} payload bytes. The receiver answers ACK with the
 * same seq when the destination took the packet, NAK when there is no such address or no socket
 * on that port. A resent DATA keeps its seq. The host is address 0; port 0 of a device is its raw
 * link (DBUS bytes), switched by the service at address 0 port 0x4015.</li>
 * <li>HELLO payload <code>[flags][loglevel]</code>, flag bit 0 = reset (drop state the hub kept
 * for an earlier host run; property <code>navhost.killExisting</code>), loglevel 0..4 from
 * <code>navhost.loglevel</code>. The hub answers HELLO_OK with the same seq and from then on sends
 * the host's frames to the HELLO's source. BYE ends the host run.</li>
 * <li>CTRL_REQ payload <code>[op]</code>: op {@value #CTRL_ASSIGNED_ADDRESSES} asks for the
 * assigned device addresses, answered by CTRL_RSP (same seq) <code>[n u16][address u16]*n</code>;
 * op {@value #CTRL_PORT_NAMES} is followed by <code>[address u16]*</code> and answered by
 * <code>([address u16][len u8][UTF-8 name])*</code> for the addresses that have a name.</li>
 * </ul>
 * Further system properties: {@value #PROP_SEND_TIMEOUT} (milliseconds to wait for an ACK, default
 * {@value #DEFAULT_SEND_TIMEOUT}) and {@value #PROP_RETRIES} (tries per blocking send, default
 * {@value #DEFAULT_RETRIES}).
 */
public final class NavstackProtocol {
	public static final String PROP_HUB = "navstack.hub";
	public static final String PROP_SEND_TIMEOUT = "navstack.sendTimeout";
	public static final String PROP_RETRIES = "navstack.retries";
	public static final int DEFAULT_HUB_PORT = 16384;
	public static final int DEFAULT_SEND_TIMEOUT = 3000;
	public static final int DEFAULT_RETRIES = 3;

	public static final int VERSION = 1;
	public static final int DATA = 1;
	public static final int ACK = 2;
	public static final int NAK = 3;
	public static final int HELLO = 4;
	public static final int HELLO_OK = 5;
	public static final int BYE = 6;
	public static final int CTRL_REQ = 7;
	public static final int CTRL_RSP = 8;

	public static final int CTRL_ASSIGNED_ADDRESSES = 1;
	public static final int CTRL_PORT_NAMES = 2;
	public static final int HELLO_FLAG_RESET = 1;

	/**
	 * Fixed header size; the payload starts at this offset.
	 */
	public static final int HEADER_LENGTH = 14;
	/**
	 * Largest payload of one DATA frame, so the largest frame is 14 + 254 = 268 bytes.
	 */
	public static final int MAX_PAYLOAD = 254;
	/** Port of the raw (DBUS) link of a device. */
	public static final int RAW_PORT = 0;

	private NavstackProtocol() {
	}

	/**
	 * Builds one frame.
	 */
	public static byte[] frame(int type, int seq, int srcAddress, int srcPort, int dstAddress, int dstPort,
			byte[] payload, int offset, int length) {
		// Only length bytes of the payload are copied, from offset; a frame with no payload is
		// just the 14-byte header.
		byte[] f = new byte[HEADER_LENGTH + length];
		f[0] = 'N';
		f[1] = 'V';
		f[2] = VERSION;
		// The type fills one byte; higher bits are dropped.
		f[3] = (byte) type;
		// Every u16 field keeps only the low 16 bits of its int.
		putU16(f, 4, seq);
		putU16(f, 6, srcAddress);
		putU16(f, 8, srcPort);
		putU16(f, 10, dstAddress);
		putU16(f, 12, dstPort);
		// Skipped for an empty payload, so payload may then be null.
		if (length > 0) {
			System.arraycopy(payload, offset, f, HEADER_LENGTH, length);
		}
		return f;
	}

	/**
	 * True when the first <code>length</code> bytes of <code>f</code> hold a frame of this version.
	 */
	public static boolean isFrame(byte[] f, int length) {
		// The length is tested first, so magic and version are read only when a full header is
		// present; the type is not checked.
		return length >= HEADER_LENGTH && f[0] == 'N' && f[1] == 'V' && f[2] == VERSION;
	}

	public static int type(byte[] f) {
		// Masked to 0..255 so a type byte above 127 is not negative.
		return f[3] & 0xff;
	}

	public static int seq(byte[] f) {
		return getU16(f, 4);
	}

	public static int srcAddress(byte[] f) {
		return getU16(f, 6);
	}

	public static int srcPort(byte[] f) {
		return getU16(f, 8);
	}

	public static int dstAddress(byte[] f) {
		return getU16(f, 10);
	}

	public static int dstPort(byte[] f) {
		return getU16(f, 12);
	}

	public static int getU16(byte[] b, int off) {
		// Big-endian and unsigned: bytes 01 05 give 261, and ff ff gives 65535, never a negative
		// value.
		return (b[off] & 0xff) << 8 | (b[off + 1] & 0xff);
	}

	public static void putU16(byte[] b, int off, int value) {
		// High byte first; values outside 0..65535 keep their low 16 bits, so 0x10105 is written
		// as 01 05.
		b[off] = (byte) (value >> 8);
		b[off + 1] = (byte) value;
	}
}
