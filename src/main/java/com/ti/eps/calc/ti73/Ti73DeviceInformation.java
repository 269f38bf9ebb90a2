package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DeviceInformationImpl;
import com.ti.eps.calc.dbus.HardwareRevision;

/** Device information of the TI-73; its revisions are in BCD. **/
public class Ti73DeviceInformation
    extends DeviceInformationImpl
{
    public Ti73DeviceInformation(DBUSPacket packet)
    {
	super(packet, Ti73Constants.BYTE_ORDER);
    }

    /**
     * Always the same revision; nothing in the packet is read for it, since the device has only
     * one.
     */
    public HardwareRevision getHardwareRevision()
    {
	return Ti73Constants.HW_TI73;
    }
}
