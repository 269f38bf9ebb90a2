package com.ti.eps.calc.dbus;

/** One entry of a device directory. **/
public interface DeviceFileDescriptor
{
    /** Returns the size of the variable in bytes. **/
    public long getSize();

    /** Returns the data type byte of the variable. **/
    public int getType();

    /**
     * Returns the variable's name on the device.
     */
    public DeviceString getName();

    /**
     * Tells whether the variable is archived.
     */
    public boolean isArchived();
}
