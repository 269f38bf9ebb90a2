package com.ti.eps.nav.host.model.device.playerservices;

/** The last error of a conversion: its message, or null after a successful one. */
public class ErrorInfoObj
{
	/**
	 * Nothing shown sets a message; FillStackData resets it to null after each successful fill.
	 */
	private String message;

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
