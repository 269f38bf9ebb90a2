/*
 * Decodes status flags from a configuration packet payload, but only when the payload is exactly
 * two bytes long; a missing payload or one of any other length reports the base code as present
 * and the battery as unknown.
 */
package com.ti.eps.calc.ti83Plus;

import com.ti.eps.calc.dbus.BatteryState;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DeviceConfiguration;
import com.ti.eps.calc.dbus.DeviceMessageImpl;

public class Ti83PlusDeviceConfiguration extends DeviceMessageImpl
  implements DeviceConfiguration {
    public Ti83PlusDeviceConfiguration(DBUSPacket p) {
	super(p, Ti83PlusConstants.BYTE_ORDER);
    }

    public Boolean isBaseCodePresent() {
	byte[] dd=packet.getPayload();
	if (dd!=null && dd.length==2) {
	    // Bit 0x02 of the second byte set means no base code, so a second byte of 0x02 gives false
	    // and 0x00 gives true.
	    return new Boolean((dd[1] & 0x02) != 0x02);
	}
	return Boolean.TRUE;
    }

    public BatteryState getBatteryState() {
	byte[] dd=packet.getPayload();

	if (dd!=null && dd.length==2) {
	    if ((dd[1] & 0x10) == 0x10)
		return BatteryState.BATTERY_LOW;
	    else
		return BatteryState.BATTERY_OK;
	} else {
	    return BatteryState.BATTERY_UNKNOWN;
	}
    }
}
