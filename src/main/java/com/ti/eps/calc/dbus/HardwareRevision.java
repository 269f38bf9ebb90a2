package com.ti.eps.calc.dbus;

/**
   A hardware revision of a device family, as reported in its device
   information. Instances are kept by the family's constants class and
   compared by identity.
 **/
public final class HardwareRevision
{
    private final DBUSDeviceCode deviceCode;
    private final int code;
    private final String name;

    /**
     * equals is not overridden, so a second instance with the same code is not equal; take
     * instances from the family's constants class.
     */
    public HardwareRevision(DBUSDeviceCode deviceCode, int code, String name)
    {
	this.deviceCode = deviceCode;
	this.code = code;
	this.name = name;
    }

    public DBUSDeviceCode getDeviceCode()
    {
	return deviceCode;
    }

    /** Returns the revision byte the device reports. **/
    public int getCode()
    {
	return code;
    }

    public String toString()
    {
	// The name given at construction, readable by a person.
	return name;
    }
}
