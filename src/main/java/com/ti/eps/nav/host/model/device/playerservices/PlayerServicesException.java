package com.ti.eps.nav.host.model.device.playerservices;

/** A conversion by the player services failed. */
public class PlayerServicesException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PlayerServicesException(Exception cause)
	{
		// Keeps the failure as the cause, so its stack trace survives.
		super(cause);
	}
}
