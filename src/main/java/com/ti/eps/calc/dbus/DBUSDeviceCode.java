package com.ti.eps.calc.dbus;

/**
   The machine codes that open every DBUS packet. A calculator answers with
   its own code; the host speaks as COMPUTER.
 **/
public enum DBUSDeviceCode
{
    /** A zero machine code byte; accepted from any device. **/
    NONE((byte) 0x00, "None"),
    /** Devices run by the host itself (equations evaluated in Java). **/
    JAVA((byte) 0x01, "Java"),
    /** The host end of the link. **/
    COMPUTER((byte) 0x23, "Computer"),
    /** The TI-73. **/
    UNIT_73((byte) 0x74, "TI-73"),
    /** The TI-83 Plus family (TI-83 Plus, Silver Edition, TI-84 Plus). **/
    UNIT_83PLUS((byte) 0x73, "TI-83 Plus"),
    /** The TI-83. **/
    UNIT_83((byte) 0x83, "TI-83");

    private final byte value;
    private final String name;

    private DBUSDeviceCode(byte value, String name)
    {
	this.value = value;
	this.name = name;
    }

    /** Returns the machine code byte sent on the link. **/
    public byte getValue()
    {
	return value;
    }

    /** Returns the display name of the device family. **/
    public String getName()
    {
	return name;
    }

    /** Returns the code whose machine byte is value, or null. **/
    public static DBUSDeviceCode find(byte value)
    {
	// A zero byte finds NONE, so a zero machine code always resolves.
	for (DBUSDeviceCode code : values()) {
	    if (code.value == value) {
		return code;
	    }
	}
	return null;
    }

    /**
     * Returns the display name, so valueOf(toString()) does not give the constant back; name()
     * does.
     */
    public String toString()
    {
	return name;
    }
}
