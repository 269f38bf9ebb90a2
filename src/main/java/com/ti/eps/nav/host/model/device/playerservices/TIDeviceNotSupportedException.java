package com.ti.eps.nav.host.model.device.playerservices;

/** The player services have no converter for a device. */
public class TIDeviceNotSupportedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TIDeviceNotSupportedException(String message)
	{
		// The message names the device code that has no player.
		super(message);
	}
}
