package com.ti.eps.calc.dbus;

/** The variables held by a device. **/
public interface DeviceDirectory
{
    /**
     * Returns the directory's entries, one per variable.
     */
    public DeviceFileDescriptor[] getFileDescriptors();
}
