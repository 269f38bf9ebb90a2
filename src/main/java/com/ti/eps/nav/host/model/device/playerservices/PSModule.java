package com.ti.eps.nav.host.model.device.playerservices;

import com.ti.eps.calc.dbus.DBUSDeviceCode;

/** Hands out the player services converter of a device family. */
public class PSModule
{
	/**
	 * @throws TIDeviceNotSupportedException if the family has no assessment player
	 */
	public IConvert getDeviceObject(DBUSDeviceCode deviceCode) throws TIDeviceNotSupportedException
	{
		// Only these two device codes get a converter. Each call builds a new Z80Device, so
		// callers never share appvar state.
		if (DBUSDeviceCode.UNIT_83PLUS.equals(deviceCode) || DBUSDeviceCode.UNIT_73.equals(deviceCode)) {
			return new Z80Device(deviceCode.getName(), deviceCode);
		}
		throw new TIDeviceNotSupportedException("No assessment player for " + deviceCode);
	}
}
