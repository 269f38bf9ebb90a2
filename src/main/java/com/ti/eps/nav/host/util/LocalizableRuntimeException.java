package com.ti.eps.nav.host.util;

/**
 * A runtime exception carrying, besides its message for the log, a text for the user in the
 * application's language.
 */
public class LocalizableRuntimeException extends RuntimeException
{
	private final String localizedMessage;

	/**
	 * @param message message for the log
	 * @param localizedMessage message shown to the user
	 */
	public LocalizableRuntimeException(String message, String localizedMessage)
	{
		super(message);
		this.localizedMessage = localizedMessage;
	}

	/**
	 * getMessage still returns the log message. Only this method returns the user text, and
	 * Throwable.toString uses it too.
	 */
	public String getLocalizedMessage()
	{
		return localizedMessage;
	}
}
