package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DeviceInformationImpl;
import com.ti.eps.calc.dbus.HardwareRevision;

/** Device information of the TI-83 Plus family. **/
public class Ti83PlusDeviceInformation
    extends DeviceInformationImpl
{
    public Ti83PlusDeviceInformation(DBUSPacket packet)
    {
	super(packet, Ti83PlusConstants.BYTE_ORDER);
    }

    /** Returns the known revision of the reported code, or a new one named by the code. **/
    public HardwareRevision getHardwareRevision()
    {
	// The mask keeps the code in 0-255, so a sign-extended -1 compares as 0xff.
	int code = getHardwareRevisionCode() & 0xff;
	for (HardwareRevision revision : Ti83PlusConstants.HARDWARE_REVISIONS) {
	    if (revision.getCode() == code) {
		return revision;
	    }
	}
	// An unknown code gets a new object on each call, e.g. code 5 is named "Unknown 0x5".
	return new HardwareRevision(Ti83PlusConstants.UNIT_CODE, code, "Unknown 0x" + Integer.toHexString(code));
    }
}
