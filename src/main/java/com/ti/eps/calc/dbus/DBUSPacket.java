package com.ti.eps.calc.dbus;

/**
   One DBUS link packet:
   <pre>[machine code][command][length u16 LE][payload][checksum u16 LE]</pre>
   The checksum is the sum of the payload bytes. A short packet carries two
   bytes of data in its length field and has neither payload nor checksum;
   a packet with no payload is sent short with zero data.
 **/
public class DBUSPacket
{
    /** Request device configuration; the first packet sent to an unknown device. **/
    public static final DBUSPacket RDC_PACKET =
	new DBUSPacket(DBUSDeviceCode.COMPUTER, DBUSCommand.RDC, null);

    private final DBUSDeviceCode deviceCode;
    private final DBUSCommand command;
    private byte[] payload;
    /**
     * When true, toBytes sends only the first two payload bytes, in the length field.
     */
    private final boolean shortForm;

    public DBUSPacket(DBUSDeviceCode deviceCode, DBUSCommand command, byte[] payload)
    {
	this(deviceCode, command, payload, false);
    }

    /** @param shortForm true to send the 2-byte payload in the length field. **/
    protected DBUSPacket(DBUSDeviceCode deviceCode, DBUSCommand command, byte[] payload, boolean shortForm)
    {
	this.deviceCode = deviceCode;
	this.command = command;
	this.payload = payload;
	this.shortForm = shortForm;
    }

    public DBUSDeviceCode getDeviceCode()
    {
	return deviceCode;
    }

    public DBUSCommand getCommand()
    {
	return command;
    }

    /** Returns the payload itself (not a copy), or null if there is none. **/
    public byte[] getPayload()
    {
	return payload;
    }

    /** Sets the payload; the array is kept, so later changes to it are sent. **/
    public void setPayload(byte[] payload)
    {
	this.payload = payload;
    }

    /** Returns the sum of len bytes of data from offset, as an unsigned 16-bit value. **/
    public static int calcChecksum(byte[] data, int offset, int len)
    {
	int sum = 0;
	for (int i = offset; i < offset + len; i++) {
	    sum += data[i] & 0xff;
	}
	// Example: bytes 0xff, 0xff, 0x02 sum to 0x0200. Only the low 16 bits are kept.
	return sum & 0xffff;
    }

    /** Returns the bytes of this packet as sent on the link. **/
    public byte[] toBytes()
    {
	// A null payload gives the 4-byte form with zero data: [code][command][00][00].
	if (payload == null || shortForm) {
	    byte[] bytes = new byte[4];
	    bytes[0] = deviceCode.getValue();
	    bytes[1] = command.getValue();
	    if (payload != null) {
		bytes[2] = payload[0];
		bytes[3] = payload[1];
	    }
	    return bytes;
	}
	int len = payload.length;
	// Two header bytes, two length bytes, the payload, then two checksum bytes. Example: payload
	// {01, 02} gives [code][cmd] 02 00 01 02 03 00.
	byte[] bytes = new byte[len + 6];
	bytes[0] = deviceCode.getValue();
	bytes[1] = command.getValue();
	bytes[2] = (byte) len;
	bytes[3] = (byte) (len >> 8);
	System.arraycopy(payload, 0, bytes, 4, len);
	int checksum = calcChecksum(payload, 0, len);
	bytes[len + 4] = (byte) checksum;
	bytes[len + 5] = (byte) (checksum >> 8);
	return bytes;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append(deviceCode).append(' ').append(command);
	if (payload != null) {
	    sb.append(" [");
	    // Only the first 16 payload bytes are shown, in hex, for the log.
	    for (int i = 0; i < payload.length && i < 16; i++) {
		sb.append(i == 0 ? "" : " ").append(Integer.toHexString(payload[i] & 0xff));
	    }
	    sb.append(payload.length > 16 ? " ...]" : "]");
	}
	return sb.toString();
    }
}
