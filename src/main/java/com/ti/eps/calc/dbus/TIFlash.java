package com.ti.eps.calc.dbus;

import java.io.IOException;

/**
   Conditions a device reports while flash data is sent to it. They are
   answers of the device, not faults of the link.
 **/
public final class TIFlash
{
    /**
     * Only a holder of nested exception types, never instantiated.
     */
    private TIFlash()
    {
    }

    /** A condition reported by the device during a flash transfer. **/
    public static class TIFlashException
	extends IOException
    {
	private static final long serialVersionUID = 1L;

	/**
	 * These are IOExceptions, so callers that catch IOException also receive the device's answers.
	 */
	public TIFlashException(String message)
	{
	    super(message);
	}
    }

    /** The device has no room for the flash data. **/
    public static class MemoryFullException
	extends TIFlashException
    {
	private static final long serialVersionUID = 1L;

	public MemoryFullException()
	{
	    super("The device memory is full");
	}
    }
}
