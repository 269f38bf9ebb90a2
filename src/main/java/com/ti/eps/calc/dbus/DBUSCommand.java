package com.ti.eps.calc.dbus;

/**
   The command byte, second in every DBUS packet.
 **/
public enum DBUSCommand
{
    /** Request to send a variable or a flash sector; also a directory entry. **/
    RTS(0x06),
    /** Ready for data. **/
    RDY(0x09),
    /** Transmit data packet. **/
    XDP(0x15),
    /** Request device information. **/
    RDI(0x2D),
    /** End of request: the device refuses, with a code in the payload. **/
    EOR(0x36),
    /** Set (and report) the IO address. **/
    SIOA(0x47),
    /** Acknowledge. **/
    ACK(0x56),
    /** Checksum error, send again. **/
    CHK(0x5A),
    /** Request device configuration. **/
    RDC(0x68),
    /** Request the screen. **/
    REQ(0x6D),
    /** Request the IO address. **/
    RIOA(0x74),
    /** Key press. **/
    KEY(0x87),
    /** Delete variable. **/
    DVL(0x88),
    /** Execute program. **/
    EPL(0x89),
    /** End of transmission. **/
    DONE(0x92),
    /** Request a variable or the directory. **/
    GET(0xA2),
    /** Send variable. **/
    SEND(0xC9);

    private final byte value;

    private DBUSCommand(int value)
    {
	// The cast keeps the low 8 bits, so 0xC9 is held as -55. Compare command bytes as bytes, never
	// as ints.
	this.value = (byte) value;
    }

    /** Returns the command byte. **/
    public byte getValue()
    {
	return value;
    }

    /** Returns the command with the given byte, or null if none has it. **/
    public static DBUSCommand find(byte value)
    {
	// Each byte appears once in the list, so at most one command matches.
	for (DBUSCommand command : values()) {
	    if (command.value == value) {
		return command;
	    }
	}
	return null;
    }
}
