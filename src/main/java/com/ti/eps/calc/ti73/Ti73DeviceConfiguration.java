/*
 * Reads a TI-73 configuration reply in the device byte order; base code presence is always
 * reported as null.
 */
package com.ti.eps.calc.ti73;

import com.ti.eps.calc.dbus.BatteryState;
import com.ti.eps.calc.dbus.DBUSPacket;
import com.ti.eps.calc.dbus.DeviceConfiguration;
import com.ti.eps.calc.dbus.DeviceMessageImpl;

public class Ti73DeviceConfiguration extends DeviceMessageImpl implements DeviceConfiguration {
	public Ti73DeviceConfiguration(DBUSPacket packet) {
		super(packet, Ti73Constants.BYTE_ORDER);
	}

	public Boolean isBaseCodePresent() {
		return null;
	}
	
	public BatteryState getBatteryState() {
		// Only a 2-byte payload counts: bit 0x10 of its second byte means low, so {0x00, 0x10}
		// gives BATTERY_LOW. A null payload or any other length gives BATTERY_UNKNOWN.
		byte[] payload = packet.getPayload();
		boolean validPayload = payload != null && payload.length == 2;
		if (validPayload) {
			if ((payload[1] & 0x10) == 0x10) {
				return BatteryState.BATTERY_LOW;
			} else {
				return BatteryState.BATTERY_OK;
			}
		}
		return BatteryState.BATTERY_UNKNOWN;
	}
}
